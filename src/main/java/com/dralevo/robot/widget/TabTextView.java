/*
 * Tab label that switches between a checked and a normal text color and, while checked, paints a
 * small rounded bar centered along its bottom edge. Colors and the initial checked state come from
 * XML attributes in init. setChecked later repeats the same color and enabled switch, and onDraw
 * reads the shared checked flag to decide whether to draw the bar. A checked tab is disabled, so
 * it stops reacting to clicks until it is unchecked.
 */
package com.dralevo.robot.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.annotation.Nullable;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;

import com.dralevo.robot.R;

public class TabTextView extends AppCompatTextView {

    public TabTextView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

        // The listener removes itself on the first global layout and does nothing else.
        getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                getViewTreeObserver().removeOnGlobalLayoutListener(this);
            }
        });
    }

    int checkColor;

    int normalColor;

    boolean checked;

    Paint paint;

    RectF lineRect;

    private void init(Context context, AttributeSet attrs) {
        // With no attributes, both colors stay 0 and the text color is left as the superclass set
        // it.
        if (attrs != null && attrs.getAttributeCount() > 0) {
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.TabTextView);

            if (a != null) {
                int typedArrayCount = a.getIndexCount();
                // Only attributes actually present in XML are visited. A color that is not given
                // stays 0, which is fully transparent.
                for (int i = 0; i < typedArrayCount; i++) {
                    int attr = a.getIndex(i);
                    switch (attr) {
                        case R.styleable.TabTextView_checkColor:

                            checkColor = a.getColor(attr, 0x00000000);

                            break;
                        case R.styleable.TabTextView_normalColor:
                            normalColor = a.getColor(attr, 0x00000000);

                            break;
                        case R.styleable.TabTextView_checked:
                            checked = a.getBoolean(attr, false);

                            break;
                    }
                }
                a.recycle();
                if (checked) {
                    setTextColor(checkColor);
                    setEnabled(false);
                } else {
                    setTextColor(normalColor);
                    setEnabled(true);
                }
            }
        }
    }

    public void setChecked(boolean checked) {
        // Returns early when the state is unchanged, so repeated calls do not reapply color or
        // enabled state.
        if(this.checked != checked){
            this.checked = checked;
            if (checked) {
                setTextColor(checkColor);
                setEnabled(false);
            } else {
                setTextColor(normalColor);
                setEnabled(true);
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        // The paint color is only set while checked, which is also the only time the paint is
        // used.
        if(paint == null){
            paint = new Paint();
        }
        if(checked){
            paint.setColor(checkColor);
        }
        // The bar rectangle is computed once, on the first draw, and then reused, so it keeps the
        // size the view had then. It is twice the d_6dp dimension wide and the d_3dp dimension
        // tall, centered horizontally.
        if(lineRect == null){
            lineRect = new RectF();
            lineRect.top = getHeight()  - getResources().getDimensionPixelSize(R.dimen.d_3dp);
            int center = getWidth() / 2;
            int margin = getResources().getDimensionPixelSize(R.dimen.d_6dp);
            lineRect.left = center - margin;
            lineRect.right = center + margin;
            lineRect.bottom = getHeight() ;
        }
        if(checked){
            int radius = getResources().getDimensionPixelSize(R.dimen.d_3dp);
            canvas.drawRoundRect(lineRect, radius,radius,paint);
        }
    }
}

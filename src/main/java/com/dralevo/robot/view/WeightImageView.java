/*
 * An image view whose height follows its width by a width:height ratio, 16:9 by default. The
 * constructor sets the defaults and then overrides them from the MyWeightView attributes given in
 * XML. onMeasure applies the ratio while it is enabled and otherwise measures normally.
 * setWeightWidthHeight changes the ratio at runtime and asks for a new layout.
 */
package com.dralevo.robot.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dralevo.robot.R;

public class WeightImageView extends AppCompatImageView {
    private int weight_width;
    private int weight_height;
    private boolean weightEnable;

    public WeightImageView(Context context) {
        this(context, null);
    }

    public WeightImageView(Context context, AttributeSet attrs) {
        super(context, attrs);

        weight_width = 16;
        weight_height = 9;
        weightEnable = true;

        // With no attributes, the 16:9 default and enabled state stay as they are.
        if (null != attrs && attrs.getAttributeCount() > 0) {
            //attrs - Base set of attribute values
            TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.MyWeightView);
            if (null != a) {
                int count = a.getIndexCount();
                // getIndex only visits attributes that are actually set, so each missing one keeps
                // its default.
                for (int i = 0; i < count; i++) {
                    int key = a.getIndex(i);
                    switch (key) {
                        case R.styleable.MyWeightView_weightHeight:
                            weight_height = a.getInteger(key, 9);
                            break;
                        case R.styleable.MyWeightView_weightWidth:
                            weight_width = a.getInteger(key, 16);
                            
                            break;
                    }
                }
                
                // The array is recycled only after the last read, because values can't be read
                // from it once it is recycled.
                a.recycle();
            }
        }
    }

    /**
     * No requestLayout is made here, so the change only shows on the next measure pass.
     */
    public void setWeightEnable(boolean weightEnable) {
        this.weightEnable = weightEnable;
    }

    /**
     * Both values are stored before requestLayout, so the next measure pass uses the new pair.
     */
    public void setWeightWidthHeight(int weight_width, int weight_height) {
        this.weight_width = weight_width;
        this.weight_height = weight_height;

        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int onMeasureWidth = 0;
        int onMeasureHeight = 0;

        if (weightEnable) {
            onMeasureWidth = MeasureSpec.getSize(widthMeasureSpec);
            int widthMode = MeasureSpec.getMode(widthMeasureSpec);
            // 按宽高比例计算高度
            onMeasureHeight = (int) ((onMeasureWidth * 1.0f / weight_width) * weight_height);

            // The width keeps its incoming size and mode, while the height is forced to EXACTLY,
            // so the parent's height constraint is ignored.
            super.onMeasure(MeasureSpec.makeMeasureSpec(onMeasureWidth, widthMode), MeasureSpec.makeMeasureSpec(onMeasureHeight, MeasureSpec.EXACTLY));
        } else {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
    }
}

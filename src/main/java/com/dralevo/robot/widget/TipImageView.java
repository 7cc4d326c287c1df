/*
 * Image view that overlays a red badge in its top-right corner. The badge is a digit in a circle
 * for counts 1 to 9, a pill with the count or "99+" for 10 and above, or a plain dot when no
 * positive count is set but commonTip is on. showNumberTip and showCommonTip store the state and
 * queue a redraw, and onDraw picks the badge. A positive count always takes priority over the dot.
 */
package com.dralevo.robot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.dralevo.robot.util.UIUtil;

public class TipImageView extends AppCompatImageView {

    public TipImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private final int bgColor = Color.RED;
    int number = 0;
    boolean commonTip = false;

    Paint paint;

    int margin;
    int commonRadius;

    /**
     * The text size is 12sp. A 2dp margin insets the badge from the edges, and the dot radius is
     * twice the margin.
     */
    private void init(Context context) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTextSize(UIUtil.sp2px(context, 12));

        margin = UIUtil.dp2px(context, 2);
        commonRadius = margin * 2;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (number > 0 || commonTip) {
            if (number > 0) {
                if (number < 10) {
                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();
                    // The circle radius is half the font's line height, so one line of text fits
                    // inside it.
                    float tipRadius = (fontMetrics.bottom - fontMetrics.top) / 2;
                    RectF rectF = new RectF();
                    rectF.left = getWidth() - (tipRadius + margin) * 2;
                    rectF.top = margin;
                    rectF.right = getWidth() - margin;
                    rectF.bottom = margin + tipRadius * 2;

                    paint.setColor(bgColor);
                    canvas.drawCircle(rectF.centerX(), rectF.centerY(), tipRadius, paint);

                    paint.setColor(Color.WHITE);
                    paint.setTextAlign(Paint.Align.CENTER);
                    // Subtracting half of ascent plus descent from the center puts the glyphs'
                    // vertical middle on the circle center.
                    canvas.drawText(String.valueOf(number), rectF.centerX(), rectF.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);
                } else {
                    String numberText = number > 99 ? "99+" : String.valueOf(number);

                    // The width is always measured from "99+", so two-digit counts and the capped
                    // label share one pill size.
                    float numberWidth = paint.measureText("99+");

                    Paint.FontMetrics fontMetrics = paint.getFontMetrics();

                    RectF rectF = new RectF();
                    rectF.left = getWidth() - numberWidth - (margin * 2);
                    rectF.top = margin;
                    rectF.right = getWidth() - margin;
                    // The pill height is one line height plus the margin. A corner radius of half
                    // that height fully rounds the ends.
                    rectF.bottom = rectF.top + (fontMetrics.bottom - fontMetrics.top) + margin;


                    paint.setColor(bgColor);
                    canvas.drawRoundRect(rectF, rectF.height() / 2, rectF.height() / 2, paint);
                    paint.setTextAlign(Paint.Align.CENTER);
                    paint.setColor(Color.WHITE);
                    canvas.drawText(numberText, rectF.centerX(), rectF.centerY() - (fontMetrics.ascent + fontMetrics.descent) / 2, paint);
                }
            } else {
                paint.setColor(Color.RED);
                // The dot center sits margin plus radius in from both the top and right edges.
                canvas.drawCircle(getWidth() - (margin + commonRadius), margin + commonRadius, commonRadius, paint);
            }
        }
    }

    /**
     * A count of zero or less hides the number badge and falls back to the dot if commonTip is
     * set.
     */
    public void showNumberTip(int num) {
        this.number = num;
        postInvalidate();
    }

    public void showCommonTip(boolean has) {
        this.commonTip = has;
        postInvalidate();
    }
}

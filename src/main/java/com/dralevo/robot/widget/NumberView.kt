/*
 * Draws a count badge: a filled circle with the digit for values 0 to 9, and otherwise a rounded
 * pill showing the number, or "99+" above 99. Setting number recomputes the circle and needOffset
 * flags and requests layout. onMeasure then sizes the view from the bounds of a reference string
 * of 8s that matches the digit count, and can overwrite circle. onDraw centres the text using
 * textWidth and textHeight from the last measure pass. All three constructors apply the same
 * defaults: antialiased white text at 10sp on a background taken from R.color.tip_num.
 */
package com.dralevo.robot.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Rect
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import com.dralevo.robot.R

/**
 * 数字控件
 */
class NumberView : View {
    /**
     * 数字
     */
    var number: Int = 0
        set(value) {
            field = value
            // The flags must be updated before requestLayout so that the next onMeasure and onDraw
            // see the new shape.
            checkNum()
            requestLayout()
        }
    /**
     * 是否是圆形
     */
    private var circle: Boolean = false
    /**
     * 是否要左移
     */
    private var needOffset: Boolean = false
    /**
     * 数字画笔
     */
    private val textPaint: Paint = Paint()
    /**
     * 背景画笔
     */
    private val backgroundPaint: Paint = Paint()
    /**
     * 文字边界
     */
    private val textBound: Rect = Rect()
    /**
     * 文字高度
     */
    private var textHeight: Int = 0
    /**
     * 文字宽度
     */
    private var textWidth: Int = 0

    constructor(context: Context) : super(context) {
        val defBackgroundColor = ContextCompat.getColor(context, R.color.tip_num)
        val defTextSize = sp2px(10f)

        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.color = Color.WHITE
        textPaint.textSize = defTextSize

        backgroundPaint.isAntiAlias = true
        backgroundPaint.isDither = true
        backgroundPaint.color = defBackgroundColor
    }

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        val defBackgroundColor = ContextCompat.getColor(context, R.color.tip_num)
        val defTextSize = sp2px(10f)

        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.color = Color.WHITE
        textPaint.textSize = defTextSize

        backgroundPaint.isAntiAlias = true
        backgroundPaint.isDither = true
        backgroundPaint.color = defBackgroundColor
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(context, attrs, defStyleAttr) {
        val defBackgroundColor = ContextCompat.getColor(context, R.color.tip_num)
        val defTextSize = sp2px(10f)

        textPaint.isAntiAlias = true
        textPaint.isDither = true
        textPaint.color = Color.WHITE
        textPaint.textSize = defTextSize

        backgroundPaint.isAntiAlias = true
        backgroundPaint.isDither = true
        backgroundPaint.color = defBackgroundColor
    }

    private fun sp2px(spVal: Float): Float {
        val scale = this.resources.displayMetrics.scaledDensity
        // The 0.5 is added but the result stays a Float, so it is not rounded. For example, 10sp
        // at a scaledDensity of 3 gives 30.5.
        return spVal * scale + 0.5f
    }

    private fun checkNum() {
        // Only 0 to 9 are drawn as a circle. Negative values and values of 10 or more use the
        // pill.
        circle = number >= 0 && 10 > number

        // needOffset is true for 1 and for 10 to 19. For these values onDraw moves the text
        // further left than plain centring would.
        needOffset = number == 1 || 10 <= number && 19 >= number
    }

    fun setTextSize(textSize: Float) {
        // This only invalidates, so the size and the centring bounds stay those of the last
        // measure pass until a new layout happens.
        textPaint.textSize = sp2px(textSize)
        invalidate()
    }

    fun setTextColor(textColor: Int) {
        textPaint.color = textColor
        invalidate()
    }

    /**
     * This only recolours the paint used in onDraw, and the View's own background drawable is left
     * as it is.
     */
    override fun setBackgroundColor(background: Int) {
        backgroundPaint.color = background
        invalidate()
    }

    /**
     * 设置圆形半径的大小
     *
     * @param widthMeasureSpec
     * @param heightMeasureSpec
     */
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val widthMode = View.MeasureSpec.getMode(widthMeasureSpec)
        val heightMode = View.MeasureSpec.getMode(heightMeasureSpec)
        val widthSize = View.MeasureSpec.getSize(widthMeasureSpec)
        val heightSize = View.MeasureSpec.getSize(heightMeasureSpec)

        // The bounds come from fixed strings of 8s, not from the real digits, so every number with
        // the same digit count gets the same size. Negative values fall into the single "8" case.
        if (number > 99) {
            textPaint.getTextBounds("88+", 0, 3, textBound)
        } else if (number in 10..99) {
            textPaint.getTextBounds("88", 0, 2, textBound)
        } else {
            textPaint.getTextBounds("8", 0, 1, textBound)
        }

        textHeight = textBound.height()
        textWidth = textBound.width()
        // When the width wraps and the height is exact, a circle becomes a square of the height. A
        // pill gets the text width plus horizontal padding plus half the height, so text 30, no
        // padding and height 40 give 50.
        if ((widthMode == View.MeasureSpec.AT_MOST || widthMode == View.MeasureSpec.UNSPECIFIED) && heightMode == View.MeasureSpec.EXACTLY) {
            if (circle) {
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(heightSize, View.MeasureSpec.EXACTLY), heightMeasureSpec)
            } else {
                super.onMeasure(View.MeasureSpec.makeMeasureSpec(textWidth + paddingStart + paddingEnd + heightSize/2, View.MeasureSpec.EXACTLY), heightMeasureSpec)
            }
        } else if ((heightMode == View.MeasureSpec.AT_MOST || heightMode == View.MeasureSpec.UNSPECIFIED) && widthMode == View.MeasureSpec.EXACTLY) {
            if (circle) {
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(widthSize, View.MeasureSpec.EXACTLY))
            } else {
                super.onMeasure(widthMeasureSpec, View.MeasureSpec.makeMeasureSpec(textHeight + paddingTop + paddingBottom + widthSize/2, View.MeasureSpec.EXACTLY))
            }
        } else if (heightMode == View.MeasureSpec.EXACTLY || widthMode == View.MeasureSpec.EXACTLY) {
            circle = widthSize == heightSize
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
        } else {
            // Neither dimension is exact, so the view fits the text plus padding and ignores any
            // AT_MOST limit.
            super.onMeasure(View.MeasureSpec.makeMeasureSpec(textWidth + paddingStart + paddingEnd, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(textHeight + paddingTop + paddingBottom, View.MeasureSpec.EXACTLY));
        }
    }

    override fun onDraw(canvas: Canvas) {
        val width = measuredWidth
        val height = measuredHeight
        val centerX = width / 2
        val centerY = height / 2

        if (circle) {
            // The radius is half the height. The first two measure branches make a circle's width
            // equal to its height.
            canvas.drawCircle(centerX.toFloat(), centerY.toFloat(), centerY.toFloat(), backgroundPaint)
            if (needOffset) {
                // The baseline at centerY + textHeight/2 centres the text bounds vertically.
                // needOffset moves the text a further textWidth/4 left using integer division, so
                // textWidth 12 gives centerX - 6 - 3.
                canvas.drawText(number.toString(), (centerX - textWidth / 2 - textWidth / 4).toFloat(), (centerY + textHeight / 2).toFloat(), textPaint)
            } else {
                canvas.drawText(number.toString(), (centerX - textWidth / 2).toFloat(), (centerY + textHeight / 2).toFloat(), textPaint)
            }
        } else {
            // A corner radius of half the height gives the pill semicircular ends.
            canvas.drawRoundRect(0f, 0f, width.toFloat(), height.toFloat(), centerY.toFloat(), centerY.toFloat(), backgroundPaint)

            // Text above 99 is shown as "99+", while the width was measured from "88+".
            val tip: String = if (number > 99) {
                "99+"
            } else {
                number.toString()
            }

            if (needOffset) {
                // In the pill the extra left move is smaller, textWidth/8, so textWidth 24 moves
                // it 3 pixels.
                canvas.drawText(tip, (centerX - textWidth / 2 - textWidth / 8).toFloat(), (centerY + textHeight / 2).toFloat(), textPaint)
            } else {
                canvas.drawText(tip, (centerX - textWidth / 2).toFloat(), (centerY + textHeight / 2).toFloat(), textPaint)
            }
        }
    }
}

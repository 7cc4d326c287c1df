/*
 * Arranges the visible children in rows from left to right and starts a new row when the next
 * child would go past the width inside the padding. onMeasure measures each child, packs the
 * children into Line objects kept in mLines, and sums the row heights. onLayout then places each
 * row from those stored lines, so it relies on the mLines built by the last onMeasure. Within a
 * row, each child is centred vertically against the row's tallest child.
 */
package com.dralevo.robot.widget

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup

/**
 * 流式布局容器
 */
class FlowLayout : ViewGroup {
    /**
     * 水平间距
     */
    var horizontalSpace = 10f
    /**
     * 垂直间距
     */
    var verticalSpace = 10f
    /**
     * 所有行
     */
    private val mLines: ArrayList<Line> = ArrayList()

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs)

    constructor(context: Context, attrs: AttributeSet, defStyleAttr: Int) : super(context, attrs, defStyleAttr)

    /**
     * 一行
     */
    private inner class Line(private val maxWidth: Float, private val horizontalSpace: Float) {
        /**
         * 已使用的宽度
         */
        private var mUsedWidth: Float = 0f
        /**
         * 当前高度
         */
        var mHeight: Float = 0f
        /**
         * 所有view
         */
        private val mViews = ArrayList<View>()

        /**
         * 添加view
         *
         * @param view view
         */
        fun addView(view: View) {
            // The first view's counted width is capped at maxWidth, so a child wider than the row
            // still fills a row alone. Later views add their width plus one gap. The row height is
            // the tallest child seen so far.
            val childWidth = view.measuredWidth
            val childHeight = view.measuredHeight

            if (mViews.isEmpty()) {
                mUsedWidth = if (childWidth > maxWidth) maxWidth else childWidth.toFloat()
                mHeight = childHeight.toFloat()
            } else {
                mUsedWidth += childWidth.toFloat() + horizontalSpace
                mHeight = if (mHeight < childHeight.toFloat()) childHeight.toFloat() else mHeight
            }

            mViews.add(view)
        }

        /**
         * 是否可以添加
         *
         * @param view view
         * @return 是否可以添加
         */
        fun canAdd(view: View): Boolean {
            // An empty row accepts any view, so each row holds at least one child. Example:
            // maxWidth 300, used 250, gap 10 and child 50 gives 310 > 300, so the child is
            // rejected and starts a new row.
            if (mViews.isEmpty()) {
                return true
            }

            val childWidth = view.measuredWidth

            return if (mUsedWidth + horizontalSpace + childWidth > maxWidth) {
                false
            } else {
                true
            }
        }

        fun layout(offsetLeft: Int, offsetTop: Int) {
            var realOffsetLeft = offsetLeft

            for (view in mViews) {
                val vw = view.measuredWidth
                val vh = view.measuredHeight
                // 在行内垂直居中
                val realOffsetTop = (offsetTop + (mHeight - vh.toFloat()) / 2 + 0.5f).toInt()
                view.layout(realOffsetLeft, realOffsetTop, realOffsetLeft + vw, realOffsetTop + vh)
                // The gap is converted to Int together with the width at each step. For example,
                // vw 50 with a gap of 10.5 moves the next view by 60.
                realOffsetLeft += (vw + horizontalSpace).toInt()
            }
        }
    }

    @SuppressLint("DrawAllocation")
    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // Rows are rebuilt on every measure pass, so old rows must be dropped first.
        mLines.clear()
        var currentLine: Line? = null
        val width = View.MeasureSpec.getSize(widthMeasureSpec)

        // The row limit comes from the spec size whatever its mode, minus the horizontal padding.
        val maxLineWidth = (width - paddingLeft - paddingRight).toFloat()

        val size = childCount
        for (i in 0 until size) {
            val child = getChildAt(i)

            if (child.visibility == View.GONE) {
                continue
            }

            measureChild(child, widthMeasureSpec, heightMeasureSpec)

            if (currentLine == null) {
                currentLine = Line(maxLineWidth, horizontalSpace)
                mLines.add(currentLine)
                currentLine.addView(child)
            } else {
                if (currentLine.canAdd(child)) {
                    currentLine.addView(child)
                } else {
                    currentLine = Line(maxLineWidth, horizontalSpace)
                    mLines.add(currentLine)
                    currentLine.addView(child)
                }
            }
        }
        // The gap is added only between rows. Rows of 40 and 30 with a gap of 10 give 80 before
        // padding.
        var height = 0f

        for (i in mLines.indices) {
            val line = mLines[i]
            height += line.mHeight

            if (i != 0) {
                height += verticalSpace
            }
        }

        // The width is always the spec size. The height is rounded once here, while onLayout
        // converts each row step to Int on its own.
        setMeasuredDimension(width, (height + paddingTop + paddingBottom + 0.5f).toInt())
    }

    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        var layoutLeft = paddingLeft
        var layoutTop = paddingTop

        for (line in mLines) {
            line.layout(layoutLeft, layoutTop)
            // A fractional row height plus gap is cut down at each row, for example 40 + 10.5
            // moves down by 50.
            layoutTop += (line.mHeight + verticalSpace).toInt()
        }
    }
}

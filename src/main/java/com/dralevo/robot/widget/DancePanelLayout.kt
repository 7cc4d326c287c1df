/*
 * Turns an image into a four-way pad with a center button. A one-shot layout listener sets radius
 * from the smaller side. On ACTION_DOWN the touch is sorted into a panel, the matching pressed
 * image is shown and the listener gets onPanelDown. ACTION_UP restores the normal image and
 * reports onPanelUp with the panel stored at down. All the geometry measures from the point
 * (radius, radius).
 */
package com.dralevo.robot.widget

import android.annotation.SuppressLint
import android.content.Context
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewTreeObserver
import android.widget.ImageView

import com.dralevo.robot.R

class DancePanelLayout : AppCompatImageView {

  /**
   * NONE marks a touch that lands in no zone; it changes no image and notifies no listener.
   */
  enum class DancePanel {
    LEFT, RIGHT, TOP, BOTTOM, CENTER, NONE
  }

  interface OnDancePanelActionListener {
    fun onPanelDown(panel: DancePanel)
    fun onPanelUp(panel: DancePanel)
  }

  var listener: OnDancePanelActionListener? = null
  internal var radius = 0
  /**
   * Set on ACTION_DOWN and read again on ACTION_UP, so both callbacks name the same panel even if
   * the finger has moved.
   */
  private lateinit var downPanel: DancePanel
  // half-angle of each direction sector around its axis (40 degrees)
  private val angleOffset = Math.PI / 4.5
  constructor(context: Context) : super(context) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // Waits for a nonzero size, then removes itself so radius is set only once.
        if (measuredWidth > 0 && measuredHeight > 0) {
          radius = Math.min(measuredWidth, measuredHeight) / 2
          viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }

    })
    scaleType = ImageView.ScaleType.CENTER_CROP
    setImageResource(R.mipmap.icon_panel_normal)
  }

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        if (measuredWidth > 0 && measuredHeight > 0) {
          radius = Math.min(measuredWidth, measuredHeight) / 2
          viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }

    })
    scaleType = ImageView.ScaleType.CENTER_CROP
    setImageResource(R.mipmap.icon_panel_normal)
  }

  constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        if (measuredWidth > 0 && measuredHeight > 0) {
          radius = Math.min(measuredWidth, measuredHeight) / 2
          viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }

    })
    scaleType = ImageView.ScaleType.CENTER_CROP
    setImageResource(R.mipmap.icon_panel_normal)
  }

  @SuppressLint("ClickableViewAccessibility")
  override fun onTouchEvent(event: MotionEvent): Boolean {
    val x = event.x
    val y = event.y

    when (event.action) {
      MotionEvent.ACTION_DOWN -> {
        // The sectors only cover the ring from 0.35 to 0.78 of the radius, so they never overlap
        // the center disc. Example with radius 100: a touch at (100, 40) is 60 from the center,
        // inside the ring. At y = 40 the top range runs from about 49.7 to 150.3, so the touch is
        // TOP.
        downPanel = if (checkIsTop(x, y)) {
          DancePanel.TOP
        } else if (checkIsBottom(x, y)) {
          DancePanel.BOTTOM
        } else if (checkIsLeft(x, y)) {
          DancePanel.LEFT
        } else if (checkIsRight(x, y)) {
          DancePanel.RIGHT
        } else if (checkIsCenter(x, y)) {
          DancePanel.CENTER
        } else {
          DancePanel.NONE
        }
        val res = when (downPanel) {
          DancePanel.TOP -> R.mipmap.icon_panel_top_press
          DancePanel.BOTTOM -> R.mipmap.icon_panel_bottom_press
          DancePanel.LEFT -> R.mipmap.icon_panel_left_press
          DancePanel.RIGHT -> R.mipmap.icon_panel_right_press
          // CENTER keeps the normal image but still notifies the listener.
          DancePanel.CENTER -> R.mipmap.icon_panel_normal
          // This 0 is never used, because the NONE case skips setImageResource below.
          DancePanel.NONE -> 0
        }
        if (downPanel != DancePanel.NONE) {
          setImageResource(res)
          listener?.onPanelDown(downPanel)
        }
      }
      MotionEvent.ACTION_UP -> {
        if (downPanel != DancePanel.NONE) {
          setImageResource(R.mipmap.icon_panel_normal)
          listener?.onPanelUp(downPanel)
        }
      }

    }
    // Returning true for every event keeps the rest of the gesture, including ACTION_UP, coming to
    // this view.
    return true
  }

  /**
   * Straight-line distance from (radius, radius), which the code treats as the center.
   */
  private fun distance(x: Float, y: Float): Double {
    return Math.sqrt(Math.pow((radius - y).toDouble(), 2.0) + Math.pow((radius - x).toDouble(), 2.0))
  }

  // the touch must lie in the ring between 35% and 78% of the radius
  private fun validBorder(x: Float, y: Float): Boolean {
    val distance = distance(x, y)
    return distance <= (radius * 0.78) && distance >= (radius * 0.35)
  }

  /**
   * Above the center, this is the left edge of the top wedge: x may move away from radius by
   * (radius - y) * tan 40°, about 0.84 px per pixel above center. Below the center the smallest x
   * is larger than the largest, so checkIsTop is false there.
   */
  private fun getTopSmallestX(y: Float): Double {
    return radius + (y - radius) * Math.tan(angleOffset)
  }

  private fun getTopLargestX(y: Float): Double {
    return radius + (radius - y) * Math.tan(angleOffset)
  }

  /**
   * Builds the right wedge the same way, turned a quarter-turn; its range is non-empty only for x
   * right of center.
   */
  private fun getRightSmallestY(x: Float): Double {
    return radius + (radius - x) * Math.tan(angleOffset)
  }

  private fun getRightLargestY(x: Float): Double {
    return radius + (x - radius) * Math.tan(angleOffset)
  }

  private fun checkIsTop(x: Float, y: Float): Boolean {
    val topSmallestX = getTopSmallestX(y);
    val topLargestX = getTopLargestX(y);
    return x >= topSmallestX && x <= topLargestX && validBorder(x, y)
  }

  private fun checkIsRight(x: Float, y: Float): Boolean {
    val rightSmallestY = getRightSmallestY(x);
    val rightLargestY = getRightLargestY(x);
    return y >= rightSmallestY && y <= rightLargestY && validBorder(x, y)
  }

  /**
   * Swaps the top bounds, so the range is non-empty only below the center.
   */
  private fun checkIsBottom(x: Float, y: Float): Boolean {
    val lowerSmallestX = getTopLargestX(y);
    val lowerLargestX = getTopSmallestX(y);

    return x >= lowerSmallestX && x <= lowerLargestX && validBorder(x, y)
  }

  /**
   * Swaps the right bounds, so only points left of center can match.
   */
  private fun checkIsLeft(x: Float, y: Float): Boolean {
    val leftSmallestY = getRightLargestY(x);
    val leftLargestY = getRightSmallestY(x);

    return y >= leftSmallestY && y <= leftLargestY && validBorder(x, y)
  }

  /**
   * Checks a disc of 0.275 of the radius. Touches between it and the 0.35 ring, or in the 10° gaps
   * between the four 80° wedges, give NONE.
   */
  private fun checkIsCenter(x: Float, y: Float): Boolean {
    return distance(x, y) <= (radius * 0.275)
  }
}

/*
 * Draws a square view with a tinted circle behind an album image that can spin. onMeasure squares
 * the view and sets radius, and onDraw fills the circle from that radius. A one-shot layout
 * listener then adds the image view, sized to fit inside the padding. startRoll, pauseRoll and
 * destroyRoll share animValue, the last rotation angle, so a paused spin resumes where it stopped.
 */
package com.dralevo.robot.widget

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.ViewTreeObserver
import android.view.animation.LinearInterpolator
import android.widget.ImageView
import android.widget.RelativeLayout

import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.drawable.GlideDrawable
import com.bumptech.glide.request.target.Target
import com.dralevo.robot.MyApplication
import com.dralevo.robot.util.UIUtil

import jp.wasabeef.glide.transformations.CropCircleTransformation

class CircleAlbumView : RelativeLayout {
  private var animValue: Float = 0.toFloat()
  private var animation: ObjectAnimator? = null


  /**
   * Set to half the square's side in onMeasure. It stays 0 until the first measure, which keeps
   * the layout listener waiting.
   */
  internal var radius: Int = 0
  private var paint = Paint()

  internal var padding = UIUtil.dp2px(context, 8f)

  private var defColor: Int = Color.parseColor("#0A000000")

  internal var imageView: ImageView = ImageView(context)

  constructor(context: Context) : super(context) {
    setPadding(padding, padding, padding, padding)
    setWillNotDraw(false)
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        // Waits for a measured radius, then sizes the image to the circle inside the padding. A
        // side of 200 gives radius 100, and with padding 16 the image is 168 px square. The
        // listener then removes itself, so this runs once.
        if (radius > 0) {
          // Clears this layout's children when the image view already has a parent, because
          // addView throws for a child that still has one.
          if (imageView.parent != null) {
            this@CircleAlbumView.removeAllViews()
          }
          imageView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            addRule(CENTER_IN_PARENT)
            width = (radius - padding) * 2
            height = (radius - padding) * 2
          }
          addView(imageView)
          this@CircleAlbumView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }
    })
  }

  constructor(context: Context, attributeSet: AttributeSet) : super(context, attributeSet) {
    setPadding(padding, padding, padding, padding)
    setWillNotDraw(false)
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        if (radius > 0) {
          if (imageView.parent != null) {
            this@CircleAlbumView.removeAllViews()
          }
          imageView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            addRule(CENTER_IN_PARENT)
            width = (radius - padding) * 2
            height = (radius - padding) * 2
          }
          addView(imageView)
          this@CircleAlbumView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }
    })
  }


  constructor(context: Context, attributeSet: AttributeSet, defStyleAttr: Int) : super(context, attributeSet, defStyleAttr) {
    setPadding(padding, padding, padding, padding)
    setWillNotDraw(false)
    viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
      override fun onGlobalLayout() {
        if (radius > 0) {
          if (imageView.parent != null) {
            this@CircleAlbumView.removeAllViews()
          }
          imageView.layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT).apply {
            addRule(CENTER_IN_PARENT)
            width = (radius - padding) * 2
            height = (radius - padding) * 2
          }
          addView(imageView)
          this@CircleAlbumView.viewTreeObserver.removeOnGlobalLayoutListener(this)
        }
      }
    })
  }

  override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    // Lets the superclass measure first, then forces a square of the smaller side: 300 by 200
    // becomes 200 by 200, with radius 100.
    val min = Math.min(measuredWidth, measuredHeight)
    radius = min / 2
    setMeasuredDimension(min, min)
  }

  override fun onDraw(canvas: Canvas) {
    super.onDraw(canvas)
    paint.apply {
      color = defColor
      style = Paint.Style.FILL
    }
    // The circle is centred on the measured size, so the tint covers the whole square, including
    // the padding around the image.
    canvas.drawCircle((measuredWidth / 2).toFloat(), (measuredHeight / 2).toFloat(), radius.toFloat(), paint)
  }

  fun startRoll() {
    // Rotates from animValue - 360 to animValue, one full turn every 20 s, at a steady rate and
    // forever. A spin paused at 90 degrees resumes running -270 to 90, which starts at the same
    // visible angle.
    val animator: ObjectAnimator = ObjectAnimator.ofFloat(imageView, "rotation", animValue - 360f, animValue).apply {
      duration = 20000L
      repeatCount = ValueAnimator.INFINITE
      interpolator = LinearInterpolator()
    }
    animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
      override fun onAnimationUpdate(valueAnimator: ValueAnimator?) {
        // Stores the current angle on every frame so the next startRoll can continue from it.
        animValue = valueAnimator?.animatedValue as Float
      }
    })
    animator.start()
    animation = animator
  }

  fun pauseRoll() {
    // cancel stops the animator where it is and leaves animValue at that angle, so the next
    // startRoll resumes from it.
    animation?.cancel()
    imageView.clearAnimation()
  }

  /**
   * Returns false until startRoll has run; after that it reports the last animator's isRunning.
   */
  fun isRolling(): Boolean {
    var isRunning = false
    if (animation != null) {
      isRunning = animation!!.isRunning
    }
    return isRunning
  }

  fun destroyRoll() {
    // end jumps to the final value, then animValue resets to 0 so the next startRoll begins at 0
    // degrees.
    animation?.end()
    imageView.clearAnimation()
    animValue = 0f
  }

  /**
   * Loads the URL into imageView, center-cropped, cut to a circle and with no fade-in. It returns
   * Glide's Target for the request.
   */
  fun loadAlbum(url: String): Target<GlideDrawable> {
    return Glide.with(context).load(url).dontAnimate().centerCrop().bitmapTransform(CropCircleTransformation(MyApplication.instance)).into(imageView)
  }


}

/*
 * Draws an animated on/off switch: a rounded track, a sliding circular spot, and a strip behind
 * the spot, all painted from shared fields. onLayout fixes the geometry: the radius, the spot's
 * travel between spotMinX and spotMaxX, and the spot size. calculateEffect maps a 0..1 fraction
 * onto spot position, strip width and track color, then requests a redraw. The toggle methods set
 * toggleOn, then either run a 200 ms animation that feeds calculateEffect or call it once with the
 * end value; some of them also notify the OnToggleChanged listener. Clicking the view toggles it,
 * using the animate flag from XML or setAnimate.
 */
package com.dralevo.robot.widget;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

import com.dralevo.robot.R;

public class SwitchButton extends View {

	private int onColor = Color.parseColor("#FFBD41");
	private int offBorderColor = Color.parseColor("#A7B1BC");
	private int offColor = Color.parseColor("#A7B1BC");
	private int spotColor = Color.parseColor("#ffffff");
	/**
	 * Current track color. It starts at the off border color, setup re-syncs it, and
	 * calculateEffect rewrites it as the switch moves.
	 */
	private int borderColor = offBorderColor;

	private float radius, spotMinX, spotMaxX;
	private float offLineWidth, spotX;
	private int spotSize;
	private boolean toggleOn = false;

	private float startX, endX, centerY;

	private Paint paint;

	private int borderWidth = 0;

	private RectF rect = new RectF();

	private OnToggleChanged listener;

	/**
	 * Whether clicks animate. It is read from the animate attribute and can be changed with
	 * setAnimate, while toggle(), setToggleOn(), setToggleOff(), toggleOn() and toggleOff() always
	 * animate.
	 */
	private boolean defaultAnimate = true;

	private SwitchButton(Context context) {
		super(context);
	}

	public SwitchButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		setup(attrs);
	}

	public SwitchButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setup(attrs);
	}

	/**
	 * Defaults come from the field initializers.
	 */
	public void setup(AttributeSet attrs) {
		paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setStyle(Paint.Style.FILL);
		paint.setStrokeCap(Paint.Cap.ROUND);

		setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				toggle(defaultAnimate);
			}
		});

		// Each attribute falls back to the current field value, and borderSize is read as whole
		// pixels.
		TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.SwitchButton);
		offBorderColor = typedArray.getColor(R.styleable.SwitchButton_offBorderColor, offBorderColor);
		onColor = typedArray.getColor(R.styleable.SwitchButton_onColor, onColor);
		spotColor = typedArray.getColor(R.styleable.SwitchButton_spotColor, spotColor);
		offColor = typedArray.getColor(R.styleable.SwitchButton_offColor, offColor);
		borderWidth = typedArray.getDimensionPixelSize(R.styleable.SwitchButton_borderSize, borderWidth);
		defaultAnimate = typedArray.getBoolean(R.styleable.SwitchButton_animate, defaultAnimate);

		typedArray.recycle();

		// Re-sync the track color after offBorderColor may have changed, so the first draw shows
		// the configured off color.
		borderColor = offBorderColor;
	}

	public void toggle() {
		toggle(true);
	}

	/**
	 * Flips the state, applies it, then reports the new state to the listener. slide() only starts
	 * the animation, so the listener runs before the animation ends.
	 */
	public void toggle(boolean animate) {
		toggleOn = !toggleOn;

		takeEffect(animate);

		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	/**
	 * Unlike setToggleOn, this notifies the listener, and it does so even when the switch was
	 * already on.
	 */
	public void toggleOn() {
		setToggleOn();

		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	public void toggleOff() {
		setToggleOff();

		if (listener != null) {
			listener.onToggle(toggleOn);
		}
	}

	public void setToggleOn() {
		setToggleOn(true);
	}

	public void setToggleOn(boolean animate) {
		toggleOn = true;
		takeEffect(animate);
	}

	public void setToggleOff() {
		setToggleOff(true);
	}

	public void setToggleOff(boolean animate) {
		toggleOn = false;
		takeEffect(animate);
	}

	/**
	 * Without animation the final position and color are applied at once: fraction 1 for on, 0 for
	 * off.
	 */
	private void takeEffect(boolean animate) {
		if (animate) {
			slide();
		} else {
			calculateEffect(toggleOn ? 1 : 0);
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		int width;
		int height;

		int specWidthMode = MeasureSpec.getMode(widthMeasureSpec);
		int specHeigthMode = MeasureSpec.getMode(heightMeasureSpec);
		int specWidthSize = MeasureSpec.getSize(widthMeasureSpec);
		int specHeightSize = MeasureSpec.getSize(heightMeasureSpec);
		Resources r = Resources.getSystem();
		// A wrap_content or unspecified size becomes an exact 50 x 30 dp, converted with the
		// system display metrics; an exact parent size is passed through unchanged.
		if (specWidthMode == MeasureSpec.UNSPECIFIED
				|| specWidthMode == MeasureSpec.AT_MOST) {
			width = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 50,
					r.getDisplayMetrics()), MeasureSpec.EXACTLY);
		} else {
			width = widthMeasureSpec;
		}

		if (specHeigthMode == MeasureSpec.UNSPECIFIED
				|| specHeigthMode == MeasureSpec.AT_MOST) {
			height = MeasureSpec.makeMeasureSpec((int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 30,
					r.getDisplayMetrics()), MeasureSpec.EXACTLY);
		} else {
			height = heightMeasureSpec;
		}

		super.onMeasure(width, height);
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		final int measuredWidth = getWidth();
		final int measuredHeight = getHeight();

		// Geometry comes from half the smaller side. For example, 150 x 90 px with borderWidth 0
		// gives radius 45, spot travel from 45 to 105, and spotSize 90.
		this.radius = Math.min(measuredWidth, measuredHeight) * 0.5f;
		this.centerY = radius;
		this.startX = radius;
		this.endX = measuredWidth - radius;
		this.spotMinX = startX + borderWidth;
		this.spotMaxX = endX - borderWidth;

		this.spotSize = measuredHeight - 4 * borderWidth;
		// Park the spot at the resting end for the current state. Zeroing offLineWidth hides the
		// strip until calculateEffect next runs.
		this.spotX = toggleOn ? spotMaxX : spotMinX;

		offLineWidth = 0;
	}

	private void slide() {
		// The animation reads toggleOn on every frame, so it always runs from the opposite end
		// toward the current state. A new toggle restarts from that end, not from where the spot
		// currently is.
		Animation slidingAnimation = new Animation() {
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation transformation) {
				if (SwitchButton.this.toggleOn) {
					calculateEffect(interpolatedTime);
				} else {
					//reverse
					calculateEffect(1 - interpolatedTime);
				}
			}
		};

		slidingAnimation.setDuration(200);

		clearAnimation();
		startAnimation(slidingAnimation);
	}

	private int clamp(int value, int min, int max) {
		return Math.min(Math.max(value, min), max);
	}

	@Override
	public void draw(Canvas canvas) {
		super.draw(canvas);

		// Paint order matters: the track first, then the strip from the spot to the right end,
		// then a track-colored disc of full radius around the spot, then the smaller spot on top.
		// This leaves a ring of width radius minus half spotSize.
		rect.set(0, 0, getWidth(), getHeight());
		paint.setColor(borderColor);
		canvas.drawRoundRect(rect, radius, radius, paint);

		//off line background
		if (offLineWidth > 0) {
			float offLineRadius = offLineWidth * 0.5f;
			rect.set(spotX - offLineRadius, centerY - offLineRadius, endX + offLineRadius, centerY + offLineRadius);
			paint.setColor(offColor);
			canvas.drawRoundRect(rect, offLineRadius, offLineRadius, paint);
		}

		rect.set(spotX - radius, centerY - radius, spotX + radius, centerY + radius);
		paint.setColor(borderColor);
		canvas.drawRoundRect(rect, radius, radius, paint);

		//spot
		float spotRadius = spotSize * 0.5f;
		rect.set(spotX - spotRadius, centerY - spotRadius, spotX + spotRadius, centerY + spotRadius);
		paint.setColor(spotColor);
		canvas.drawRoundRect(rect, spotRadius, spotRadius, paint);
	}

	private void calculateEffect(double fraction) {

		// Spot position follows the fraction directly. The fraction is then inverted, so at
		// fraction 1 the strip is 10 px and the track is onColor, and at 0 the strip equals
		// spotSize and the track is offBorderColor.
		spotX = (float) mapValueFromRangeToRange(fraction, 0, 1, spotMinX, spotMaxX);
		fraction = 1 - fraction;

		offLineWidth = (float) mapValueFromRangeToRange(fraction, 0, 1, 10, spotSize);
		// color effect
		int toBlue = Color.blue(onColor);
		int fromBlue = Color.blue(offBorderColor);

		int toRed = Color.red(onColor);
		int fromRed = Color.red(offBorderColor);

		int toGreen = Color.green(onColor);
		int fromGreen = Color.green(offBorderColor);

		// Each channel is interpolated separately. For example, an on channel of 200, an off
		// channel of 100 and an original fraction of 0.25 give 200 + 0.75 * (100 - 200) = 125.
		// Color.rgb makes the result fully opaque.
		int b = (int) mapValueFromRangeToRange(fraction, 0, 1, toBlue, fromBlue);
		int r = (int) mapValueFromRangeToRange(fraction, 0, 1, toRed, fromRed);
		int g = (int) mapValueFromRangeToRange(fraction, 0, 1, toGreen, fromGreen);

		b = clamp(b, 0, 0xFF);
		r = clamp(r, 0, 0xFF);
		g = clamp(g, 0, 0xFF);
		borderColor = Color.rgb(r, g, b);

		// postInvalidate queues the redraw and also works off the UI thread.
		postInvalidate();
	}

	public void setOnToggleChanged(OnToggleChanged listener) {
		this.listener = listener;
	}

	public boolean isAnimate() {
		return defaultAnimate;
	}

	public void setAnimate(boolean animate) {
		this.defaultAnimate = animate;
	}

	//helper methods
	public static double mapValueFromRangeToRange(double value, double fromLow,
												  double fromHigh, double toLow, double toHigh) {
		// Linear mapping: value 0.5 from 0..1 onto 10..90 gives 50. Values outside the source
		// range extrapolate, and every caller in this class passes the source range 0..1.
		return toLow + ((value - fromLow) / (fromHigh - fromLow) * (toHigh - toLow));
	}

	/**
	 * Receives the switch state after the change.
	 */
	public interface OnToggleChanged {
		void onToggle(boolean on);
	}
}

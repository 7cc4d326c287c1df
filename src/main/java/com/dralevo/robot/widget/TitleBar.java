/*
 * Title bar built from an inflated layout: a center title, a left button that navigates back, two
 * right text buttons, a right image, a background view and a divider. The constructor chain ends
 * in init, which binds these views, reads the XML attributes and applies them. Each side button
 * goes through setTextAndImage, so it is only forced visible when it has text or a drawable. The
 * public setters then change text, drawables, click handlers, visibility and colors at runtime,
 * while the left button's back action is attached once in init.
 */
package com.dralevo.robot.widget;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.annotation.DrawableRes;
import android.support.annotation.StringRes;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.robot.R;

public class TitleBar extends LinearLayout {
    TextView mTvTitleText;
    TextView mTvLeftText;
    TextView mTvRightText;
    TextView mTvRightSecText;
    ImageView mIvRight;

    View root_view, view_divider;

    public TitleBar(Context context) {
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Value meaning no drawable attribute was given. getResourceId returns it when the attribute
     * is absent, and setTextAndImage compares against it.
     */
    private int defaultDrawable = -999;

    private void init(final Context context, AttributeSet attrs) {
        // Inflating with attachToRoot true adds the layout's views under this LinearLayout and
        // returns this view, so the lookups search its children.
        View root = LayoutInflater.from(context).inflate(R.layout.layout_title_bar, this, true);
        mTvTitleText = root.findViewById(R.id.tv_center_text);
        mTvLeftText = root.findViewById(R.id.tv_left_text);
        mTvRightText = root.findViewById(R.id.tv_right_text);
        mTvRightSecText = root.findViewById(R.id.tv_right_sec_text);
        mIvRight = root.findViewById(R.id.iv_right);
        root_view = root.findViewById(R.id.root_view);
        view_divider = root.findViewById(R.id.view_divider);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.TitleBar);
        // The background defaults to the white color resource when titleBackground is absent.
        int centerBackground = typedArray.getColor(R.styleable.TitleBar_titleBackground, getResources().getColor(R.color.white));
        String titleText = typedArray.getString(R.styleable.TitleBar_titleText);

        String leftText = typedArray.getString(R.styleable.TitleBar_leftText);
        String rightText = typedArray.getString(R.styleable.TitleBar_rightText);
        String rightSecText = typedArray.getString(R.styleable.TitleBar_rightSecText);

        // All four colors read titleTextFontColor, so one attribute colors every text. The sizes
        // likewise all read titleTextSize, in pixels, with a default of 18sp for the title and
        // 14sp for the rest.
        int titleTextColor = typedArray.getColor(R.styleable.TitleBar_titleTextFontColor, 0xff1b1b1b);
        int leftTextColor = typedArray.getColor(R.styleable.TitleBar_titleTextFontColor, 0xff1b1b1b);
        int rightTextColor = typedArray.getColor(R.styleable.TitleBar_titleTextFontColor, 0xff1b1b1b);
        int rightSecTextColor = typedArray.getColor(R.styleable.TitleBar_titleTextFontColor, 0xff1b1b1b);

        float sp = getResources().getDisplayMetrics().scaledDensity;
        float titleTextSize = typedArray.getDimension(R.styleable.TitleBar_titleTextSize, 18 * sp);
        float leftTextSize = typedArray.getDimension(R.styleable.TitleBar_titleTextSize, 14 * sp);
        float rightTextSize = typedArray.getDimension(R.styleable.TitleBar_titleTextSize, 14 * sp);
        float rightSecTextSize = typedArray.getDimension(R.styleable.TitleBar_titleTextSize, 14 * sp);

        int leftDrawable = typedArray.getResourceId(R.styleable.TitleBar_leftDrawable, defaultDrawable);
        int rightDrawable = typedArray.getResourceId(R.styleable.TitleBar_rightDrawable, defaultDrawable);
        int rightSecDrawable = typedArray.getResourceId(R.styleable.TitleBar_rightSecDrawable, defaultDrawable);

        // The left button stays visible unless leftVisible is false, even with no text or
        // drawable.
        boolean showLeftText = typedArray.getBoolean(R.styleable.TitleBar_leftVisible, true);

        typedArray.recycle();

        setBackgroundColor(centerBackground);

        mTvTitleText.setText(titleText);
        mTvTitleText.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
        mTvTitleText.setTextColor(titleTextColor);

        setTextAndImage(mTvLeftText, leftText, leftTextSize, leftTextColor, leftDrawable, true);

        setTextAndImage(mTvRightText, rightText, rightTextSize, rightTextColor, rightDrawable, false);

        setTextAndImage(mTvRightSecText, rightSecText, rightSecTextSize, rightSecTextColor, rightSecDrawable, false);

        // This runs after setTextAndImage, so leftVisible overrides any visibility that call set.
        mTvLeftText.setVisibility(showLeftText ? VISIBLE : GONE);
        // Back navigation only happens when the context is an Activity; in any other context the
        // click does nothing.
        mTvLeftText.setOnClickListener(l -> {
            if(context instanceof Activity){
                ((Activity)context).onBackPressed();
            }
        });

    }

    /**
     * Leaves the view untouched when it has neither text nor drawable, so its layout-defined
     * visibility stands. Otherwise it shows the view and applies the pixel size and color. The
     * drawable goes on the left for the left button and above the text for the others.
     */
    private void setTextAndImage(TextView textView, String text, float sizePixels, int textColor, int drawableId, boolean leftDrawable) {
        if (TextUtils.isEmpty(text) && drawableId == defaultDrawable) {
            return;
        }
        textView.setVisibility(VISIBLE);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, sizePixels);
        textView.setTextColor(textColor);
        if (!TextUtils.isEmpty(text)) {
            textView.setText(text);
        }
        if (drawableId != defaultDrawable) {
            if (leftDrawable) {
                textView.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0);
            } else {
                textView.setCompoundDrawablesRelativeWithIntrinsicBounds(0, drawableId, 0, 0);
            }
        }
    }

    public void setTitleText(String title) {
        mTvTitleText.setText(title);
    }

    public void setTitleText(@StringRes int title) {

        mTvTitleText.setText(title);
    }

    /**
     * The value is applied in sp units, and zero or negative sizes are ignored.
     */
    public void setTitleTextSize(int px) {
        if (px <= 0) {
            return;
        }
        mTvTitleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, px);
    }

    public void setTitleTextColor(int color) {
        mTvTitleText.setTextColor(color);
    }

    public void setLeftVisible(boolean visible) {
        mTvLeftText.setVisibility(visible ? VISIBLE : GONE);
    }

    public void setLeftText(String text) {
        mTvLeftText.setText(text);
    }

    public TextView getLeftTextView() {
        return mTvLeftText;
    }

    /**
     * setCompoundDrawables needs explicit bounds, hence the intrinsic-size setBounds. The call
     * also clears any top, right or bottom drawable on the left button.
     */
    public void setLeftDrawable(int resId) {
        Drawable drawable = getResources().getDrawable(resId);
        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
        mTvLeftText.setCompoundDrawables(drawable, null, null, null);
        mTvLeftText.setVisibility(VISIBLE);
    }

    /**
     * A resId of 0 keeps the current drawable, and empty text keeps the current text. The listener
     * replaces any previous one, and the view is always shown.
     */
    public void setRightImageAndClick(int resId, String text, OnClickListener listener) {
        if (resId != 0) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTvRightText.setCompoundDrawables(null, null, drawable, null);
        }
        if (!TextUtils.isEmpty(text)) {
            mTvRightText.setText(text);
        }
        mTvRightText.setOnClickListener(listener);
        mTvRightText.setVisibility(VISIBLE);
    }

    /**
     * Acts on the right text view, which carries the right drawable, not on mIvRight.
     */
    public void setRightImageVisible(boolean visible){
        if(mTvRightText != null ){
            if(visible){
                mTvRightText.setVisibility(VISIBLE);
            }else{
                mTvRightText.setVisibility(GONE);
            }
        }
    }

    public void setRightText(String text) {
        mTvRightText.setText(text);
        mTvRightText.setVisibility(VISIBLE);
    }

    public void setRightTextColor(int color) {
        mTvRightText.setTextColor(color);
    }

    /**
     * Same rules as setRightImageAndClick, applied to the second right button.
     */
    public void setRightSecImageAndClick(int resId, String text, OnClickListener listener) {
        if (resId != 0) {
            Drawable drawable = getResources().getDrawable(resId);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            mTvRightSecText.setCompoundDrawables(null, null, drawable, null);
        }
        if (!TextUtils.isEmpty(text)) {
            mTvRightSecText.setText(text);
        }
        mTvRightSecText.setOnClickListener(listener);
        mTvRightSecText.setVisibility(VISIBLE);
    }

    public void setRightSecText(String text) {
        mTvRightSecText.setText(text);
        mTvRightSecText.setVisibility(VISIBLE);
    }

    /**
     * 设置 rightText 的显示隐藏
     *
     * @param visibility 显示隐藏
     */
    public void setRightTextVisibility(int visibility) {
        mTvRightText.setVisibility(visibility);
    }

    public void setRightBoldText(boolean isBold) {
        // Uses the paint's fake bold flag rather than a bold typeface.
        TextPaint tp = mTvRightText.getPaint();
        if (isBold) {
            tp.setFakeBoldText(true);
        } else {
            tp.setFakeBoldText(false);
        }
    }

    public void setRightImage(@DrawableRes int resourceId, OnClickListener onClick) {
        mIvRight.setVisibility(VISIBLE);
        mIvRight.setImageResource(resourceId);
        mIvRight.setOnClickListener(onClick);
    }

    /**
     * Color and enabled state change together: a disabled right button uses the text_no_enabled
     * color and ignores clicks.
     */
    public void setRightTextEnabled(boolean enabled) {
        if (enabled) {
            mTvRightText.setTextColor(getResources().getColor(R.color.main_color));
        } else {
            mTvRightText.setTextColor(getResources().getColor(R.color.text_no_enabled));
        }
        mTvRightText.setEnabled(enabled);
    }

    /**
     * Only acts when hasDivider is true; false leaves the bar unchanged. The bar turns
     * transparent, root_view becomes white but at alpha 0, and the divider is cleared and hidden.
     * The title and right text turn white, and the back icon is swapped for the white one, with
     * its height taken from getMinimumHeight.
     */
    public void setWhiteStyle(boolean hasDivider){
        if(hasDivider){
            setBackgroundColor(Color.TRANSPARENT);
            root_view.setBackgroundColor(Color.WHITE);
            root_view.setAlpha(0.0f);
            view_divider.setBackground(null);
            view_divider.setAlpha(0.0f);
            mTvTitleText.setTextColor(Color.WHITE);
            mTvRightText.setTextColor(Color.WHITE);
            Drawable drawable = getResources().getDrawable(R.mipmap.icon_back_white);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getMinimumHeight());
            mTvLeftText.setCompoundDrawables(drawable, null, null, null);
        }
    }
}

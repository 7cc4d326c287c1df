// Stand-in for the SuperBannerView of com.zh.superbanneribrary (not served): a banner that pages through the items it is
// given, binding each page through a SuperHolder, with an optional dot indicator, auto-advance and a gallery ("super") mode.
package com.zh.superbanneribrary;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewCompat;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

public class SuperBannerView extends FrameLayout {
    private static final long LOOP_DELAY = 3000;

    private final ViewPager pager;
    private final LinearLayout indicator;
    private boolean openSuperMode;
    private boolean showIndicator = true;
    private boolean loop;
    /** Super mode: dp on each side, dp between pages, and whether the dots sit under the pages rather than over them. */
    private int sideMargin;
    private int pageMargin;
    private boolean indicatorBelow;
    /** Dots in dp: width, height, space between, distance from the bottom. */
    private int dotWidth = 6, dotHeight = 6, dotSpace = 4, dotBottom = 8;
    private int normalRes, selectedRes;
    private int count;

    private final Runnable advance = new Runnable() {
        @Override
        public void run() {
            if (count > 1) {
                pager.setCurrentItem((pager.getCurrentItem() + 1) % count, true);
                postDelayed(this, LOOP_DELAY);
            }
        }
    };

    public SuperBannerView(Context context) {
        this(context, null);
    }

    public SuperBannerView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SuperBannerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        pager = new ViewPager(context);
        addView(pager, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        indicator = new LinearLayout(context);
        indicator.setOrientation(LinearLayout.HORIZONTAL);
        addView(indicator, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectDot(position);
            }
        });
        applyLayout();
    }

    public boolean getOpenSuperMode() {
        return openSuperMode;
    }

    public void setOpenSuperMode(boolean openSuperMode) {
        this.openSuperMode = openSuperMode;
        applyLayout();
    }

    public void setSuperModeMargin(int sideMarginDp, int pageMarginDp, boolean indicatorBelow) {
        this.sideMargin = sideMarginDp;
        this.pageMargin = pageMarginDp;
        this.indicatorBelow = indicatorBelow;
        applyLayout();
    }

    public void showIndicator(boolean show) {
        showIndicator = show;
        indicator.setVisibility(show ? VISIBLE : GONE);
        applyLayout();
    }

    public void setIndicatorInfo(int widthDp, int heightDp, int spaceDp, int bottomDp) {
        dotWidth = widthDp;
        dotHeight = heightDp;
        dotSpace = spaceDp;
        dotBottom = bottomDp;
        buildDots();
        applyLayout();
    }

    public void setCircleIndicatorDrawable(int normalRes, int selectedRes) {
        this.normalRes = normalRes;
        this.selectedRes = selectedRes;
        selectDot(pager.getCurrentItem());
    }

    /** Turns turning to the next page every few seconds on or off. */
    public void openLoop(boolean loop) {
        this.loop = loop;
        restartLoop();
    }

    public <T> void setViewData(List<T> data, final SuperHolder<T> holder) {
        final List<T> items = new ArrayList<>(data);
        count = items.size();
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return items.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View page = holder.createView(container);
                holder.onBind(page, position, items.get(position));
                container.addView(page);
                return page;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        buildDots();
        restartLoop();
    }

    private int dp(int value) {
        return Math.round(value * getResources().getDisplayMetrics().density);
    }

    private void applyLayout() {
        int side = openSuperMode ? dp(sideMargin + pageMargin) : 0;
        pager.setPadding(side, 0, side, 0);
        pager.setClipToPadding(!openSuperMode);
        pager.setPageMargin(openSuperMode ? dp(pageMargin) : 0);
        boolean below = openSuperMode && indicatorBelow && showIndicator;
        ((LayoutParams) pager.getLayoutParams()).bottomMargin = below ? dp(dotHeight + 2 * dotBottom) : 0;
        ((LayoutParams) indicator.getLayoutParams()).bottomMargin = dp(dotBottom);
        requestLayout();
    }

    private void buildDots() {
        indicator.removeAllViews();
        for (int i = 0; i < count; i++) {
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dp(dotWidth), dp(dotHeight));
            params.leftMargin = params.rightMargin = dp(dotSpace) / 2;
            indicator.addView(new View(getContext()), params);
        }
        selectDot(pager.getCurrentItem());
    }

    private void selectDot(int position) {
        for (int i = 0; i < indicator.getChildCount(); i++) {
            indicator.getChildAt(i).setBackground(dot(i == position));
        }
    }

    private Drawable dot(boolean selected) {
        int res = selected ? selectedRes : normalRes;
        if (res != 0) {
            return ContextCompat.getDrawable(getContext(), res);
        }
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(selected ? 0xFFFFFFFF : 0x80FFFFFF);
        return drawable;
    }

    private void restartLoop() {
        removeCallbacks(advance);
        if (loop && count > 1 && ViewCompat.isAttachedToWindow(this)) {
            postDelayed(advance, LOOP_DELAY);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        restartLoop();
    }

    @Override
    protected void onDetachedFromWindow() {
        removeCallbacks(advance);
        super.onDetachedFromWindow();
    }

    /** The pages stay put while a finger is on them. */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN) {
            removeCallbacks(advance);
        } else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
            restartLoop();
        }
        return super.dispatchTouchEvent(ev);
    }
}

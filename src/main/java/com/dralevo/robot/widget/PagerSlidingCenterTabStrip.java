/*
 * Shows one tab per ViewPager page in a horizontal row and keeps that row in step with the pager
 * through one page-change listener. setViewPager attaches the listener and calls
 * notifyDataSetChanged, which builds the tabs. While the pager scrolls, the listener stores the
 * page position and the fraction toward the next page, then scrolls the row. onDraw reads the same
 * two fields to slide the indicator bar from one tab to the next. When a page is selected,
 * updateTabStyles recolours the tabs.
 */
package com.dralevo.robot.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dralevo.robot.R;

/**
 * Tab row for a ViewPager, centred when it is narrower than the screen. Tabs are the adapter's
 * page titles; tapping one switches the page, and a bar under the current tab follows the pager.
 */
public class PagerSlidingCenterTabStrip extends HorizontalScrollView {

    /**
     * Holds only TextViews, one per page in page order: updateTabStyles casts each child, and
     * scrollToTab and onDraw look tabs up by page index.
     */
    private final LinearLayout tabsContainer;
    private final Paint indicatorPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final int indicatorHeight;
    private final int tabPadding;
    private final int selectedColor;
    private final int normalColor;
    private ViewPager pager;
    private int currentPosition;
    private float currentPositionOffset;
    /** Distance kept left of the current tab when the row scrolls to it. */
    private int scrollOffset;

    public PagerSlidingCenterTabStrip(Context context) {
        this(context, null);
    }

    public PagerSlidingCenterTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The container is MATCH_PARENT, so fill-viewport makes it at least as wide as the strip.
        // Its CENTER gravity then centres a row that is narrower than the strip.
        setFillViewport(true);
        setHorizontalScrollBarEnabled(false);
        // A ViewGroup skips onDraw by default; without this line the indicator would never be
        // drawn.
        setWillNotDraw(false);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        tabsContainer.setGravity(Gravity.CENTER);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        float density = getResources().getDisplayMetrics().density;
        // With density 3, the indicator is 6 px tall, each tab gets 60 px padding per side, and
        // the scroll offset is 156 px.
        indicatorHeight = (int) (2 * density);
        tabPadding = (int) (20 * density);
        scrollOffset = (int) (52 * density);
        selectedColor = ContextCompat.getColor(context, R.color.main_color);
        normalColor = ContextCompat.getColor(context, R.color.text_main);
        indicatorPaint.setColor(selectedColor);
    }

    private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            // position is the left page of the two in view, and positionOffset is the fraction
            // from 0 up to 1 of the way toward position + 1.
            currentPosition = position;
            currentPositionOffset = positionOffset;
            scrollToTab(position, positionOffset);
            invalidate();
        }

        @Override
        public void onPageSelected(int position) {
            updateTabStyles(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // Once scrolling stops, snaps to the settled page with offset 0, so the row ends
                // aligned to that tab.
                scrollToTab(pager.getCurrentItem(), 0);
            }
        }
    };

    public void setViewPager(ViewPager pager) {
        // Detaches from the previous pager so it stops driving this strip. The new pager must be
        // non-null, since the next lines call it.
        if (this.pager != null) this.pager.removeOnPageChangeListener(pageListener);
        this.pager = pager;
        pager.addOnPageChangeListener(pageListener);
        notifyDataSetChanged();
    }

    public void setScrollOffset(int scrollOffsetPx) {
        scrollOffset = scrollOffsetPx;
        // This does not scroll; the new offset is applied the next time scrollToTab runs.
        invalidate();
    }

    /** Rebuilds the tabs from the adapter's current page titles. */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        // With no pager or adapter the row stays empty, and onDraw then finds no tab and draws
        // nothing.
        PagerAdapter adapter = pager == null ? null : pager.getAdapter();
        if (adapter == null) return;
        for (int i = 0; i < adapter.getCount(); i++) {
            // Each click listener captures its own final copy, so each tab opens its own page.
            final int position = i;
            TextView tab = new TextView(getContext());
            CharSequence title = adapter.getPageTitle(i);
            // A null title gives an empty tab, not a missing one, so tab indices still match page
            // indices.
            tab.setText(title == null ? "" : title);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setGravity(Gravity.CENTER);
            tab.setPadding(tabPadding, 0, tabPadding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        // Reads the pager's page directly, because the listener has not reported anything for the
        // new tabs yet.
        currentPosition = pager.getCurrentItem();
        currentPositionOffset = 0;
        updateTabStyles(currentPosition);
        invalidate();
    }

    private void updateTabStyles(int selected) {
        // A selected index outside the range leaves every tab in the normal colour.
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == selected ? selectedColor : normalColor);
        }
    }

    private void scrollToTab(int position, float positionOffset) {
        View tab = tabsContainer.getChildAt(position);
        // Returns without scrolling when the pager reports a page that has no tab yet, for example
        // when the adapter grew before notifyDataSetChanged ran.
        if (tab == null) return;
        // Moves x into the tab by the scroll fraction: a tab with left 300 and width 200 at offset
        // 0.5 gives 400.
        int x = tab.getLeft() + (int) (positionOffset * tab.getWidth());
        // Only the first tab at rest scrolls flush to 0. Other positions keep scrollOffset of room
        // on the left, so 400 becomes 244 at density 3. smoothScrollTo clamps any result below 0.
        if (position > 0 || positionOffset > 0) x -= scrollOffset;
        smoothScrollTo(x, 0);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        View tab = tabsContainer.getChildAt(currentPosition);
        if (tab == null) return;
        float left = tab.getLeft();
        float right = tab.getRight();
        View next = tabsContainer.getChildAt(currentPosition + 1);
        // Moves both edges toward the next tab by the fraction. With offset 0.25, a tab spanning
        // 0–200 and a next tab spanning 200–500 give left 50 and right 275.
        if (next != null && currentPositionOffset > 0) {
            left += currentPositionOffset * (next.getLeft() - left);
            right += currentPositionOffset * (next.getRight() - right);
        }
        // Narrows the bar by three quarters of the padding on each side. With 60 px padding the
        // inset is 45 px, so the bar overhangs the text by 15 px.
        float inset = tabPadding * 0.75f;
        canvas.drawRect(left + inset, getHeight() - indicatorHeight, right - inset, getHeight(), indicatorPaint);
    }
}

// Stand-in for com.dengzq SimpleRefreshLayout (not served): hosts one content view; pulled down at its top it shows the
// header, brings loading more back and calls onRefresh, pulled up at its end it shows the footer and calls onLoadMore (or
// the bottom view once there is no more to load).
package com.dengzq.simplerefreshlayout;

import android.animation.ValueAnimator;
import android.content.Context;
import android.support.v4.view.ScrollingView;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.ScrollView;

/**
 * Tracks one gesture at a time through the state field: a vertical move past the touch slop,
 * larger than the horizontal one, starts DRAGGING only when canPull allows it, which needs a
 * listener, an idle state and content that cannot scroll further that way. While dragging, offset
 * follows the finger at half speed, clamped to 2.5 times the trigger height, and shifts every
 * child by the same translation. On release, a pull past the trigger height enters REFRESHING or
 * LOADING and holds there until the matching complete call animates back to 0; any shorter pull
 * animates straight back to IDLE.
 */
public class SimpleRefreshLayout extends ViewGroup {
    private static final int IDLE = 0, DRAGGING = 1, REFRESHING = 2, LOADING = 3;
    /** The content moves half as far as the finger. */
    private static final float DRAG_RATE = 0.5f;

    private IHeaderWrapper header;
    private IFooterWrapper footer;
    private IBottomWrapper bottom;
    private OnSimpleRefreshListener listener;
    private boolean scrollEnable = true;
    private boolean pullUpEnable = true;
    private boolean pullDownEnable = true;
    private boolean noMore;

    private int state = IDLE;
    private boolean pullingDown;
    /** How far the content is moved: down (header shown) when positive, up (footer shown) when negative. */
    private float offset;
    private float downX, downY, lastY;
    private final int touchSlop;
    private ValueAnimator animator;

    public SimpleRefreshLayout(Context context) {
        this(context, null);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRefreshLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public interface OnSimpleRefreshListener {
        void onRefresh();

        void onLoadMore();
    }

    public void setOnSimpleRefreshListener(OnSimpleRefreshListener listener) {
        this.listener = listener;
    }

    public void setHeaderView(IHeaderWrapper header) {
        if (this.header != null) {
            removeView(this.header.getHeaderView());
        }
        this.header = header;
        addView(header.getHeaderView());
    }

    public void setFooterView(IFooterWrapper footer) {
        if (this.footer != null) {
            removeView(this.footer.getFooterView());
        }
        this.footer = footer;
        addView(footer.getFooterView());
        showNoMore(noMore);
    }

    public void setBottomView(IBottomWrapper bottom) {
        if (this.bottom != null) {
            removeView(this.bottom.getBottomView());
        }
        this.bottom = bottom;
        addView(bottom.getBottomView());
        showNoMore(noMore);
    }

    /** With true, pulling up shows the bottom view and loads nothing more; false (or a pull-down refresh) brings loading back. */
    public void showNoMore(boolean noMore) {
        this.noMore = noMore;
        if (footer != null) {
            footer.getFooterView().setVisibility(noMore ? INVISIBLE : VISIBLE);
        }
        if (bottom != null) {
            bottom.getBottomView().setVisibility(noMore ? VISIBLE : INVISIBLE);
        }
    }

    public void onRefreshComplete() {
        if (state == REFRESHING) {
            state = IDLE;
            animateTo(0);
        }
    }

    public void onLoadMoreComplete() {
        if (state == LOADING) {
            state = IDLE;
            animateTo(0);
        }
    }

    /** Whether the content can be pulled at all. */
    public void setScrollEnable(boolean scrollEnable) {
        this.scrollEnable = scrollEnable;
    }

    public boolean isScrollEnable() {
        return scrollEnable;
    }

    public boolean getScrollEnable() {
        return scrollEnable;
    }

    public void setPullUpEnable(boolean pullUpEnable) {
        this.pullUpEnable = pullUpEnable;
    }

    public boolean isPullUpEnable() {
        return pullUpEnable;
    }

    public boolean getPullUpEnable() {
        return pullUpEnable;
    }

    public void setPullDownEnable(boolean pullDownEnable) {
        this.pullDownEnable = pullDownEnable;
    }

    public boolean isPullDownEnable() {
        return pullDownEnable;
    }

    public boolean getPullDownEnable() {
        return pullDownEnable;
    }

    private View headerView() {
        return header == null ? null : header.getHeaderView();
    }

    /** The view shown under the content: the footer, or the bottom view once there is no more. */
    private View endView() {
        if (noMore) {
            return bottom == null ? null : bottom.getBottomView();
        }
        return footer == null ? null : footer.getFooterView();
    }

    /** The first child that is none of the header, footer and bottom views. */
    private View content() {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child != headerView() && (footer == null || child != footer.getFooterView())
                    && (bottom == null || child != bottom.getBottomView())) {
                return child;
            }
        }
        return null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec);
        int height = getDefaultSize(getSuggestedMinimumHeight(), heightMeasureSpec);
        setMeasuredDimension(width, height);
        View content = content();
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            int childHeight = child == content ? MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY)
                    : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
            child.measure(MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY), childHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int height = b - t;
        View content = content();
        // The header sits just above the top edge and the footer and bottom views just below the bottom edge, clipped
        // away until the offset moves them in.
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child == content) {
                child.layout(0, 0, width, height);
            } else if (child == headerView()) {
                child.layout(0, -child.getMeasuredHeight(), width, 0);
            } else {
                child.layout(0, height, width, height + child.getMeasuredHeight());
            }
        }
        applyOffset();
    }

    private void applyOffset() {
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).setTranslationY(offset);
        }
    }

    /** The height to pull a view out to start its work; 60dp while it has not been measured. */
    private float triggerHeight(View view) {
        int height = view == null ? 0 : view.getMeasuredHeight();
        return height > 0 ? height : 60 * getResources().getDisplayMetrics().density;
    }

    /** The view that scrolls the content: the content itself or the first scrolling view inside it. */
    private static View scrollTarget(View view) {
        if (view instanceof ScrollingView || view instanceof AbsListView || view instanceof ScrollView || view instanceof WebView) {
            return view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                View child = group.getChildAt(i);
                if (child.getVisibility() == VISIBLE) {
                    View target = scrollTarget(child);
                    if (target != null) {
                        return target;
                    }
                }
            }
        }
        return null;
    }

    /** Whether a drag by dy (down when positive) should move the content rather than scroll it. */
    private boolean canPull(float dy) {
        if (!isEnabled() || !scrollEnable || listener == null || state != IDLE) {
            return false;
        }
        View content = content();
        View target = content == null ? null : scrollTarget(content);
        if (dy > 0) {
            return pullDownEnable && header != null && (target == null || !target.canScrollVertically(-1));
        }
        return pullUpEnable && endView() != null && (target == null || !target.canScrollVertically(1));
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                return startDrag(ev);
        }
        return false;
    }

    private boolean startDrag(MotionEvent ev) {
        float dy = ev.getY() - downY;
        if (state == IDLE && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(ev.getX() - downX) && canPull(dy)) {
            if (animator != null) {
                animator.cancel();
            }
            state = DRAGGING;
            pullingDown = dy > 0;
            lastY = ev.getY();
            return true;
        }
        return false;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (state != DRAGGING && !startDrag(ev)) {
                    return true;
                }
                drag(ev.getY() - lastY);
                lastY = ev.getY();
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (state == DRAGGING) {
                    release();
                }
                return true;
        }
        return super.onTouchEvent(ev);
    }

    private void drag(float dy) {
        View view = pullingDown ? headerView() : endView();
        float trigger = triggerHeight(view);
        float max = trigger * 2.5f;
        offset += dy * DRAG_RATE;
        offset = pullingDown ? Math.max(0, Math.min(max, offset)) : Math.min(0, Math.max(-max, offset));
        applyOffset();
        if (pullingDown) {
            header.pullDown(offset / trigger);
        } else if (!noMore) {
            footer.pullUp(-offset / trigger);
        }
    }

    private void release() {
        if (pullingDown && offset >= triggerHeight(headerView())) {
            state = REFRESHING;
            animateTo(triggerHeight(headerView()));
            header.refreshing();
            showNoMore(false);
            listener.onRefresh();
        } else if (!pullingDown && !noMore && -offset >= triggerHeight(endView())) {
            state = LOADING;
            animateTo(-triggerHeight(endView()));
            footer.loading();
            listener.onLoadMore();
        } else {
            state = IDLE;
            animateTo(0);
        }
    }

    private void animateTo(float target) {
        if (animator != null) {
            animator.cancel();
        }
        animator = ValueAnimator.ofFloat(offset, target);
        animator.setDuration(250);
        animator.addUpdateListener(animation -> {
            offset = (float) animation.getAnimatedValue();
            applyOffset();
        });
        animator.start();
    }
}

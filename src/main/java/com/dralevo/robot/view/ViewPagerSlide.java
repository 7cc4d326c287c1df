package com.dralevo.robot.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

public class ViewPagerSlide extends ViewPager {

    private boolean isSlide = false;

    public ViewPagerSlide(Context context) {
        super(context);
    }

    public ViewPagerSlide(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    public void setSlide(boolean slide) {
        isSlide = slide;
    }

    /**
     * Default false: the pager never steals moves from its children, so they get the swipes until
     * setSlide(true); then it intercepts a swipe as ViewPager does, and taps still reach the children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // 在onInterceptTouchEvent中主动拦截事件传递

        return isSlide && super.onInterceptTouchEvent(event); // 仅在允许滑动时拦截触摸事件
    }
}

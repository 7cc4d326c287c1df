package com.dralevo.robot.ui;

import android.app.Activity;
import android.graphics.Color;
import android.support.annotation.StringRes;
import android.support.constraint.ConstraintLayout;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.widget.TitleBar;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Loading, empty and error pages over a container's content. Any state but SUCCESS hides the
 * container's children (except the kept ones, such as a title bar) and shows the state page in
 * their place; SUCCESS gives the children back the visibility they had. The container must take
 * more than one child (not a ScrollView).
 */
public class LoadPageHolder {

    public enum LoadState {LOADING, SUCCESS, EMPTY, ERROR}

    private final ViewGroup mContainer;
    private final List<View> mKeep = new ArrayList<>();
    /** Children hidden by this holder, with the visibility to restore. */
    private final Map<View, Integer> mHidden = new HashMap<>();
    private FrameLayout mPage;
    private ProgressBar mProgress;
    private TextView mText;
    private int mLoadBackground = Color.WHITE;
    private int mEmptyBackground = Color.WHITE;
    private int mErrorBackground = Color.WHITE;
    private String mEmptyText = "暂无内容";
    private String mErrorText;
    private LoadState mLoadState = LoadState.SUCCESS;

    public LoadPageHolder(ViewGroup container) {
        this(container, new View[0]);
    }

    /**
     * @param keep children of container that stay shown in every state
     */
    public LoadPageHolder(ViewGroup container, View[] keep) {
        mContainer = container;
        for (View view : keep) {
            if (view != null) {
                mKeep.add(view);
            }
        }
        mErrorText = container.getContext().getString(R.string.network_error);
    }

    /**
     * Covers the activity's whole layout below the title bar.
     */
    public LoadPageHolder(Activity activity, TitleBar titleBar) {
        this(layoutRoot(activity), new View[]{childHolding(layoutRoot(activity), titleBar)});
    }

    private static ViewGroup layoutRoot(Activity activity) {
        ViewGroup content = activity.findViewById(android.R.id.content);
        return (ViewGroup) content.getChildAt(0);
    }

    /** The direct child of container that is view or holds it, or null. */
    private static View childHolding(ViewGroup container, View view) {
        View current = view;
        while (current != null) {
            ViewParent parent = current.getParent();
            if (parent == container) {
                return current;
            }
            current = parent instanceof View ? (View) parent : null;
        }
        return null;
    }

    public LoadPageHolder setLoadViewBackground(int color) {
        mLoadBackground = color;
        refresh();
        return this;
    }

    public LoadPageHolder setEmptyViewBackground(int color) {
        mEmptyBackground = color;
        refresh();
        return this;
    }

    public LoadPageHolder setErrorViewBackground(int color) {
        mErrorBackground = color;
        refresh();
        return this;
    }

    public LoadPageHolder setEmptyViewText(@StringRes int textId) {
        mEmptyText = mContainer.getContext().getString(textId);
        refresh();
        return this;
    }

    public LoadPageHolder setErrorViewText(String text) {
        mErrorText = text;
        refresh();
        return this;
    }

    public LoadState getLoadState() {
        return mLoadState;
    }

    public void setLoadState(LoadState state) {
        mLoadState = state;
        if (state == LoadState.SUCCESS) {
            if (mPage != null) {
                mPage.setVisibility(View.GONE);
            }
            for (Map.Entry<View, Integer> entry : mHidden.entrySet()) {
                entry.getKey().setVisibility(entry.getValue());
            }
            mHidden.clear();
            return;
        }
        if (mPage == null) {
            createPage();
        }
        for (int i = 0; i < mContainer.getChildCount(); i++) {
            View child = mContainer.getChildAt(i);
            if (child != mPage && !mKeep.contains(child) && !mHidden.containsKey(child)) {
                mHidden.put(child, child.getVisibility());
                child.setVisibility(View.GONE);
            }
        }
        mPage.setVisibility(View.VISIBLE);
        refresh();
    }

    /** Shows the current state's progress or text and background on the page. */
    private void refresh() {
        if (mPage == null || mLoadState == LoadState.SUCCESS) {
            return;
        }
        boolean loading = mLoadState == LoadState.LOADING;
        mProgress.setVisibility(loading ? View.VISIBLE : View.GONE);
        mText.setVisibility(loading ? View.GONE : View.VISIBLE);
        mText.setText(mLoadState == LoadState.EMPTY ? mEmptyText : mErrorText);
        mPage.setBackgroundColor(loading ? mLoadBackground
                : mLoadState == LoadState.EMPTY ? mEmptyBackground : mErrorBackground);
    }

    private void createPage() {
        mPage = new FrameLayout(mContainer.getContext());
        // Taps on the page do not reach the hidden content.
        mPage.setClickable(true);
        mProgress = new ProgressBar(mContainer.getContext());
        mPage.addView(mProgress, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        mText = new TextView(mContainer.getContext());
        mText.setTextColor(0xFF999999);
        mText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        mText.setGravity(Gravity.CENTER);
        mPage.addView(mText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

        int match = ViewGroup.LayoutParams.MATCH_PARENT;
        if (mContainer instanceof LinearLayout) {
            // Placed after the kept views (a title bar comes first), so it fills the rest.
            mContainer.addView(mPage, new LinearLayout.LayoutParams(match, match));
            return;
        }
        if (mContainer instanceof ConstraintLayout) {
            ConstraintLayout.LayoutParams params = new ConstraintLayout.LayoutParams(0, 0);
            params.leftToLeft = ConstraintLayout.LayoutParams.PARENT_ID;
            params.rightToRight = ConstraintLayout.LayoutParams.PARENT_ID;
            params.topToTop = ConstraintLayout.LayoutParams.PARENT_ID;
            params.bottomToBottom = ConstraintLayout.LayoutParams.PARENT_ID;
            mContainer.addView(mPage, 0, params);
        } else {
            mContainer.addView(mPage, 0, new ViewGroup.LayoutParams(match, match));
        }
        // The page lies under the kept views (index 0) and starts its content below them.
        for (View keep : mKeep) {
            keep.addOnLayoutChangeListener((v, l, t, r, b, ol, ot, or, ob) -> padBelowKept());
        }
        padBelowKept();
    }

    private void padBelowKept() {
        int top = 0;
        for (View keep : mKeep) {
            if (keep.getVisibility() != View.GONE) {
                top = Math.max(top, keep.getBottom());
            }
        }
        if (mPage.getPaddingTop() != top) {
            mPage.setPadding(0, top, 0, 0);
        }
    }
}

/*
 * The pull-down header: a spinner that starts hidden, followed by a label. Its two callbacks
 * switch between two looks. pullDown hides the spinner and resets the label on every call, and
 * refreshing shows the spinner with the refreshing text. The header therefore stays in its
 * refreshing look until the next pull.
 */
package com.dralevo.robot.widget.refresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.IHeaderWrapper;
import com.dralevo.robot.R;

/**
 * Pull-down header: "下拉刷新" while pulled, a spinner and "正在刷新" while refreshing.
 */
public class SimpleRefreshView extends LinearLayout implements IHeaderWrapper {

    private final ProgressBar progressBar;
    private final TextView tvState;

    public SimpleRefreshView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleSmall);
        // Starting hidden matches the state pullDown sets, so the first pull looks like later
        // ones.
        progressBar.setVisibility(GONE);
        addView(progressBar);
        tvState = new TextView(context);
        tvState.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        tvState.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        tvState.setText("下拉刷新");
        addView(tvState);
    }

    @Override
    public View getHeaderView() {
        return this;
    }

    @Override
    public void pullDown(float fraction) {
        // The fraction is ignored; every pull step sets the same look, which also undoes a
        // previous refreshing state.
        progressBar.setVisibility(GONE);
        tvState.setText("下拉刷新");
    }

    @Override
    public void refreshing() {
        progressBar.setVisibility(VISIBLE);
        tvState.setText("正在刷新");
    }
}

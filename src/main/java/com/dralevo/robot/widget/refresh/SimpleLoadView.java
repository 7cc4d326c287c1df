/*
 * A centred row with a small spinner followed by a label, used as the pull-up footer. It returns
 * itself as the footer view, and its two callbacks are empty, so it looks the same at every stage
 * of loading.
 */
package com.dralevo.robot.widget.refresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dengzq.simplerefreshlayout.IFooterWrapper;
import com.dralevo.robot.R;

/**
 * Pull-up footer: a spinner and "正在加载".
 */
public class SimpleLoadView extends LinearLayout implements IFooterWrapper {

    public SimpleLoadView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        // The spinner is added first, so it sits left of the label; the label's 8 dp left padding
        // separates them.
        addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
        TextView tvState = new TextView(context);
        tvState.setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        tvState.setPadding((int) (8 * getResources().getDisplayMetrics().density), 0, 0, 0);
        tvState.setText("正在加载");
        addView(tvState);
    }

    @Override
    public View getFooterView() {
        return this;
    }

    /**
     * The fraction is ignored, so the footer does not change as it is pulled.
     */
    @Override
    public void pullUp(float fraction) {
    }

    @Override
    public void loading() {
    }
}

/*
 * A centred text view that serves as the refresh layout's end-of-list view. getBottomView returns
 * the view itself, so this instance is what gets shown.
 */
package com.dralevo.robot.widget.refresh;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.AppCompatTextView;
import android.view.Gravity;
import android.view.View;

import com.dengzq.simplerefreshlayout.IBottomWrapper;
import com.dralevo.robot.R;

/**
 * Shown at the end of the list once there is nothing more to load: "没有更多了".
 */
public class SimpleBottomView extends AppCompatTextView implements IBottomWrapper {

    public SimpleBottomView(Context context) {
        super(context);
        setGravity(Gravity.CENTER);
        // At least 60 dp tall, which is 120 px at density 2, however short the text is.
        setMinimumHeight((int) (60 * getResources().getDisplayMetrics().density));
        setTextColor(ContextCompat.getColor(context, R.color.text_secondary));
        setText("没有更多了");
    }

    @Override
    public View getBottomView() {
        return this;
    }
}

/*
 * Builds its two children in code: a SeekBar that takes all the remaining width and a TextView at
 * the end that shows the progress as a number. The composite is the inner SeekBar's only change
 * listener; it updates the label and then forwards each callback to the listener given through
 * setOnSeekBarChangeListener, since the SeekBar itself stays private.
 */
package com.dralevo.robot.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.robot.R;

/**
 * A SeekBar with its current value shown beside it.
 */
public class SeekBarIndicated extends LinearLayout {

    private final SeekBar seekBar;
    private final TextView tvValue;
    private SeekBar.OnSeekBarChangeListener listener;

    public SeekBarIndicated(Context context) {
        this(context, null);
    }

    public SeekBarIndicated(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        seekBar = new SeekBar(context);
        // Width 0 with weight 1 lets the bar take whatever width the label leaves.
        addView(seekBar, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
        tvValue = new TextView(context);
        tvValue.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        tvValue.setTextColor(ContextCompat.getColor(context, R.color.main_color));
        // At least two ems wide, so the bar does not shift as values grow from one digit to two.
        tvValue.setMinEms(2);
        tvValue.setGravity(Gravity.CENTER);
        addView(tvValue, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar bar, int progress, boolean fromUser) {
                // The label follows both user drags and progress set in code.
                tvValue.setText(String.valueOf(progress));
                if (listener != null) listener.onProgressChanged(bar, progress, fromUser);
            }

            @Override
            public void onStartTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStartTrackingTouch(bar);
            }

            @Override
            public void onStopTrackingTouch(SeekBar bar) {
                if (listener != null) listener.onStopTrackingTouch(bar);
            }
        });
        // Shows the starting progress before any change occurs.
        tvValue.setText(String.valueOf(seekBar.getProgress()));
    }

    public int getMax() {
        return seekBar.getMax();
    }

    public void setMax(int max) {
        seekBar.setMax(max);
    }

    public void setValue(int value) {
        seekBar.setProgress(value);
        // Reads the progress back instead of using value, since SeekBar keeps progress within
        // 0..max; 150 with a max of 100 shows 100.
        tvValue.setText(String.valueOf(seekBar.getProgress()));
    }

    public void setOnSeekBarChangeListener(SeekBar.OnSeekBarChangeListener listener) {
        // Only one listener is held; a new one replaces the old, and null stops forwarding.
        this.listener = listener;
    }
}

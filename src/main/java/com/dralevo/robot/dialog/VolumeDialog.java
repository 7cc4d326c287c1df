/*
 * Builds a title-less white panel in code, padded 24dp, holding a label and a seek bar whose
 * starting value comes from the robot info stored in SPEngine. The label follows every progress
 * change, while mCallBack hears only the value left when the finger lifts. Nothing here writes the
 * stored volume back.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dralevo.robot.util.SPEngine;

/**
 * Sets the robot's volume with a seek bar (0 to 40, as on the player screen). The value goes to
 * the callback when a drag ends, so one drag makes one change.
 */
public class VolumeDialog extends Dialog {
    private static final int MAX_VOLUME = 40;

    private final VolumeCallBack mCallBack;

    public VolumeDialog(@NonNull Context context, VolumeCallBack callBack) {
        super(context);
        mCallBack = callBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Needs to run before setContentView at the end, since window features can no longer be
        // requested once content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        // 24dp in pixels, e.g. density 2.0 gives 48.
        int padding = (int) (24 * getContext().getResources().getDisplayMetrics().density);
        LinearLayout root = new LinearLayout(getContext());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(padding, padding, padding, padding);

        final TextView tvVolume = new TextView(getContext());
        tvVolume.setTextColor(Color.BLACK);
        tvVolume.setTextSize(16);
        root.addView(tvVolume);

        SeekBar seekBar = new SeekBar(getContext());
        seekBar.setMax(MAX_VOLUME);
        // SeekBar clamps a stored value outside 0..40 into that range.
        seekBar.setProgress(SPEngine.getSPEngine().getRobotInfo().getVolumeSize());
        // Set by hand because the listener is attached only below, so this first setProgress does
        // not reach it.
        tvVolume.setText("音量 " + seekBar.getProgress());
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                tvVolume.setText("音量 " + progress);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // A null callback is allowed; dragging then only moves the label.
                if (mCallBack != null) {
                    mCallBack.onChange(seekBar.getProgress());
                }
            }
        });
        root.addView(seekBar, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.WRAP_CONTENT));
        setContentView(root);
    }
}

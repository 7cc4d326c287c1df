/*
 * Bottom-anchored dialog in which the user picks an hour and a minute on two wheel pickers, both
 * defaulting to the current time split by TimeUtils.cutDate. The chosen values are kept as strings
 * in hour and min and updated by each wheel's listener. Tapping the confirm view delivers both
 * together through SureOnCallBack.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.TimeUtils;
import com.dralevo.robot.view.wheel.WheelPicker;

import java.util.Date;

public class TimeChooseDialog extends Dialog {
    private WheelPicker wheel_select_hour;
    private WheelPicker end_select_min;
    private Context mContext;
    private SureOnCallBack mOnSureOnCallBack;
    /**
     * Hold the last picked values as text; they start as the current hour and minute, so
     * confirming without scrolling returns the present time.
     */
    private String hour;
    private String min;

    protected TimeChooseDialog(@NonNull Context context, SureOnCallBack sureOnCallBack) {
        super(context, R.style.translucentDialog);
        mContext = context;
        mOnSureOnCallBack = sureOnCallBack;

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.getWindow().setGravity(Gravity.BOTTOM);
        setContentView(R.layout.dialog_time_select_view);
        TextView iKnow = findViewById(R.id.iKnowView);

        findViewById(R.id.ivClose).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        //设置各项时间
        Date mDate = new Date(System.currentTimeMillis());
        Integer[] currentDate = TimeUtils.cutDate(mDate);


        wheel_select_hour = findViewById(R.id.wheel_select_hour);
        wheel_select_hour.setData(TimeUtils.getHourData());
        L.d("Main", "hour--" + currentDate[6]);
        // The same array element serves as the default string and as the wheel position, so the
        // two agree only while the item at that position in getHourData holds that number.
        hour = String.valueOf(currentDate[6]);//设置默认值
        wheel_select_hour.setSelectedItemPosition(currentDate[6]);
        wheel_select_hour.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {
                // A null item leaves the previous value in place instead of storing the text
                // "null".
                if (null != data) {
                    hour = String.valueOf(data);
                }
            }
        });
        wheel_select_hour.setCyclic(false);


        end_select_min = findViewById(R.id.end_select_min);
        end_select_min.setData(TimeUtils.getMinData());
        end_select_min.setSelectedItemPosition(currentDate[7]);
        L.d("Main", "min--" + currentDate[7]);
        min = String.valueOf(currentDate[7]);//设置默认值
        end_select_min.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object data, int position) {

                if (null != data) {
                    min = String.valueOf(data);
                }
            }
        });
        end_select_min.setCyclic(false);


        iKnow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no callback the confirm tap does nothing and the dialog stays open; dismiss
                // only follows a delivered result.
                if (null != mOnSureOnCallBack) {
                    mOnSureOnCallBack.onClick(hour, min);
                    dismiss();
                }
            }
        });

    }

    /**
     * Receives the chosen hour and minute as the strings taken from the wheel items.
     */
    public interface SureOnCallBack {
        public void onClick(String hour, String min);
    }

}

/*
 * Binds each clock to a row with a zero-padded time, its ringing title followed by a summary of
 * its repeat days, and a switch showing whether it is open. Turning the switch sends the new state
 * to the server through the repository, and the result updates the item or rebinds the rows.
 */
package com.dralevo.robot.ui.habits.adapter;

import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.entity.ClockListEntity;
import com.dralevo.robot.net.repository.RobotClockRepository;
import com.dralevo.robot.util.ToastUtil;
import com.dralevo.robot.widget.SwitchButton;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 习惯绑定  主adapter
 */

public class HabitsListAdapter extends BaseRvAdapter<ClockListEntity.ClockBean, BaseViewHolder> {

    public HabitsListAdapter(@Nullable List<ClockListEntity.ClockBean> data) {
        super(R.layout.item_habits_view, data);
    }

    @Override
    public void convert(BaseViewHolder helper, ClockListEntity.ClockBean item) {
        TextView tvTime = helper.getView(R.id.tv_time);
        // These defaults apply when a field is null or empty, so a missing hour shows as a single
        // "0". For example, hour null and minute "5" display as "0:05".
        String hour = "0";
        String minute = "0";
        if (!TextUtils.isEmpty(item.hour)) {
            // Only one-character values are padded, so "7" becomes "07", while longer strings are
            // shown as they come.
            if (item.hour.length() == 1) {
                hour = "0" + item.hour;
            } else {
                hour = item.hour;
            }
        }
        if (!TextUtils.isEmpty(item.minute)) {
            if (item.minute.length() == 1) {
                minute = "0" + item.minute;
            } else {
                minute = item.minute;
            }
        }
        tvTime.setText(String.format("%s:%s", hour, minute));
        TextView tvContext = helper.getView(R.id.tv_context);

        StringBuilder sb = new StringBuilder();
        List<String> list = new ArrayList<>();
        // loop_day is read one character at a time, with digits 0 to 6 mapped to the Sunday to
        // Saturday labels and any other character skipped. Labels follow the string's order, and
        // every label except Saturday's carries a trailing space.
        if (!TextUtils.isEmpty(item.loop_day)) {
            char[] tempChar = item.loop_day.toCharArray();
            for (int i = 0; i < tempChar.length; i++) {
                if (String.valueOf(tempChar[i]).equals("0")) {
                    sb.append("周日 ");
                    list.add("0");
                } else if (String.valueOf(tempChar[i]).equals("1")) {
                    sb.append("周一 ");
                    list.add("1");
                } else if (String.valueOf(tempChar[i]).equals("2")) {
                    sb.append("周二 ");
                    list.add("2");
                } else if (String.valueOf(tempChar[i]).equals("3")) {
                    sb.append("周三 ");
                    list.add("3");
                } else if (String.valueOf(tempChar[i]).equals("4")) {
                    sb.append("周四 ");
                    list.add("4");
                } else if (String.valueOf(tempChar[i]).equals("5")) {
                    sb.append("周五 ");
                    list.add("5");
                } else if (String.valueOf(tempChar[i]).equals("6")) {
                    list.add("6");
                    sb.append("周六");
                }
            }
        }

        String result = "";
        // Seven recognised digits, such as "0123456", collapse to the every-day label.
        if (list.size() == 7) {
            result = "每天";
        } else {
            // Exactly five days with neither Sunday nor Saturday, such as "12345", become the
            // workday label. Anything else shows the joined labels, so "135" gives Monday,
            // Wednesday and Friday, and an empty loop_day shows nothing after the title.
            if (list.size() == 5 && !list.contains("0") && !list.contains("6")) {
                result = "工作日";
            } else {
                result = sb.toString();
            }
        }

        // Two spaces separate the ringing title from the day summary.
        tvContext.setText(String.format("%s  %s", item.ringing_title, result));

        SwitchButton sb_show = helper.getView(R.id.sb_show);
        if (item.isOpen()) {
            sb_show.setToggleOn();
        } else {
            sb_show.setToggleOff();
        }

        // The listener is set again on every bind, so it sends the user_clock_id of the row now
        // shown. On is sent as "1" and off as "0". The request runs on the io scheduler and the
        // toast is shown on the main thread. The item keeps the state the server took; a failure
        // binds the rows again, which puts the switch back.
        sb_show.setOnToggleChanged(on -> {
            String status = "0";
            if (on) {
                status = "1";
            }

            RobotClockRepository.requestSwitchClock(status, item.user_clock_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread()).subscribe(entity -> {
                if (entity.isSuccess()) {
                    item.is_open = on ? "1" : "0";
                    ToastUtil.showToast("操作成功");
                } else {
                    ToastUtil.showToast(entity.msg);
                    notifyDataSetChanged();
                }
            }, throwable -> {
                ToastUtil.showToast(R.string.network_error);
                notifyDataSetChanged();
            });
        });
    }
}

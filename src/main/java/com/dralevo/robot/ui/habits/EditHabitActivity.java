/*
 * Creates or edits a clock entry, taking hour and minute from two cyclic wheels, weekdays from a
 * horizontal row of seven toggles, and a ring chosen in SelectContentActivity. The "intent_type"
 * extra picks add or edit; in edit mode the ClockBean under "common_key" pre-fills the ring, time
 * and selected days. Confirming sends hour, minute, a comma-joined day list, ring id and clock id
 * to RobotClockRepository.requestEditClock, and deleting calls deleteClock; both run on the io
 * scheduler, report back on the main thread and finish on success. dataList and newDateList move
 * together: each toggle flips a cell's isClick flag and adds or removes its index string.
 */
package com.dralevo.robot.ui.habits;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.ClockListEntity;
import com.dralevo.robot.entity.ClockRingListEntity;
import com.dralevo.robot.entity.DateEntity;
import com.dralevo.robot.net.repository.RobotClockRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.habits.adapter.DataShowAdapter;
import com.dralevo.robot.util.TimeUtils;
import com.dralevo.robot.view.wheel.WheelPicker;
import com.dralevo.robot.widget.TitleBar;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public class EditHabitActivity extends BaseActivity implements View.OnClickListener {

    private TextView tv_content;
    private TextView tv_delete;
    private TextView tv_sure;
    private TitleBar title_bar;
    private WheelPicker wheel_select_hour;
    private WheelPicker end_select_min;
    private WheelPicker specWheelPicker;
    private TextView tv_select_content;
    /**
     * Seven day cells, index 0 for 日 through 6 for 六; a cell's index is the day value sent to the
     * server.
     */
    List<DateEntity> dataList;
    // Adapter数据展示
    private DataShowAdapter mDataShowAdapter;
    // 星期展示列表
    private RecyclerView dataRv;
    // 已选中的星期
    List<String> newDateList;

    private String intentType;
    /**
     * Ring id for the clock; the sure button refuses to save while it is empty.
     */
    private String currentRingId;
    /**
     * Clock being edited; null in add mode.
     */
    private ClockListEntity.ClockBean clockBean;

    /**
     * Current wheel values as strings; edit mode overwrites them from the ClockBean, initData uses
     * them to preselect the wheels, and the wheel listeners update them.
     */
    private String hour = "0";
    private String min = "0";

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_edit_habit;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        wheel_select_hour = $(R.id.wheel_select_hour);
        end_select_min = $(R.id.end_select_min);
        dataRv = $(R.id.dataRv);
        title_bar = $(R.id.title_bar);
        tv_content = $(R.id.tv_content);
        specWheelPicker = $(R.id.specWheelPicker);
        tv_select_content = $(R.id.tv_select_content);
        tv_delete = $(R.id.tv_delete);
        tv_sure = $(R.id.tv_sure);

        newDateList = new ArrayList<>();

        // 星期几选择数据展示及更新
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false);
        dataRv.setLayoutManager(manager);
        initDateData();
        mDataShowAdapter = new DataShowAdapter(this, dataList);
        dataRv.setAdapter(mDataShowAdapter);
        dataRv.setVisibility(View.VISIBLE);

        intentType = getIntent().getStringExtra("intent_type");
        //修改
        if ("edit".equals(intentType)) {
            // The delete button appears only when the list screen was opened in LIST_HABIT_MANY
            // mode.
            if (getIntent().getStringExtra("common_id").equals("LIST_HABIT_MANY")) {
                tv_delete.setVisibility(View.VISIBLE);
            } else {
                tv_delete.setVisibility(View.GONE);
            }
            tv_sure.setVisibility(View.VISIBLE);
            clockBean = (ClockListEntity.ClockBean) getIntent().getSerializableExtra("common_key");
            if (null != clockBean) {
                currentRingId = clockBean.ringing_id;
                hour = clockBean.hour;
                // One-digit values are zero-padded, so "7" becomes "07", before initData looks
                // them up by indexOf in the wheel data.
                if (hour.length() == 1) hour = "0" + hour;
                min = clockBean.minute;
                if (min.length() == 1) min = "0" + min;
                tv_select_content.setText(clockBean.ringing_title);

                //数据回显
                if (!TextUtils.isEmpty(clockBean.loop_day)) {
                    // A loop_day of "1,3" adds "1" and "3" to newDateList and marks 一 and 三; each
                    // part must parse to an index from 0 to 6.
                    String[] split = clockBean.loop_day.split(",");
                    for (int i = 0; i < split.length; i++) {
                        newDateList.add(split[i]);
                        dataList.get(Integer.parseInt(split[i])).isClick = true;
                        mDataShowAdapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            tv_delete.setVisibility(View.GONE);
            tv_sure.setVisibility(View.VISIBLE);
        }


    }

    @Override
    protected void initData() {
        specWheelPicker.setData(TimeUtils.getSymbol());
        wheel_select_hour.setData(TimeUtils.getHourData());
        TimeUtils.cutDate(new Date(System.currentTimeMillis()));
        if(!TextUtils.isEmpty(hour)){
            // The stored hour string is matched against the wheel's entries to find the row to
            // select.
            wheel_select_hour.setSelectedItemPosition(TimeUtils.getHourData().indexOf(hour));
        }
        wheel_select_hour.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object item, int position) {
                if (item != null) {
                    hour = String.valueOf(item);
                }
            }
        });
        // Cyclic wheels wrap, so scrolling past the last hour returns to the first.
        wheel_select_hour.setCyclic(true);

        end_select_min.setData(TimeUtils.getMinData());
        if(!TextUtils.isEmpty(min)){
            end_select_min.setSelectedItemPosition(TimeUtils.getMinData().indexOf(min));
        }
        end_select_min.setCyclic(true);
        end_select_min.setOnItemSelectedListener(new WheelPicker.OnItemSelectedListener() {
            @Override
            public void onItemSelected(WheelPicker picker, Object item, int position) {
                if (item != null) {
                    min = String.valueOf(item);
                }
            }
        });
    }

    @Override
    protected void bindEvent() {
        tv_content.setOnClickListener(this);
        tv_sure.setOnClickListener(this);
        tv_delete.setOnClickListener(this);
        mDataShowAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // Tapping flips the cell; the string form of position is what the server receives.
                if (dataList.get(position).isClick) {
                    dataList.get(position).isClick = false;
                    // remove(Object) drops the matching string rather than an element at an index,
                    // so position 2 removes "2" wherever it sits in the list.
                    newDateList.remove(String.valueOf(position));
                } else {
                    dataList.get(position).isClick = true;
                    newDateList.add(String.valueOf(position));
                }
                mDataShowAdapter.notifyDataSetChanged();
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_content:
                Intent intent = new Intent();
                intent.setClass(this, SelectContentActivity.class);
                intent.putExtra("intent_type", intentType);
                if ("edit".equals(intentType)) {
                    intent.putExtra("common_key", currentRingId);
                }
                startActivityForResult(intent, 10);
                break;
            case R.id.tv_delete:// 删除
                // BUTTON_POSITIVE is the 确定 choice; any other button only closes the dialog, and
                // the callback returns Unit.INSTANCE for its Kotlin function type.
                DialogFactory.showChooseDialog(this, "", "确定要删除吗?", "取消", "确定", integer -> {
                    if (integer == DialogInterface.BUTTON_POSITIVE) {
                        //确定
                        RobotClockRepository.deleteClock(clockBean.user_clock_id)
                                .subscribeOn(Schedulers.io())
                                .observeOn(AndroidSchedulers.mainThread())
                                .subscribe(baseEntity -> {
                                    if (baseEntity.isSuccess()) {
                                        showToast("删除成功");
                                        finish();
                                    } else {
                                        showToast(baseEntity.msg);
                                    }
                                }, throwable -> {
                                    showNetErrorToast();
                                });
                    }
                    return Unit.INSTANCE;
                });

                break;
            case R.id.tv_sure://确定
                // A ring must be chosen before any request is sent.
                if (TextUtils.isEmpty(currentRingId)) {
                    showToast("请先选择提醒内容");
                    return;
                }
                StringBuilder sb = new StringBuilder();
                String loopValue = "";
                // newDateList ["1","3"] builds "1,3,", and the substring drops the trailing comma
                // to give "1,3"; with no days selected, "" is sent.
                if (null != newDateList && newDateList.size() > 0) {
                    for (String weekDay : newDateList) {
                        sb.append(weekDay);
                        sb.append(",");
                    }
                    loopValue = sb.substring(0, sb.length() - 1);
                }
                // Add mode has no ClockBean, so an empty id is sent, and one request serves both
                // create and update.
                String id = clockBean == null ? "" : clockBean.user_clock_id;
                RobotClockRepository.requestEditClock(hour, min, loopValue, currentRingId, id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(baseEntity -> {
                            if (baseEntity.isSuccess()) {
                                showToast("修改成功");
                                finish();
                            } else {
                                showToast(baseEntity.msg);
                            }
                        }, throwable -> {
                            showNetErrorToast();
                        });
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a RESULT_OK reply to request 10 is read; the RingBean under "common_key" replaces
        // the ring id and the shown title.
        if (resultCode == Activity.RESULT_OK && requestCode == 10) {
            ClockRingListEntity.RingBean serializableExtra = (ClockRingListEntity.RingBean) data.getSerializableExtra("common_key");
            currentRingId = serializableExtra.ringing_id;
            tv_select_content.setText(serializableExtra.ringing_title);
        }
    }

    private void initDateData() {
        // Order fixes the indexes: Sunday first at 0, Saturday last at 6.
        dataList = new ArrayList<>();
        dataList.add(new DateEntity("日", false));
        dataList.add(new DateEntity("一", false));
        dataList.add(new DateEntity("二", false));
        dataList.add(new DateEntity("三", false));
        dataList.add(new DateEntity("四", false));
        dataList.add(new DateEntity("五", false));
        dataList.add(new DateEntity("六", false));
    }
}

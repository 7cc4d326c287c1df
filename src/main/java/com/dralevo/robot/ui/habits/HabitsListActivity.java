/*
 * Shows the user's clocks in a vertical list and opens EditHabitActivity to add or change them.
 * The list is fetched again from RobotClockRepository.requestClockList on every onResume, so
 * changes made in the edit screen show on return, and LoadPageHolder shows the loading, error,
 * empty or success page. The "common_key" extra sets the mode: only LIST_HABIT_MANY gets the add
 * button and long-press delete, and the mode is forwarded to the edit screen as "common_id".
 * mDataList is shared with the adapter, so it is changed in place and then followed by
 * notifyDataSetChanged.
 */
package com.dralevo.robot.ui.habits;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.constraint.ConstraintLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.ClockListEntity;
import com.dralevo.robot.net.repository.RobotClockRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.dralevo.robot.ui.habits.adapter.HabitsListAdapter;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.widget.TitleBar;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;
import com.zh.adapterhelperlibrary.callback.OnItemLongClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;

import org.jetbrains.annotations.Nullable;

public class HabitsListActivity extends BaseActivity {

    private RecyclerView mRecyclerView;
    private TitleBar title_bar;
    private List<ClockListEntity.ClockBean> mDataList;
    private HabitsListAdapter mHabitsListAdapter;
    private LoadPageHolder mLoadPageHolder;
    /**
     * Mode read from "common_key"; null or any other value gives a list whose rows can only be
     * tapped to edit.
     */
    private String funtionType;
    private ConstraintLayout rootView;

    @Override
    protected int getLayoutResId() {
        return R.layout.activity_habits;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        mRecyclerView = $(R.id.mRecyclerView);
        title_bar = $(R.id.title_bar);
        rootView = $(R.id.cl);
        funtionType = getIntent().getStringExtra("common_key");
        LinearLayoutManager manager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);

        mLoadPageHolder = new LoadPageHolder(this, title_bar);
    }

    @Override
    protected void initData() {
        mDataList = new ArrayList<>();
        mHabitsListAdapter = new HabitsListAdapter(mDataList);
        mRecyclerView.setAdapter(mHabitsListAdapter);
        // The cl layout is hidden while the stored robot info reports the device online and shown
        // otherwise.
        if (SPEngine.INSTANCE.getRobotInfo().getDeviceOnline()) {
            rootView.setVisibility(View.GONE);
        } else {
            rootView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetching here rather than once in initData refreshes the list each time the screen comes
        // back to the front.
        getDateList();
    }

    @Override
    protected void bindEvent() {
        if ("LIST_HABIT_MANY".equals(funtionType)) {
            title_bar.setRightImageAndClick(0, "添加", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Add mode passes no ClockBean, so the edit screen starts with default time
                    // and no ring.
                    startActivity(new Intent(HabitsListActivity.this, EditHabitActivity.class).putExtra("intent_type", "add").putExtra("common_id", funtionType));
                }
            });
        }
        mHabitsListAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // The tapped ClockBean is passed whole as a Serializable, and EditHabitActivity
                // reads it back from "common_key" in edit mode.
                startActivity(new Intent(HabitsListActivity.this, EditHabitActivity.class).putExtra("common_key", (Serializable) mDataList.get(position)).putExtra("intent_type", "edit").putExtra("common_id", funtionType));
            }
        });


        if ("LIST_HABIT_MANY".equals(funtionType)) {
            mHabitsListAdapter.setOnItemLongClickListener(new OnItemLongClickListener() {
                @SuppressLint("CheckResult")
                @Override
                public void longClick(View view, int position) {
                    DialogFactory.showChooseDialog(HabitsListActivity.this, "", "确定要删除吗?", "取消", "确定", integer -> {
                        if (integer == DialogInterface.BUTTON_POSITIVE) {
                            // The clock id is read from the row at position when the user
                            // confirms.
                            RobotClockRepository.deleteClock(mDataList.get(position).user_clock_id)
                                    .subscribeOn(Schedulers.io())
                                    .observeOn(AndroidSchedulers.mainThread())
                                    .subscribe(baseEntity -> {
                                        if (baseEntity.isSuccess()) {
                                            showToast("删除成功");
                                            // Removes by object, which drops the first element
                                            // equal to the row at position.
                                            mDataList.remove(mDataList.get(position));
                                            mHabitsListAdapter.notifyDataSetChanged();
                                            // Deleting the last row switches to the empty page.
                                            if (mDataList == null || mDataList.size() == 0) {
                                                mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
                                            }
                                        } else {
                                            showToast(baseEntity.msg);
                                        }
                                    }, throwable -> {
                                        showNetErrorToast();
                                    });
                        }
                        return Unit.INSTANCE;
                    });
                }
            });
        }


    }


    private void getDateList() {
        // Cleared before the request, so a failed refresh shows no rows rather than stale ones,
        // and success appends to an empty list.
        mDataList.clear();
        mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING);
        RobotClockRepository.requestClockList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(baseEntity -> {
                    if (baseEntity.isSuccess()) {
                        return baseEntity.res_data;
                    } else {
                        mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR);
                        showToast(baseEntity.msg);
                        return null;
                    }
                }).subscribe(clockListEntity -> {
            // SUCCESS is set first and then replaced by EMPTY when clock_list is null or empty.
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);
            List<ClockListEntity.ClockBean> clock_list = clockListEntity.clock_list;
            if (clock_list == null || clock_list.size() == 0) {
                mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
            } else {
                mDataList.addAll(clock_list);
                mHabitsListAdapter.notifyDataSetChanged();
            }
        }, throwable -> {
            // A request error only shows a toast; this handler does not change the load state.
            showNetErrorToast();
        });
    }
}

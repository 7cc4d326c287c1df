/*
 * Shows a vertical list of repeat options read from the custom_value string array, with any titles
 * passed in the launching intent's "repeat_value" extra already ticked. Tapping a row flips its
 * tick, and the title bar's confirm action sends back the ticked titles under the same extra, with
 * result code 20, then closes. initView must run before initData, because initData uses the title
 * bar and recycler view that initView looks up. initData must run before bindEvent, because
 * bindEvent attaches the click listener to the adapter that initData creates.
 */
package com.dralevo.robot.ui.habits;

import android.content.Intent;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.dralevo.robot.BaseActivity;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.RepeatEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.habits.adapter.SelectRepeatAdapter;
import com.dralevo.robot.widget.TitleBar;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.jetbrains.annotations.Nullable;

/**
 * 选择重复闹钟页面
 */

public class SelectRepeatActivity extends BaseActivity {

    /**
     * The same list object is handed to the adapter, so the ticks flipped in the click handler are
     * the ones the confirm action reads back through getDataList.
     */
    private List<RepeatEntity> mList;
    private SelectRepeatAdapter mSelectRepeatAdapter;
    private RecyclerView mRecyclerView;
    private TitleBar titleBar;

    @Override
    protected int getLayoutResId() {
        return R.layout.layout_recyclerview;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        mRecyclerView = $(R.id.rv_main_view);
        titleBar = $(R.id.titleBar);
        LinearLayoutManager manager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        mRecyclerView.setLayoutManager(manager);
    }

    @Override
    protected void initData() {
        titleBar.setTitleText(getString(R.string.habits_repeat));
        mList = new ArrayList<>();
        // The list is filled before the adapter is built, so the first layout already shows the
        // ticked rows.
        setValue();
        mSelectRepeatAdapter = new SelectRepeatAdapter(mList);
        mRecyclerView.setAdapter(mSelectRepeatAdapter);
        titleBar.setRightImageAndClick(0, getString(R.string.sure), new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Titles are collected in resource order, not in tap order, and nothing ticked
                // sends back an empty list rather than no extra.
                Intent intent = new Intent();
                List<String> list = new ArrayList<>();
                List<RepeatEntity> data = mSelectRepeatAdapter.getDataList();
                for (RepeatEntity repeatEntity : data) {
                    if (repeatEntity.state) {
                        list.add(repeatEntity.repeat_title);
                    }
                }
                intent.putStringArrayListExtra("repeat_value", (ArrayList<String>) list);
                // Callers have to match result code 20, because RESULT_OK is never set here.
                setResult(20, intent);
                finish();
            }
        });
    }

    @Override
    protected void bindEvent() {
        mSelectRepeatAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // The entity is read from the row's tag, which SelectRepeatAdapter.convert sets on
                // every bind, rather than looked up by position.
                RepeatEntity repeatEntity = (RepeatEntity) view.getTag();
                if (repeatEntity.state) {
                    repeatEntity.state = false;
                } else {
                    repeatEntity.state = true;
                }
                // The whole list is rebound so that the tapped row's check mark shows or hides.
                mSelectRepeatAdapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Builds one entity per resource string and ticks it when that string equals any entry of the
     * incoming extra. With no extra, as on a first visit, every row starts unticked, and incoming
     * titles that are not in the resource are dropped. For example, resource [A, B, C] with extra
     * [B] ticks only B.
     */
    private void setValue() {
        List<String> allList = Arrays.asList(getResources().getStringArray(R.array.custom_value));

        List<String> oldValue = getIntent().getStringArrayListExtra("repeat_value");

        for (String str : allList) {
            RepeatEntity repeatEntity = new RepeatEntity();
            repeatEntity.repeat_title = str;
            if (oldValue != null) {
                for (String repeat : oldValue) {
                    if (str.equals(repeat)) {
                        repeatEntity.state = true;
                    }
                }
            }
            mList.add(repeatEntity);
        }

    }
}

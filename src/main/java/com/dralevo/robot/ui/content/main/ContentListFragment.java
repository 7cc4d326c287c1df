/*
 * Holds one channel's content page inside ContentFragment's pager and loads it only when the page
 * becomes visible to the user. It reads the channel id from its arguments and fetches that
 * channel's themes through CourseRepository. Each theme becomes a head row followed by its series
 * rows in one flat list for ContentListAdapter. The divider flag is set on every row except the
 * last. LoadPageHolder shows the empty state when no themes come back and the success state
 * otherwise.
 */
package com.dralevo.robot.ui.content.main;

import android.annotation.SuppressLint;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.robot.BaseFragment;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.ContentListEntity;
import com.dralevo.robot.entity.ThemeAndSeriesEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.dralevo.robot.util.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class ContentListFragment extends BaseFragment {
    private RecyclerView mContentListRecyclerView;
    private ContentListAdapter mContentListAdapter;
    private List<ContentListEntity> mContentListEntity;
    private LoadPageHolder mLoadPageHolder;

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        // No presenter: the data is fetched directly from CourseRepository in setUserVisibleHint.
        return null;
    }

    @Override
    protected void initView() {
        View view = getView();
        mContentListRecyclerView = view.findViewById(R.id.mContentListRecyclerView);
        mContentListEntity = new ArrayList<>();
        // Wraps the page root so the empty and success states can be shown over it.
        mLoadPageHolder = new LoadPageHolder((ViewGroup) view);

    }

    @Override
    protected void bindEvent() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_content_list;
    }

    /**
     * 懒加载
     */
    @SuppressLint("CheckResult")
    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Runs again on every switch to visible, so each visit reloads and rebuilds the list.
        if (isVisibleToUser) {
            Log.i("isVisibleToUser","1");
            // Set by ContentFragment when it creates the page; an empty or missing id skips
            // loading.
            String channel_id = getArguments().getString("channel_id");
            if (TextUtils.isEmpty(channel_id))
                return;
            // The request runs on the io scheduler; map is placed after observeOn, so the toast in
            // map runs on the main thread.
            CourseRepository.getInstance()
                    .getChannelContentList(channel_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .map(entityBaseEntity -> {
                        // On success the payload is passed on. Otherwise the message is shown and
                        // null is returned, which RxJava 2 turns into an error that reaches the
                        // logging handler below.
                        if (entityBaseEntity.isSuccess())
                            return entityBaseEntity.res_data;
                        else
                            showToast(entityBaseEntity.msg);
                        return null;
                    })
                    .subscribe(new Consumer<ThemeAndSeriesEntity>() {
                        @Override
                        public void accept(ThemeAndSeriesEntity entity) throws Exception {
                            // A null or empty theme list shows the empty state and leaves the
                            // existing rows untouched.
                            if (entity.theme_list == null || entity.theme_list.size() <= 0) {
                                mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
                                return;
                            }
                            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);
                            // Cleared first so a reload replaces the rows instead of appending to
                            // them.
                            mContentListEntity.clear();
                            for (ThemeAndSeriesEntity.ThemeListBean themeListBean : entity.theme_list) {
                                // Each theme contributes one head row, followed by the rows for
                                // its series.
                                mContentListEntity.add(new ContentListEntity(ContentListEntity.ITEM_TYPE_HEAD, themeListBean.theme_id, themeListBean.theme_name));
                                for (ThemeAndSeriesEntity.SeriesListBean seriesListBean : themeListBean.series_list) {
                                    ContentListEntity seriesRow = new ContentListEntity(ContentListEntity.ITEM_TYPE_INFO, seriesListBean.img_url, seriesListBean.series_id, seriesListBean.series_title, seriesListBean.series_abstract, seriesListBean.course_count, seriesListBean.playing_count);
                                    // A series row equal to one already in the list, by
                                    // ContentListEntity's equals, is skipped.
                                    if (mContentListEntity.contains(seriesRow))
                                        continue;
                                    mContentListEntity.add(seriesRow);
                                }
                            }
                            LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
                            mContentListRecyclerView.setLayoutManager(linearLayoutManager);
                            // The adapter holds this same list, so the divider flags set just
                            // after are seen when rows bind.
                            mContentListAdapter = new ContentListAdapter(getActivity(), mContentListEntity);
                            // Every row except the last gets a divider; with three rows the flags
                            // are true, true, false.
                            for (int i = 0; i < mContentListEntity.size(); i++) {
                                mContentListEntity.get(i).isShowDivider = (i != mContentListEntity.size() - 1);
                            }

                            mContentListRecyclerView.setAdapter(mContentListAdapter);
                        }
                    }, error -> L.d("error == " + error.getMessage()));
        }
    }
}

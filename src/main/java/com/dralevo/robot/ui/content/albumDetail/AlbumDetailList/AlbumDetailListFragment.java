/*
 * Lists the courses of one series in pages of 20, with pull-to-refresh and load-more, and plays a
 * course's audio preview when a row is tapped. initView builds the refresh layout and a
 * VoiceSearchAdapter backed by mCourseBeanList. initData reads series_id and loads page 1, and
 * bindEvent's listener reloads page 1 on refresh and appends the next page on load-more. Every
 * request runs on the IO scheduler and is observed on the main thread, so all list and view
 * changes happen there.
 */
package com.dralevo.robot.ui.content.albumDetail.AlbumDetailList;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.robot.BaseFragment;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.dralevo.robot.ui.content.search.VoiceSearchAdapter;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.dralevo.robot.widget.refresh.SimpleBottomView;
import com.dralevo.robot.widget.refresh.SimpleLoadView;
import com.dralevo.robot.widget.refresh.SimpleRefreshView;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class AlbumDetailListFragment extends BaseFragment {
    private RecyclerView mRecyclerView;
    private VoiceSearchAdapter mVoiceSearchAdapter;
    private SimpleRefreshLayout mSimpleRefreshLayout;
    private List<CoursesEntity.CoursesBean> mCourseBeanList;
    /**
     * Set from the "series_id" argument in initData and reused by every refresh and load-more
     * request.
     */
    private String seriesId;
    /**
     * 1-based index of the last page loaded or being loaded (a refresh sets it back to 1 when its
     * page has come). Every request uses a fixed page size of 20.
     */
    private int pageCount = 1;
    private LoadPageHolder mLoadPageHolder;
    /**
     * Static, so it is shared by all instances: it becomes true after a tap starts a preview and
     * false after a tap stops one or the fragment is destroyed.
     */
    public static boolean voiceSing = false;

    @Override
    protected void initView() {
        mSimpleRefreshLayout = getView().findViewById(R.id.mSimpleRefreshLayout);
        mRecyclerView = getView().findViewById(R.id.mRecycleView);
        mCourseBeanList = new ArrayList<>();

        // Pull-down triggers onRefresh and pull-up triggers onLoadMore in the listener that
        // bindEvent sets.
        mSimpleRefreshLayout.setScrollEnable(true);
        mSimpleRefreshLayout.setPullUpEnable(true);
        mSimpleRefreshLayout.setPullDownEnable(true);
        mSimpleRefreshLayout.setHeaderView(new SimpleRefreshView(getActivity()));
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(getActivity()));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(getActivity()));

        mLoadPageHolder = new LoadPageHolder((ViewGroup) getView());
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.VERTICAL, false);
        mRecyclerView.setLayoutManager(layoutManager);
        // Every later load changes mCourseBeanList in place and calls notifyDataSetChanged on this
        // one adapter, which is given that list here.
        mVoiceSearchAdapter = new VoiceSearchAdapter(getActivity(), mCourseBeanList);
        mRecyclerView.setAdapter(mVoiceSearchAdapter);

    }

    @Override
    protected void initData() {
        TencentStatisticsUtils.setStatisticsKey(getActivity(), TencentStatisticsUtils.clickLists);
        seriesId = getArguments().getString("series_id");

        pageCount = 1;
        //系列课程列表
        CourseRepository.getInstance().getCourseList(null, String.valueOf(20), String.valueOf(pageCount), seriesId)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(coursesEntityBaseEntity -> {
                    if (coursesEntityBaseEntity.isSuccess()) {
                        return coursesEntityBaseEntity.res_data;
                    }
                    // When the server reports failure, its message is shown as a toast and null is
                    // returned. RxJava 2 turns a null from map into a NullPointerException, so the
                    // error consumer runs instead of the success one: here it only logs, on
                    // refresh it ends the refresh animation, and on load-more it rolls pageCount
                    // back.
                    showToast(coursesEntityBaseEntity.msg);
                    return null;
                })
                .subscribe(coursesEntity -> {
                    List<CoursesEntity.CoursesBean> courseList = coursesEntity.course_list;
                    if (courseList != null && courseList.size() > 0) {
                        mCourseBeanList.addAll(courseList);
                        // Each row except the last shows a divider. The flags are recomputed over
                        // the whole list because the former last row may now need one. For 3 rows,
                        // indexes 0 and 1 get true and index 2 gets false.
                        for (int i = 0; i < mCourseBeanList.size(); i++) {
                            CoursesEntity.CoursesBean coursesBean = mCourseBeanList.get(i);
                            coursesBean.dividerShow = i != mCourseBeanList.size() - 1;
                        }
                        mVoiceSearchAdapter.notifyDataSetChanged();
                        // The listener is attached only after a non-empty first page. It looks up
                        // rows in mCourseBeanList by position, so it also covers rows that refresh
                        // or load-more bring in later.
                        mVoiceSearchAdapter.setOnItemClickListener(new OnItemClickListener() {
                            @Override
                            public void itemClick(View view, int position) {
                                TencentStatisticsUtils.setStatisticsKeyAndPro(getActivity(), TencentStatisticsUtils.apponPlayAudio, TencentStatisticsUtils.buttonName, "点击音频条目、点击手机试听");
                                // A tap toggles the tapped row and marks every other row as not
                                // playing, so after a tap at most one row is flagged. For example,
                                // tapping row 2 while row 0 plays clears row 0's flag and starts
                                // row 2, and tapping row 2 again stops the player.
                                for (int i = 0; i < mCourseBeanList.size(); i++) {
                                    mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);
                                    if (i == position) {
                                        if (!mCourseBeanList.get(i).isPlaying) {
                                            mCourseBeanList.get(i).isPlaying = true;
                                            mVoiceSearchAdapter.playMediaplayer(mCourseBeanList.get(position));
                                            showToast("开始手机试听");
                                            voiceSing = true;
                                        } else {
                                            mCourseBeanList.get(i).isPlaying = false;
                                            voiceSing = false;
                                            showToast("停止手机试听");
                                            mVoiceSearchAdapter.stopMediaplayer();
                                        }
                                    } else {
                                        mCourseBeanList.get(i).isPlaying = false;
                                    }
                                }
                                // One full notify redraws every row, so each one reflects its new
                                // isPlaying flag.
                                mVoiceSearchAdapter.notifyDataSetChanged();
                            }
                        });
                    } else {
                        // Only the first load shows the EMPTY state; refresh and load-more leave
                        // the load state as it is.
                        mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);
                    }
                }, throwable -> L.d("error == " + throwable.toString()));
    }


    @Override
    protected void bindEvent() {
        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always asks for page 1 with the literal "1"; pageCount is changed only
                // when that page arrives.
                CourseRepository.getInstance().getCourseList(null, String.valueOf(20), "1", seriesId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(coursesEntityBaseEntity -> {
                            if (coursesEntityBaseEntity.isSuccess()) {
                                return coursesEntityBaseEntity.res_data;
                            }
                            showToast(coursesEntityBaseEntity.msg);
                            return null;
                        })
                        .subscribe(coursesEntity -> {
                            List<CoursesEntity.CoursesBean> courseList = coursesEntity.course_list;
                            // The list is cleared before the check, so an empty page 1 empties the
                            // list. Paging starts again only now: after a failed refresh it goes on
                            // from the rows still shown.
                            pageCount = 1;
                            mCourseBeanList.clear();
                            if (courseList != null && courseList.size() > 0) {
                                mCourseBeanList.addAll(courseList);
                            }
                            mVoiceSearchAdapter.notifyDataSetChanged();
                            mSimpleRefreshLayout.onRefreshComplete();
                        }, throwable -> mSimpleRefreshLayout.onRefreshComplete());
            }

            @Override
            public void onLoadMore() {
                // pageCount is raised before the request so that the next page is asked for, and
                // the error consumer lowers it again so that a failed load-more retries the same
                // page. For example, with pages 1 and 2 loaded, pageCount goes from 2 to 3, and
                // back to 2 if that request fails.
                pageCount++;
                CourseRepository.getInstance().getCourseList(null, String.valueOf(20), String.valueOf(pageCount), seriesId)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(coursesEntityBaseEntity -> {
                            if (coursesEntityBaseEntity.isSuccess()) {
                                return coursesEntityBaseEntity.res_data;
                            }
                            showToast(coursesEntityBaseEntity.msg);
                            return null;
                        })
                        .subscribe(coursesEntity -> {
                            List<CoursesEntity.CoursesBean> courseList = coursesEntity.course_list;
                            if (courseList != null && courseList.size() > 0) {
                                mCourseBeanList.addAll(courseList);
                                mVoiceSearchAdapter.notifyDataSetChanged();
                                mSimpleRefreshLayout.onLoadMoreComplete();
                                // A page shorter than 20 is taken as the last one: 45 courses
                                // arrive as pages of 20, 20 and 5, and the 5-row page turns on the
                                // no-more footer. An empty page does the same without adding rows.
                                if (courseList.size() < 20) {
                                    mSimpleRefreshLayout.onLoadMoreComplete();
                                    mSimpleRefreshLayout.showNoMore(true);
                                }
                            } else {
                                mSimpleRefreshLayout.onLoadMoreComplete();
                                mSimpleRefreshLayout.showNoMore(true);
                            }
                        }, new Consumer<Throwable>() {
                            @Override
                            public void accept(Throwable throwable) throws Exception {
                                // Also reached when the server reports failure, because the map
                                // step then returns null.
                                pageCount--;
                                mSimpleRefreshLayout.onLoadMoreComplete();
                            }
                        });
            }
        });

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter exists only once initView has run, which is why it is checked for null
        // before the player is released.
        if (mVoiceSearchAdapter != null) {
            mVoiceSearchAdapter.releaseMediaPlayer();
        }
        // Because voiceSing is static, it is reset here; otherwise it would stay true after this
        // fragment is gone if a preview was left playing.
        voiceSing = false;
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        // No presenter: requests go straight to CourseRepository.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_album_list;
    }


}

/*
 * Shows the audio results of a content search in a pull-to-refresh list, where a tap on a row
 * previews it locally and paging fetches 20 results per request. The first page comes from the
 * fragment arguments: getSearchStr stores the query, and showVoiceListData copies the course_list
 * argument into mCoursesBeanList, builds the adapter and sets the load page state. Refresh and
 * load-more send the stored query to the course repository and replace or extend that same list,
 * which the adapter also holds. showVoiceListData relies on initView and initData having run, and
 * the paging handlers rely on it having created the adapter.
 */
package com.dralevo.robot.ui.content.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout;
import com.dralevo.robot.BaseFragment;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.dralevo.robot.util.L;
import com.dralevo.robot.widget.refresh.SimpleBottomView;
import com.dralevo.robot.widget.refresh.SimpleLoadView;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;

public class VoiceSearchFragment extends BaseFragment {

    /**
     * Static, so every instance shares it; it is true after a tap starts a preview in this list
     * and false after a tap stops one.
     */
    public static boolean voiceSing;
    /**
     * Query read from the arguments by getSearchStr and sent with every paging request; it stays
     * null until then.
     */
    private String strSearch;
    private RecyclerView mRecyclerView;
    /**
     * The one list backing the adapter: showVoiceListData resets it to the argument list, refresh
     * replaces its contents, and load-more appends to it.
     */
    private List<CoursesEntity.CoursesBean> mCoursesBeanList;
    private LoadPageHolder mLoadPageHolder;
    private VoiceSearchAdapter mVoiceSearchAdapter;
    private SimpleRefreshLayout mSimpleRefreshLayout;


    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        // No presenter; requests go straight to CourseRepository.
        return null;
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_voice_search;
    }

    @Override
    protected void initView() {
        // getView() must already return the inflated root here, because it is dereferenced at
        // once.
        View view = getView();
        mSimpleRefreshLayout = view.findViewById(R.id.mSimple);
        mRecyclerView = view.findViewById(R.id.mVoiceRecyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        mRecyclerView.setLayoutManager(layoutManager);
        mSimpleRefreshLayout.setFooterView(new SimpleLoadView(getActivity()));
        mSimpleRefreshLayout.setBottomView(new SimpleBottomView(getActivity()));
        // Created empty here, so paging and showVoiceListData can clear and fill it without a null
        // check.
        mCoursesBeanList = new ArrayList<>();
    }

    @Override
    protected void initData() {
        // Wraps the root view so showVoiceListData can switch it between the success and empty
        // states.
        mLoadPageHolder = new LoadPageHolder((ViewGroup) getView());
    }

    @Override
    protected void bindEvent() {

        mSimpleRefreshLayout.setOnSimpleRefreshListener(new SimpleRefreshLayout.OnSimpleRefreshListener() {
            @Override
            public void onRefresh() {
                // Always asks for page "1" with a page size of 20 and the stored query; the first
                // argument is passed as null.
                CourseRepository.getInstance().getVoiceSearchList(null, String.valueOf(20), "1", strSearch)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<BaseEntity<CoursesEntity>, CoursesEntity>() {
                            @Override
                            public CoursesEntity apply(BaseEntity<CoursesEntity> coursesEntityBaseEntity) throws Exception {
                                if (coursesEntityBaseEntity.isSuccess()) {
                                    return coursesEntityBaseEntity.res_data;
                                } else {
                                    showToast(coursesEntityBaseEntity.msg);
                                    return null;
                                }
                            }
                        }).subscribe(new Consumer<CoursesEntity>() {
                    @Override
                    public void accept(CoursesEntity coursesEntity) throws Exception {
                        List<CoursesEntity.CoursesBean> course_list = coursesEntity.course_list;
                        // The list is cleared even when the new result is empty, so a refresh with
                        // no results leaves an empty list.
                        mCoursesBeanList.clear();
                        if (course_list != null && course_list.size() > 0) {
                            mCoursesBeanList.addAll(course_list);
                        }
                        mVoiceSearchAdapter.notifyDataSetChanged();
                        // Stops the refresh indicator on success; the error consumer does the same
                        // on failure.
                        mSimpleRefreshLayout.onRefreshComplete();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mSimpleRefreshLayout.onRefreshComplete();
                    }
                });
            }

            @Override
            public void onLoadMore() {
                // Next page number from the item count at 20 per page: 40 items give page 3, and
                // 45 items also give page 3 because the division drops the remainder.
                int page = mCoursesBeanList.size() / 20 + 1;
                CourseRepository.getInstance().getVoiceSearchList(null, String.valueOf(20), String.valueOf(page), strSearch)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .map(new Function<BaseEntity<CoursesEntity>, CoursesEntity>() {
                            @Override
                            public CoursesEntity apply(BaseEntity<CoursesEntity> coursesEntityBaseEntity) throws Exception {
                                if (coursesEntityBaseEntity.isSuccess()) {
                                    return coursesEntityBaseEntity.res_data;
                                } else {
                                    showToast(coursesEntityBaseEntity.msg);
                                    return null;
                                }
                            }
                        }).subscribe(new Consumer<CoursesEntity>() {
                    @Override
                    public void accept(CoursesEntity coursesEntity) throws Exception {
                        List<CoursesEntity.CoursesBean> course_list = coursesEntity.course_list;
                        if (course_list != null && course_list.size() > 0) {
                            mCoursesBeanList.addAll(course_list);
                            mVoiceSearchAdapter.notifyDataSetChanged();
                            // A page shorter than 20, or an empty one, shows the no-more state; a
                            // full page of 20 leaves paging open.
                            if (course_list.size() < 20) {
                                mSimpleRefreshLayout.showNoMore(true);
                            } else
                                mSimpleRefreshLayout.showNoMore(false);
                        } else
                            mSimpleRefreshLayout.showNoMore(true);
                        // Runs after each success branch, so the load-more footer stops in every
                        // case.
                        mSimpleRefreshLayout.onLoadMoreComplete();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        // The footer stops; the next pull asks for the same page again.
                        mSimpleRefreshLayout.onLoadMoreComplete();
                        L.d(throwable.toString());
                    }
                });
            }
        });

    }

    public void showVoiceListData() {
        // The list is back at its first page, so paging starts again.
        mSimpleRefreshLayout.showNoMore(false);
        mCoursesBeanList.clear();
        // Needs non-null arguments; course_list must have been put in as a Serializable list of
        // course entries.
        List<CoursesEntity.CoursesBean> course_list = (List<CoursesEntity.CoursesBean>) getArguments().getSerializable("course_list");
        if (course_list != null && course_list.size() > 0) {
            mCoursesBeanList.addAll(course_list);

            // A new adapter, and with it a new MediaPlayer, is built on every call that has
            // results.
            mVoiceSearchAdapter = new VoiceSearchAdapter(getActivity(), mCoursesBeanList);
            // The adapter is only attached if initView has already found the RecyclerView.
            if (mRecyclerView != null)
                mRecyclerView.setAdapter(mVoiceSearchAdapter);

            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);

            // A tap toggles the preview the same way as the adapter's dialog option: the tapped
            // entry flips, every other entry is cleared, and the adapter's player starts or stops.
            // For example, tapping row 1 while row 0 plays clears row 0 and plays row 1, and
            // tapping row 1 again stops it.
            mVoiceSearchAdapter.setOnItemClickListener(new OnItemClickListener() {
                @Override
                public void itemClick(View itemView, int pos) {

                    for (int i = 0; i < mCoursesBeanList.size(); i++) {
                        if (i == pos){
                            if (!mCoursesBeanList.get(i).isPlaying){
                                mCoursesBeanList.get(i).isPlaying = true;
                                mVoiceSearchAdapter.playMediaplayer(mCoursesBeanList.get(pos));

                                //播放此段音乐
                                voiceSing = true;

                            }else {
                                mCoursesBeanList.get(i).isPlaying = false;
                                voiceSing = false;
                                //暂停播放此段音乐
                                mVoiceSearchAdapter.stopMediaplayer();
                            }
                        }else {
                            mCoursesBeanList.get(i).isPlaying = false;
                        }
                    }

                    // Redraws every row, since any entry's flag may have changed.
                    mVoiceSearchAdapter.notifyDataSetChanged();
                }
            });
        } else {
            // With no results in the arguments, the load page shows its empty state and no adapter
            // is created.
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);

        }
    }

    public void getSearchStr() {
        // Must run before any refresh or load-more, or the requests carry a null query.
        strSearch = getArguments().getString("strSearch");
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
       // The adapter exists only if showVoiceListData had results, hence the null check before
       // freeing its player.
       if (mVoiceSearchAdapter != null){
        mVoiceSearchAdapter.releaseMediaPlayer();
       }
    }
}

/*
 * Builds one mixed list for a search results screen out of two serialized lists in the fragment
 * arguments, "series_list" (albums) and "course_list" (voice items). Each list that is non-empty
 * becomes a section: a head row, at most three item rows, and a bottom row added only when the
 * list has more than three items. For example, 5 series and 2 courses give head, 3 album rows,
 * bottom, head, 2 voice rows, which is 8 entries. showWholeData relies on initView and initData
 * having run, since it uses the RecyclerView, the entry list and the load holder. Clicks on voice
 * rows start or stop playback through the adapter, and onDestroy releases the adapter's player.
 */
package com.dralevo.robot.ui.content.search;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dralevo.robot.BaseFragment;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.entity.WholeSearchEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.ui.LoadPageHolder;
import com.zh.adapterhelperlibrary.callback.OnItemClickListener;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.jetbrains.annotations.Nullable;


public class WholeSearchFragment extends BaseFragment {

    private RecyclerView mWholeRv;
    /**
     * Flat list the adapter renders, so an adapter position is also an index here; the click
     * listener reads and changes the isPlaying flags in it directly.
     */
    private List<WholeSearchEntity> mWholeSearchLists;
    private LoadPageHolder mLoadPageHolder;
    private WholeSearchAdapter mWholeSearchAdapter;
    /**
     * Static, so it is shared by every instance of this fragment; set true when a voice row starts
     * playing and false when the playing row is clicked again.
     */
    public static boolean voiceSing;
    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_whole_search;
    }

    @Override
    protected void initView() {
        mWholeRv = getView().findViewById(R.id.mWholeRv);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        mWholeRv.setLayoutManager(linearLayoutManager);
    }

    @Override
    protected void initData() {
        mWholeSearchLists = new ArrayList<>();
        // The holder is built on the fragment's root view, which must be a ViewGroup for this cast
        // to hold.
        mLoadPageHolder = new LoadPageHolder((ViewGroup) getView());
    }

    public void showWholeData(){
        // Cleared first so calling showWholeData again rebuilds the list instead of appending a
        // second copy.
        mWholeSearchLists.clear();
        Serializable seriesSerializable = getArguments().getSerializable("series_list");
        // A missing argument key gives null here, which the check below treats the same as an
        // empty list.
        List<AlbumEntity.SeriesListBean> seriesList = (List<AlbumEntity.SeriesListBean>) seriesSerializable;
        if (seriesList!=null&&seriesList.size()>0){
            mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_HEAD, WholeSearchEntity.TYPE_TAG_ALBUM));
            // Exactly three items show all three with no bottom row; only four or more get
            // truncated to three plus a bottom row.
            if (seriesList.size()>3){
                for (int i = 0; i < 3; i++){
                    mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_ALBUM,seriesList.get(i).img_url, seriesList.get(i).series_title, seriesList.get(i).series_abstract, seriesList.get(i).course_count, seriesList.get(i).series_id, seriesList.get(i).playing_count));
                }
                mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_BOTTOM, WholeSearchEntity.TYPE_TAG_ALBUM));
            }else {
                for (AlbumEntity.SeriesListBean seriesListBean : seriesList){
                    mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_ALBUM, seriesListBean.img_url, seriesListBean.series_title, seriesListBean.series_abstract, seriesListBean.course_count, seriesListBean.series_id, seriesListBean.playing_count));
                }
            }
        }

        Serializable courseSerializable = getArguments().getSerializable("course_list");
        List<CoursesEntity.CoursesBean> courseList = (List<CoursesEntity.CoursesBean>) courseSerializable;
        if (courseList!=null&&courseList.size()>0){
            mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_HEAD, WholeSearchEntity.TYPE_TAG_VOICE));
            if (courseList.size()>3){
                for (int i = 0; i < 3; i++){
                    mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_VOICE, courseList.get(i).course_title, courseList.get(i).duration, courseList.get(i).series_id, courseList.get(i).course_id, courseList.get(i).is_collect, courseList.get(i).course_url, courseList.get(i).isPlaying, courseList.get(i).playing_count));
                }
                mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_BOTTOM, WholeSearchEntity.TYPE_TAG_VOICE));
            }else {
                for (CoursesEntity.CoursesBean coursesBean : courseList){
                    mWholeSearchLists.add(new WholeSearchEntity(WholeSearchEntity.TYPE_VOICE, coursesBean.course_title, coursesBean.duration, coursesBean.series_id, coursesBean.course_id, coursesBean.is_collect, coursesBean.course_url, coursesBean.isPlaying, coursesBean.playing_count));
                }
            }
        }
        mWholeSearchAdapter = new WholeSearchAdapter(getActivity(), mWholeSearchLists);
        // The adapter also gets the full, untruncated source lists alongside the built rows.
        mWholeSearchAdapter.setData(seriesList,courseList);
        mWholeRv.setAdapter(mWholeSearchAdapter);
        // The list is never null at this point, so EMPTY is chosen only when both source lists
        // were null or empty.
        if (mWholeSearchLists!=null&&mWholeSearchLists.size()!=0){
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS);
        }else {
            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY);

        }

        mWholeSearchAdapter.setOnItemClickListener(new OnItemClickListener() {
            @Override
            public void itemClick(View view, int position) {
                // Only voice rows react; head, bottom and album rows are ignored by this listener.
                if (mWholeSearchLists.get(position).type==WholeSearchEntity.TYPE_VOICE){
                    // Walks every row so that all other rows lose their playing flag, leaving at
                    // most the clicked row marked as playing.
                    for (int j = 0; j < mWholeSearchLists.size(); j++){
                        if (j==position){
                            if (!mWholeSearchLists.get(j).isPlaying){
                                mWholeSearchLists.get(j).isPlaying = true;
                                //播放音频
                                mWholeSearchAdapter.playMediaplayer(mWholeSearchLists.get(position));
                                voiceSing = true;
                            }else {
                                mWholeSearchLists.get(j).isPlaying = false;
                                voiceSing = false;
                                mWholeSearchAdapter.stopMediaplayer();

                            }
                        }else {
                            mWholeSearchLists.get(j).isPlaying = false;
                        }
                        mWholeSearchAdapter.notifyDataSetChanged();
                    }
                }
            }
        });
    }

    @Nullable
    @Override
    protected BasePresenter addPresenter() {
        return null;
    }

    @Override
    protected void bindEvent() {

    }
    @Override
    public void onDestroy() {
        super.onDestroy();
        // The adapter is still null if showWholeData was never called, so there is no player to
        // release.
        if (mWholeSearchAdapter != null) {
            mWholeSearchAdapter.releaseMediaPlayer();
        }
    }



}

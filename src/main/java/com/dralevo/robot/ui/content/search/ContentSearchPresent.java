/*
 * Search presenter: it holds the albums and courses for one keyword and loads them in two chained
 * requests, each for page 1 with 20 rows. getAlbumSearchData appends the album results and only
 * then calls getVoiceSearchDate. On success, that call appends the courses and calls the view's
 * showWholeData. A failure at either step logs the error and closes the progress dialog, so a
 * failed album request never starts the voice one. Both lists only grow, so the caller clears them
 * before each new keyword.
 */
package com.dralevo.robot.ui.content.search;

import android.annotation.SuppressLint;

import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.AbsPresenter;
import com.dralevo.robot.util.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContentSearchPresent extends AbsPresenter implements ContentSearchContract.Present {
    /**
     * Album rows of the current search. getSeriesBeanList returns this same list, not a copy.
     */
    private List<AlbumEntity.SeriesListBean> mSearchAlbumList;
    private ContentSearchContract.View mView;
    private List<CoursesEntity.CoursesBean> course_list;

    public ContentSearchPresent(ContentSearchContract.View view) {
        this.mView = view;
        mSearchAlbumList = new ArrayList<>();
        course_list = new ArrayList<>();
    }

    @SuppressLint("CheckResult")
    @Override
    public void getAlbumSearchData(final String strSearch) {
        // Only the first page is loaded here; the album tab requests further pages itself.
        CourseRepository.getInstance().getAlbumSearchList(null, String.valueOf(20), "1", strSearch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseEntity<AlbumEntity>, AlbumEntity>() {
                    @Override
                    public AlbumEntity apply(BaseEntity<AlbumEntity> entity) throws Exception {
                        if (entity.isSuccess()) {
                            return entity.res_data;
                        }
                        mView.showToast(entity.msg);
                        return null;
                    }
                }).subscribe(entity -> {
            List<AlbumEntity.SeriesListBean> series_list = entity.series_list;
            mSearchAlbumList.addAll(series_list);
            // The voice request starts only after the albums are stored, so both lists hold this
            // keyword's results when showWholeData runs.
            getVoiceSearchDate(strSearch);

        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                L.d("error--" + e.getMessage());
                mView.dismissProgressDialog();
            }
        });
    }


    /*获取语音数据*/
    @SuppressLint("CheckResult")
    @Override
    public void getVoiceSearchDate(String strSearch) {
        CourseRepository.getInstance().getVoiceSearchList(null, String.valueOf(20), "1", strSearch)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseEntity<CoursesEntity>, CoursesEntity>() {
                    @Override
                    public CoursesEntity apply(BaseEntity<CoursesEntity> entity) throws Exception {
                        if (entity.isSuccess()) {
                            return entity.res_data;
                        }
                        mView.showToast(entity.msg);
                        return null;
                    }
                }).subscribe(entity -> {
            // The local course_list hides the field, so this.course_list names the presenter's
            // list. A null or empty result adds nothing but still calls showWholeData.
            List<CoursesEntity.CoursesBean> course_list = entity.course_list;
            if (course_list != null && course_list.size() > 0) {
                this.course_list.addAll(course_list);
            }
            mView.showWholeData();
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable e) throws Exception {
                L.d("error--" + e.getMessage());
                mView.dismissProgressDialog();
            }
        });

    }

    public List<CoursesEntity.CoursesBean> getCourseList() {
        return course_list;
    }

    public List<AlbumEntity.SeriesListBean> getSeriesBeanList() {
        return mSearchAlbumList;
    }

    /**
     * Clears in place, so any holder of the list returned by getCourseList sees it empty as well.
     */
    public void clearCourseList() {
        course_list.clear();
    }

    public void clearSeriesList() {
        mSearchAlbumList.clear();
    }

}

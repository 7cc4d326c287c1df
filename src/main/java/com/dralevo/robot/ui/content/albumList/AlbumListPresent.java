package com.dralevo.robot.ui.content.albumList;

import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.AbsPresenter;
import com.dralevo.robot.util.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

/**
 * 专辑列表P层
 */
public class AlbumListPresent extends AbsPresenter implements AlbumContract.Present {
    /**
     * Rows from every loaded page. The adapter renders this same list, so it is changed only in
     * main-thread callbacks.
     */
    private List<AlbumListEntity.AlbumListBean> mDataList;
    private AlbumContract.View mView;
    /**
     * The 1-based number of the last page loaded or being loaded (a refresh sets it back to 1 when
     * its page has come); the page size is fixed at 20.
     */
    private int pageCount = 1;

    public AlbumListPresent(AlbumContract.View view) {
        mView = view;
        mDataList = new ArrayList<>();
    }

    @Override
    public void getAlbumListDate(String theme_id) {
        // Resets paging to page 1; the rows are appended to mDataList rather than replacing it.
        pageCount = 1;
        CourseRepository.getInstance().getAlbumList("", String.valueOf(20), String.valueOf(pageCount), theme_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(entity -> {
                    // On failure the message is shown as a toast and map yields null, which RxJava
                    // 2 turns into an error instead of an item (logged below).
                    if (entity.isSuccess()) {
                        return entity.res_data;
                    } else {
                        mView.showToast(entity.msg);
                    }
                    return null;
                })
                .subscribe((AlbumListEntity entity) -> {
                    mDataList.addAll(entity.series_list);
                    mView.showAlbumListData();
                }, throwable -> L.d("error == " + throwable.toString()));
    }

    @Override
    public void getRefreshData(String theme_id) {
        CourseRepository.getInstance().getAlbumList("", String.valueOf(20), "1", theme_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(entity -> {
                    if (entity.isSuccess()) {
                        return entity.res_data;
                    } else {
                        mView.showToast(entity.msg);
                    }
                    return null;
                })
                .subscribe((AlbumListEntity entity) -> {
                    // The list and its paging start again only once a response arrives, so the old
                    // rows stay on screen during the request, and after a failed one.
                    pageCount = 1;
                    mDataList.clear();
                    List<AlbumListEntity.AlbumListBean> albumListBeanList = entity.series_list;
                    // An empty page leaves the list cleared; the view still stops refreshing.
                    if (albumListBeanList != null && albumListBeanList.size() > 0) {
                        mDataList.addAll(albumListBeanList);
                    }
                    mView.showRefreshData(mDataList);
                    mView.notifyDataSetChanged();
                }, throwable -> {
                    L.d("error == " + throwable.toString());
                    mView.finishLoading();
                });
    }

    @Override
    public void getLoadMoreData(String theme_id) {
        // The page number is advanced before the request. The error handler below steps it back so
        // the same page is requested again next time.
        pageCount = pageCount + 1;
        CourseRepository.getInstance().getAlbumList("", String.valueOf(20), String.valueOf(pageCount), theme_id)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .map(entity -> {
                    if (entity.isSuccess()) {
                        return entity.res_data;
                    } else {
                        mView.showToast(entity.msg);
                    }
                    return null;
                })
                .subscribe(new Consumer<AlbumListEntity>() {
                    @Override
                    public void accept(AlbumListEntity entity) throws Exception {
                        List<AlbumListEntity.AlbumListBean> albumListBeanList = entity.series_list;
                        if (albumListBeanList != null && albumListBeanList.size() > 0) {
                            mDataList.addAll(albumListBeanList);
                            mView.notifyDataSetChanged();
                        }
                        // Called even for a null or empty page, so the view can stop loading and
                        // show that there is no more.
                        mView.showLoadMoreData(albumListBeanList);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable e) throws Exception {
                        // Also reached when the server reports failure, because the null from map
                        // becomes an error.
                        pageCount = pageCount - 1;
                        mView.finishLoading();
                    }
                });
    }

    /**
     * Returns the live list, not a copy; the activity and the adapter both read it.
     */
    List<AlbumListEntity.AlbumListBean> getAllListData() {
        return mDataList;
    }
}

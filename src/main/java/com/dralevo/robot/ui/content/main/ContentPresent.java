/*
 * Fetches the main content screen's data from CourseRepository and hands it to
 * ContentContract.View: banners, channels, themes with their series, and the album and audio
 * collection lists. Each request runs on an io thread and switches to the Android main thread
 * before its map step, so the failure toast and every view call run on the main thread. Each map
 * passes res_data on when the response reports success; otherwise it toasts the server message and
 * returns null. The three collection methods share the album and audio lists, and getLoadMore
 * derives the next page number from how many items those lists already hold.
 */
package com.dralevo.robot.ui.content.main;

import com.dralevo.robot.entity.BannerEntity;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.ChannelEntity;
import com.dralevo.robot.entity.CollectAlbumListEntity;
import com.dralevo.robot.entity.SelfThemeAndSeriesEntity;
import com.dralevo.robot.entity.ThemeAndSeriesEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.AbsPresenter;
import com.dralevo.robot.util.L;
import com.dralevo.robot.util.SPEngine;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class ContentPresent extends AbsPresenter implements ContentContract.Present {

    private ContentContract.View mView;
    /**
     * Flattened adapter data built by getThemeAndSeries, with one header entry followed by one
     * series-row entry per theme.
     */
    private List<SelfThemeAndSeriesEntity> mSelfThemeAndSeriesList;
    private List<ThemeAndSeriesEntity.SeriesListBean> mSeriesListBean;
    /**
     * Latest page response stored by the type "1" collection callbacks; audioListEntity below
     * holds the same for type "2".
     */
    public CollectAlbumListEntity albumListEntity;
    public CollectAlbumListEntity audioListEntity;
    /**
     * Items gathered across requests for type "1" and type "2"; getLoadMore reads their sizes to
     * choose the next page number.
     */
    public List<CollectAlbumListEntity.AlbumEntity> albumEntityList;
    public List<CollectAlbumListEntity.AlbumEntity> audioEntityList;

    public ContentPresent(ContentContract.View view) {
        mView = view;
        mSelfThemeAndSeriesList = new ArrayList<>();
        mSeriesListBean = new ArrayList<>();
        albumEntityList = new ArrayList<>();
        audioEntityList = new ArrayList<>();
    }

    @Override
    public void getBannerLists() {
        // Requests banners with the argument "1"; because observeOn comes before map, the toast
        // inside map runs on the main thread.
        CourseRepository.getInstance().getBanners("1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseEntity<BannerEntity>, BannerEntity>() {
            @Override
            public BannerEntity apply(BaseEntity<BannerEntity> entity) throws Exception {
                // On a failed response, map returns null, which RxJava 2 does not accept from map,
                // so the stream ends in the error consumer below and accept is not reached.
                if (entity.isSuccess()) {
                    return entity.res_data;
                }
                mView.showToast(entity.msg);
                return null;
            }
        }).subscribe(new Consumer<BannerEntity>() {
            @Override
            public void accept(BannerEntity entity) throws Exception {
                final List<BannerEntity.BannerBean> banner_list = entity.banner_list;
                mView.showBannerLists(banner_list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Errors, including the null from a failed response, are only logged, and the view
                // is not told.
                L.d("获取banner-- " + throwable.getMessage());
            }
        });
    }

    @Override
    public void getChannelList() {
        // Same success and toast handling as getBannerLists, applied to the channel list.
        CourseRepository.getInstance().getChannelList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseEntity<ChannelEntity>, ChannelEntity>() {
            @Override
            public ChannelEntity apply(BaseEntity<ChannelEntity> entity) throws Exception {
                if (entity.isSuccess()) {
                    return entity.res_data;
                }
                mView.showToast(entity.msg);
                return null;
            }
        }).subscribe(new Consumer<ChannelEntity>() {
            @Override
            public void accept(ChannelEntity entity) throws Exception {
                List<ChannelEntity.ChannelBean> channel_list = entity.channel_list;
                mView.showChannelLists(channel_list);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.d("获取频道列表-- " + throwable.getMessage());
            }
        });
    }

    @Override
    public void getThemeAndSeries() {
        // Requests themes and series with a null first argument and "1", using the same map and
        // error handling as getBannerLists.
        CourseRepository.getInstance().getThemeAndSeries(null, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseEntity<ThemeAndSeriesEntity>, ThemeAndSeriesEntity>() {
            @Override
            public ThemeAndSeriesEntity apply(BaseEntity<ThemeAndSeriesEntity> entity) throws Exception {
                if (entity.isSuccess()) {
                    return entity.res_data;
                }
                mView.showToast(entity.msg);
                return null;
            }
        }).subscribe(new Consumer<ThemeAndSeriesEntity>() {
            @Override
            public void accept(ThemeAndSeriesEntity entity) throws Exception {
                // A null or empty theme list hides the divider, and showThemeAndSeriesList is then
                // not called at all.
                if (entity.theme_list == null || entity.theme_list.size() == 0) {
                    mView.dividerInvisible();
                } else {
                    // Each theme adds two entries in order. For example, 2 themes with 3 and 5
                    // series give 4 entries: head, row of 3, head, row of 5.
                    for (ThemeAndSeriesEntity.ThemeListBean themeEntity : entity.theme_list) {
                        // 80000000: theme header item, 90000000: series row item
                        mSelfThemeAndSeriesList.add(new SelfThemeAndSeriesEntity(SelfThemeAndSeriesEntity.ITEM_TYPE_HEAD,
                                themeEntity.theme_id, themeEntity.theme_name));
                        List<SelfThemeAndSeriesEntity.SeriesListBean> listBeen = new ArrayList<>();
                        // series_list must be non-null for every theme; each server series is
                        // wrapped in the adapter's own SeriesListBean type.
                        for (ThemeAndSeriesEntity.SeriesListBean seriesEntity : themeEntity.series_list) {
                            listBeen.add(new SelfThemeAndSeriesEntity.SeriesListBean
                                    (seriesEntity));
                        }
                        mSelfThemeAndSeriesList.add(new SelfThemeAndSeriesEntity(SelfThemeAndSeriesEntity.ITEM_TYPE_INFO, listBeen));
                    }
                    mView.showThemeAndSeriesList(mSelfThemeAndSeriesList);
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.d("获取主题-- " + throwable.getMessage());
            }
        });
    }

    /**
     * 获取收藏列表
     */
    @Override
    public void loadCollection(final String audio_type, String orderType) {
        // Loads page 1 with 20 items for the robot id stored in SPEngine. audio_type is final
        // because the anonymous subscriber reads it.
        CourseRepository.getInstance().getCollectionList(audio_type, orderType, 20, 1, SPEngine.getSPEngine().getRobotInfo().getRobotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseEntity<CollectAlbumListEntity>, CollectAlbumListEntity>() {
            @Override
            public CollectAlbumListEntity apply(BaseEntity<CollectAlbumListEntity> entity) throws Exception {
                if (entity.isSuccess()) {
                    return entity.res_data;
                }
                mView.showToast(entity.msg);
                return null;
            }
        }).subscribe(new Consumer<CollectAlbumListEntity>() {
            @Override
            public void accept(CollectAlbumListEntity entity) throws Exception {
                if (entity == null) {
                    return;
                }
                // Type "1" fills the album list and type "2" the audio list, and any other type
                // stores nothing. Items are added to whatever the list already holds. The view is
                // told only when the response carries a list.
                if ("1".equals(audio_type)) {
                    albumListEntity = entity;
                    if (entity.list != null) {
                        albumEntityList.addAll(entity.list);
                        mView.showCollection("1");
                    }
                } else if ("2".equals(audio_type)) {
                    audioListEntity = entity;
                    if (entity.list != null) {
                        audioEntityList.addAll(entity.list);
                        mView.showCollection("2");
                    }
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                L.d("获取收藏列表-- " + throwable.getMessage());
            }
        });
    }


    @Override
    public void getLoadMore(String audio_type, String orderType) {
        int page;
        // audio_type must be non-null here. Any value other than "1" takes the audio branch, but
        // the callback below stores only types "1" and "2".
        if (audio_type.equals("1")) {
            // Fewer than 20 items, or a last page that was not full (e.g. 45 items), means there is
            // no next page. The view is told to end load-more.
            if (albumEntityList.size() < 20 || albumEntityList.size() % 20 > 0) {
                mView.showLoadMore("1");
                return;
            }
            // Page size is 20, the same as in the request. For example, 40 items gives 40/20+1 =
            // page 3.
            page = albumEntityList.size() / 20 + 1;
        } else {
            if (audioEntityList.size() < 20 || audioEntityList.size() % 20 > 0) {
                mView.showLoadMore("2");
                return;
            }
            page = audioEntityList.size() / 20 + 1;
        }
        // Requests 20 items for the page computed above, using the same robot id as the first
        // load.
        CourseRepository.getInstance().getCollectionList(audio_type, orderType, 20, page, SPEngine.getSPEngine().getRobotInfo().getRobotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseEntity<CollectAlbumListEntity>, CollectAlbumListEntity>() {
            @Override
            public CollectAlbumListEntity apply(BaseEntity<CollectAlbumListEntity> entity) throws Exception {
                if (entity.isSuccess()) {
                    return entity.res_data;
                }
                mView.showToast(entity.msg);
                return null;
            }
        }).subscribe(new Consumer<CollectAlbumListEntity>() {
            @Override
            public void accept(CollectAlbumListEntity entity) throws Exception {
                if (entity == null) {
                    return;
                }
                // New items are appended after those already held, and showLoadMore is called even
                // when the page came back empty or without a list.
                if ("1".equals(audio_type)) {
                    albumListEntity = entity;
                    if (entity.list != null && entity.list.size() > 0) {
                        albumEntityList.addAll(entity.list);
                    }
                    mView.showLoadMore("1");
                } else if ("2".equals(audio_type)) {
                    audioListEntity = entity;
                    if (entity.list != null && entity.list.size() > 0) {
                        audioEntityList.addAll(entity.list);
                    }
                    mView.showLoadMore("2");
                }
            }
        }, new Consumer<Throwable>() {
            // Request failures get no log and no showLoadMore call.
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }

    @Override
    public void getRefreshData(String audio_type, String orderType) {
        // Fetches page 1 again and, unlike loadCollection, replaces the accumulated list for the
        // type rather than extending it.
        CourseRepository.getInstance().getCollectionList(audio_type, orderType, 20, 1, SPEngine.getSPEngine().getRobotInfo().getRobotId())
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread()).map(new Function<BaseEntity<CollectAlbumListEntity>, CollectAlbumListEntity>() {
            @Override
            public CollectAlbumListEntity apply(BaseEntity<CollectAlbumListEntity> entity) throws Exception {
                if (entity.isSuccess()) {
                    return entity.res_data;
                }
                mView.showToast(entity.msg);
                return null;
            }
        }).subscribe(new Consumer<CollectAlbumListEntity>() {
            @Override
            public void accept(CollectAlbumListEntity entity) throws Exception {
                if (entity == null) {
                    return;
                }
                if ("1".equals(audio_type)) {
                    albumListEntity = entity;
                    // Clearing first leaves the list holding only the first page. If that page has
                    // 20 items, a later getLoadMore finds 20 % 20 == 0 and asks for page 2.
                    albumEntityList.clear();
                    if (entity.list != null && entity.list.size() > 0) {
                        albumEntityList.addAll(entity.list);
                    }
                    mView.showRefreshData("1");
                } else if ("2".equals(audio_type)) {
                    audioListEntity = entity;
                    audioEntityList.clear();
                    if (entity.list != null && entity.list.size() > 0) {
                        audioEntityList.addAll(entity.list);
                    }
                    mView.showRefreshData("2");
                }
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {

            }
        });
    }
}

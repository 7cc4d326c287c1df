/*
 * Pairs the album-list presenter and view: the view passes a theme id for the first load,
 * pull-down and pull-up, and the presenter answers through the show methods, or through
 * finishLoading when a refresh or load-more request fails.
 */
package com.dralevo.robot.ui.content.albumList;

import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.presenter.BaseView;

import java.util.List;

/**
 * Contact契约类,管理Presenter和View的所有接口
 *
 */
public interface AlbumContract {
    interface Present extends BasePresenter {
        //下拉刷新
        void getRefreshData(String theme_id);
        //加载更多
        void getLoadMoreData(String theme_id);
        //获取专辑列表
        void getAlbumListDate(String theme_id);
    }
    interface View extends BaseView {
        //显示专辑列表数据
        void showAlbumListData();
        //显示下拉刷新
        void showRefreshData(List<AlbumListEntity.AlbumListBean> albumListBeanList);
        //显示加载更多
        void showLoadMoreData(List<AlbumListEntity.AlbumListBean> albumListBeanList);
        //刷新列表数据
        void notifyDataSetChanged();
        //请求失败，结束下拉刷新或加载更多
        void finishLoading();
    }
}

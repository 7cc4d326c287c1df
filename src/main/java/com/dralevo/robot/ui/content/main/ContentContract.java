package com.dralevo.robot.ui.content.main;

import com.dralevo.robot.entity.BannerEntity;
import com.dralevo.robot.entity.ChannelEntity;
import com.dralevo.robot.entity.SelfThemeAndSeriesEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.presenter.BaseView;

import java.util.List;

/**
 * Contract between the content page and its presenter.
 */
public interface ContentContract {

    interface View extends BaseView {
        void showLoadMore(String msg);

        void showRefreshData(String msg);

        void showCollection(String msg);

        void showBannerLists(List<BannerEntity.BannerBean> mBannerList);

        void showChannelLists(List<ChannelEntity.ChannelBean> mChannelList);

        void showThemeAndSeriesList(List<SelfThemeAndSeriesEntity> mSelfThemeAndSeriesList);

        /**
         * Hides the divider under the theme and series list.
         */
        void dividerInvisible();
    }

    interface Present extends BasePresenter {
        void loadCollection(String albumId, String type);

        /**
         * Page number and size are passed as strings.
         */
        void getRefreshData(String pageNum, String pageSize);

        void getLoadMore(String pageNum, String pageSize);

        void getBannerLists();

        void getThemeAndSeries();

        void getChannelList();
    }
}

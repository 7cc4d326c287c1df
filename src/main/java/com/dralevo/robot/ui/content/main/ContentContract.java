/*
 * Pairs the view and presenter roles of the content screen. The presenter side declares the
 * requests: banners, channels, theme/series lists, and collection loading, refresh and load-more
 * keyed by audio type and order type. The view side declares the callbacks that receive each
 * result.
 */
package com.dralevo.robot.ui.content.main;

import com.dralevo.robot.entity.BannerEntity;
import com.dralevo.robot.entity.ChannelEntity;
import com.dralevo.robot.entity.SelfThemeAndSeriesEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.presenter.BaseView;

import java.util.List;

public interface ContentContract {

    /**
     * Implemented by ContentFragment; each show method receives one presenter result to render.
     */
    interface View extends BaseView {
        void showLoadMore(String type);

        void showRefreshData(String type);

        void showCollection(String type);

        void showBannerLists(List<BannerEntity.BannerBean> mBannerList);

        void showChannelLists(List<ChannelEntity.ChannelBean> mChannelList);

        void showThemeAndSeriesList(List<SelfThemeAndSeriesEntity> mSelfThemeAndSeriesList);

        /**
         * ContentFragment hides its second divider line here.
         */
        void dividerInvisible();
    }

    /**
     * ContentPresent is built with the view it calls back into.
     */
    interface Present extends BasePresenter {
        void loadCollection(String audio_type, String orderType);

        /**
         * The collection type and the order type are passed as strings.
         */
        void getRefreshData(String audio_type, String orderType);

        void getLoadMore(String audio_type, String orderType);

        void getBannerLists();

        void getThemeAndSeries();

        void getChannelList();
    }
}

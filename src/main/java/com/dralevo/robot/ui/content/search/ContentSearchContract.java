/*
 * View and presenter roles for content search: the presenter loads album data first, then voice
 * data, and the view's showWholeData displays what was loaded.
 */
package com.dralevo.robot.ui.content.search;

import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.presenter.BaseView;

public interface ContentSearchContract {
    interface View extends BaseView {
        /**
         * 展示搜索返回数据
         */
        void showWholeData();
    }

    interface Present extends BasePresenter {
        /**
         *先去获取专辑数据
         * @param strSearch
         */
        void getAlbumSearchData(String strSearch);

        /**
         * 获取语音数据
         * @param keyword
         */
        void getVoiceSearchDate(String keyword);
    }
}

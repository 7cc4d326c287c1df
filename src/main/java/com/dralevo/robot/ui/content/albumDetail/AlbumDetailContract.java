/*
 * Declares the view and presenter pair for the album-detail screen: the presenter loads an album,
 * toggles its collection, requests playback and leaves a class, and reports back through the
 * view's four callbacks.
 */
package com.dralevo.robot.ui.content.albumDetail;

import com.dralevo.robot.entity.AlbumDetailEntity;
import com.dralevo.robot.presenter.BasePresenter;
import com.dralevo.robot.presenter.BaseView;

public interface AlbumDetailContract {
    interface View extends BaseView {
        void showHeadData(AlbumDetailEntity data);

        void refreshCollectionState(boolean isAlbumCollected);

        void quitClassSuccess();

        void goMediaActivity();
    }

    interface Present extends BasePresenter {
        void getAlbumDetailDate(String id);

        /**
         * 收藏和取消专辑
         */
        void collectionAlbum(String id);

        void onPlay(String seriesId,String playType,String source);

        void exitClass(String id);
    }
}

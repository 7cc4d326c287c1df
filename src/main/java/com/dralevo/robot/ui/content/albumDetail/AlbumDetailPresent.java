/*
 * Runs the album-detail network calls through the course and class repositories and reports the
 * results to the view. The first three calls request on the io scheduler and deliver on the
 * Android main thread, while exitClass subscribes to its request directly. collection_status holds
 * the collection state as "0" or "1": each album load sets it, and collectionAlbum sends it and
 * flips it after a successful toggle, so the toggle depends on a load having finished first.
 * Errors are logged, except in exitClass, where they are ignored.
 */
package com.dralevo.robot.ui.content.albumDetail;

import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.entity.AlbumDetailEntity;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.net.repository.ClassRepository;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.presenter.AbsPresenter;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.util.L;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.schedulers.Schedulers;

public class AlbumDetailPresent extends AbsPresenter implements AlbumDetailContract.Present {

    private AlbumDetailContract.View mView;
    /**
     * Last known collection state, "1" for collected and "0" for not; it is null until the first
     * successful album load.
     */
    private String collection_status;

    public AlbumDetailPresent(AlbumDetailContract.View view) {
        this.mView = view;
    }

    @Override
    public void getAlbumDetailDate(String albumID) {

        CourseRepository.getInstance().getAlbumDetail(albumID)
                //在子线程调用请求
                .subscribeOn(Schedulers.io())
                //在主线程调用回调
                .observeOn(AndroidSchedulers.mainThread())
                .map(new Function<BaseEntity<AlbumDetailEntity>, AlbumDetailEntity>() {
                    @Override
                    public AlbumDetailEntity apply(BaseEntity<AlbumDetailEntity> baseEntity) throws Exception {
                        // On a failed reply the server message is shown as a toast, and no album
                        // is returned.
                        if (baseEntity.isSuccess()) {
                            return baseEntity.res_data;
                        } else {
                            mView.showToast(baseEntity.msg);
                        }
                        return null;
                    }
                })
                .subscribe(new Consumer<AlbumDetailEntity>() {
                    @Override
                    public void accept(AlbumDetailEntity data) throws Exception {
                        // The state is recorded before showHeadData, because a later tap on the
                        // collect button sends this value back to the server.
                        if (data.isAlbumCollected()) {
                            collection_status = "1";
                        } else {
                            collection_status = "0";
                        }
                        mView.showHeadData(data);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.d("ERROR == " + throwable.getMessage());
                    }
                });

    }

    /**
     * 收藏和取消专辑
     */
    @Override
    public void collectionAlbum(String albumID) {
        // Sends the current state, not the wanted one. With status "0", a success means the album
        // is now collected, so the view shows 取消收藏 and the status becomes "1"; with "1" it goes
        // the other way, and a failure leaves the status unchanged.
        CourseRepository.getInstance().collection(albumID, collection_status, "1")
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity>() {
                    @Override
                    public void accept(BaseEntity baseEntity) throws Exception {
                        if (baseEntity.isSuccess()) {
                            if (collection_status.equals("0")){
                                mView.refreshCollectionState(true);
                                mView.showToast("收藏成功");
                                collection_status = "1";
                            } else {
                                mView.refreshCollectionState(false);
                                mView.showToast("已取消收藏");
                                collection_status = "0";
                            }
                        } else {
                            mView.showToast(baseEntity.msg);
                        }
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.d("ERROR == " + throwable.getMessage());
                    }
                });
    }

    @Override
    public void onPlay(String id, String type, String source) {
        CourseRepository.getInstance().onPlay(id, type, source)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<BaseEntity>() {
                    @Override
                    public void accept(BaseEntity baseEntity) throws Exception {
                        // Runs for every reply, successful or not: it closes open MediaActivity
                        // instances, shows the server message and then asks the view to open a new
                        // MediaActivity.
                        ActivityTack.INSTANCE.finishAllActivity(MediaActivity.class);
                        mView.showToast(baseEntity.msg);
                        mView.goMediaActivity();
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        L.d(throwable.getMessage());
                    }
                });
    }

    @Override
    public void exitClass(String classID) {
        // Passes null as the first argument; on success it shows a toast and calls
        // quitClassSuccess, and on failure it shows the server message.
        ClassRepository.Companion.requestQuitCourses(null, classID)
                .subscribe(new Consumer<BaseEntity<Object>>() {
                    @Override
                    public void accept(BaseEntity<Object> baseEntity) throws Exception {
                        if (baseEntity.isSuccess()) {
                            mView.showToast("退出课表成功");
                            mView.quitClassSuccess();
                        } else {
                            mView.showToast(baseEntity.msg);
                        }
                    }
                }, throwable -> {});
    }


}

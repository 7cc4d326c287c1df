/*
 * Presents an action menu for one course: open its album, test on the phone, play it on the bound
 * robot, or toggle its favourite state. Each action dismisses the dialog and reports one of the
 * TYPE constants to DialogCallBack before doing its own work. Play and favourite both require a
 * logged-in user with a bound device, then call CourseRepository on the io scheduler and handle
 * the reply on the main thread. A successful favourite change flips the bean's is_collect and
 * posts an update_audio event.
 */
package com.dralevo.robot.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.util.Log;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.BaseEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.entity.EventEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.dralevo.robot.util.ToastUtil;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import org.greenrobot.eventbus.EventBus;

public class VoiceSelectDialog extends Dialog {
    /**
     * Codes passed to DialogCallBack.onClick so the caller knows which row was chosen; the dialog
     * still performs the album, play and favourite work itself.
     */
    public static final int TYPE_ALBUM = 0;
    public static final int TYPE_PHONE_TEST = 1;
    public static final int TYPE_DEVICE_PLAY = 2;
    public static final int TYPE_COLLECTION = 3;

    private DialogCallBack callBack;
    private Context mContext;
    private String title;
    private boolean isShowLookAlbum;
    /**
     * The course acted on; the favourite handler writes to is_collect on this same object, so the
     * caller's reference sees the new state.
     */
    private CoursesEntity.CoursesBean mCousesBean;

    public VoiceSelectDialog(@NonNull Context context, String title, boolean isShowLookAlbum, CoursesEntity.CoursesBean coursesBean, DialogCallBack dialogCallBack) {
        super(context, R.style.translucentDialog);
        mContext = context;
        this.title = title;
        this.isShowLookAlbum = isShowLookAlbum;
        mCousesBean = coursesBean;
        callBack = dialogCallBack;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_voice_select);
        RelativeLayout rlAlbum = findViewById(R.id.rl_album);
        TextView tvCollection = findViewById(R.id.tv_collection);
        // The label is chosen once, when the dialog is created; a later toggle changes the bean
        // but not this text.
        if (mCousesBean.isCollected()) {
            tvCollection.setText("取消收藏");
        } else {
            tvCollection.setText("收藏");
        }

        if (isShowLookAlbum) {
            rlAlbum.setVisibility(View.VISIBLE);
        } else {
            rlAlbum.setVisibility(View.GONE);
        }

        TextView txt = findViewById(R.id.tvTitle);
        txt.setText(title);
        findViewById(R.id.ivClose).setOnClickListener(view -> {
            if (isShowing()) {
                dismiss();
            }
        });
        rlAlbum.setOnClickListener(view -> {
            // Every row dismisses before reporting to the callback, so the dialog closes even when
            // a later check returns early or the request fails.
            dismiss();
            callBack.onClick(TYPE_ALBUM);
            mContext.startActivity(new Intent(mContext, AlbumDetailActivity.class).putExtra("series_id", mCousesBean.series_id));
        });
        findViewById(R.id.rl_phone_test).setOnClickListener(view -> {
            dismiss();
            // Phone testing is left entirely to the callback; the dialog starts nothing itself.
            callBack.onClick(TYPE_PHONE_TEST);
        });
        findViewById(R.id.rl_device_play).setOnClickListener(view -> {
            dismiss();
            callBack.onClick(TYPE_DEVICE_PLAY);
            // Login is checked before binding, so a logged-out user goes to the login screen
            // without seeing the bind prompt.
            if (!SPEngine.getSPEngine().getLoginState()) {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                return;
            }
            if (!SPEngine.getSPEngine().getRobotInfo().getHasBindDevice()) {
                ToastUtil.showToast(mContext.getString(R.string.plz_binddevice));
                mContext.startActivity(new Intent(mContext, RobotListActivity.class));
                return;
            }

            // Three statistics properties are recorded under the same key: course title, user id
            // and robot id. They are sent before the play request, so they are logged even when
            // the request fails.
            TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.robotonPlayAudio, TencentStatisticsUtils.audioName, mCousesBean.course_title);
            TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.robotonPlayAudio,TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());
            TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.robotonPlayAudio, TencentStatisticsUtils.robotID,SPEngine.INSTANCE.getRobotInfo().getRobotId());
            // Only a successful reply calls ActivityTack.finishAllActivity with MediaActivity and
            // then starts a fresh MediaActivity; otherwise the reply's msg is toasted, and a
            // thrown error shows the generic network error text.
            CourseRepository.getInstance().onPlay(mCousesBean.course_id, "2", mCousesBean.series_id)
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseEntity>() {
                        @Override
                        public void accept(BaseEntity baseEntity) throws Exception {
                            if (baseEntity.isSuccess()) {
                                ActivityTack.INSTANCE.finishAllActivity(MediaActivity.class);
                                Intent intent = new Intent();
                                intent.setClass(mContext, MediaActivity.class);
                                mContext.startActivity(intent);
                            } else {
                                ToastUtil.showToast(baseEntity.msg);
                            }
                        }
                    }, throwable -> ToastUtil.showToast(R.string.network_error));
        });
        findViewById(R.id.rl_collection).setOnClickListener(view -> {
            dismiss();
            callBack.onClick(TYPE_COLLECTION);
            if (!SPEngine.getSPEngine().getLoginState()) {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
                return;
            }
            if (!SPEngine.getSPEngine().getRobotInfo().getHasBindDevice()) {
                ToastUtil.showToast(mContext.getString(R.string.plz_binddevice));
                mContext.startActivity(new Intent(mContext, RobotListActivity.class));
                return;
            }
            Log.i("isCollected", "isCollected == " + mCousesBean.is_collect);
            // The status sent is the current state, not the target: a collected course sends "1"
            // and an uncollected one sends "0".
            String collectionStatus = mCousesBean.isCollected() ? "1" : "0";
            CourseRepository.getInstance().collection(mCousesBean.course_id, collectionStatus, "2")
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<BaseEntity>() {
                        @Override
                        public void accept(BaseEntity baseEntity) throws Exception {
                            if (baseEntity.isSuccess()) {
                                // The local flag is flipped by comparing the raw string; a value
                                // other than "0" or "1" is left unchanged and no toast shows,
                                // though the update event is still posted.
                                if (mCousesBean.is_collect.equals("0")) {
                                    ToastUtil.showToast("收藏成功");
                                    mCousesBean.is_collect = "1";
                                } else if (mCousesBean.is_collect.equals("1")) {
                                    mCousesBean.is_collect = "0";
                                    ToastUtil.showToast("取消收藏成功");
                                }
                                // Posted after any successful reply so that subscribers to
                                // EventEntity can react; the second argument is null.
                                EventBus.getDefault().post(new EventEntity("update_audio", null));
                            } else {
                                ToastUtil.showToast(baseEntity.msg);
                            }
                        }
                    }, throwable -> ToastUtil.showToast(R.string.network_error));
        });
    }
}

/*
 * Binds course entries to list rows that show the title, duration, play count, a divider and a
 * playing marker, and wires two buttons on each row. The more button opens a selection dialog. Its
 * option 1 toggles a local preview through the one MediaPlayer the adapter owns, flipping
 * isPlaying flags in the shared data list so that only the chosen row stays marked, then redraws
 * every row. The play button checks the login state and device binding, sends the repository's
 * onPlay request and opens MediaActivity on success. VoiceSearchFragment calls releaseMediaPlayer
 * in its onDestroy, after which the player field is null.
 */
package com.dralevo.robot.ui.content.search;

import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.robot.ActivityTack;
import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.ui.bindDevice.RobotListActivity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailList.AlbumDetailListFragment;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.dralevo.robot.util.TimeUtils;
import com.dralevo.robot.util.ToastUtil;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;

public class VoiceSearchAdapter extends BaseRvAdapter<CoursesEntity.CoursesBean, BaseViewHolder> {

    /**
     * One player reused for every row's preview; it is public, and releaseMediaPlayer sets it to
     * null.
     */
    public  MediaPlayer mMediaPlayer;
    private Context mContext;
    private boolean isShowAlbum;
    /**
     * Keeps the list reference passed in, and the preview toggle edits its entries in place, so a
     * caller holding the same list (as VoiceSearchFragment does) sees the flags change.
     */
    private List<CoursesEntity.CoursesBean> data;

    public VoiceSearchAdapter(Context context, @Nullable List<CoursesEntity.CoursesBean> data) {
        super(R.layout.item_album_detail_music, data);
        this.mContext = context;
        this.data = data;
        mMediaPlayer = new MediaPlayer();
    }


    @Override
    public void convert(BaseViewHolder helper, CoursesEntity.CoursesBean item) {

        ConstraintLayout mConstraintLayout = helper.getView(R.id.mConstraintLayout);
        ProgressBar progressBar = helper.getView(R.id.progressBar);
        TextView tv_music_name = helper.getView(R.id.tv_music_name);
        TextView tv_time = helper.getView(R.id.tv_time);

        ImageView iv_music_more = helper.getView(R.id.iv_music_more);
        ImageView iv_play = helper.getView(R.id.iv_play);
        tv_music_name.setText(item.course_title);
        // duration must be an integer string, because Integer.parseInt throws
        // NumberFormatException on empty or non-numeric text and the bind then fails.
        tv_time.setText(TimeUtils.timeParse(Integer.parseInt(item.duration)));
        View view_divider = helper.getView(R.id.view_divider);
        TextView tv_playCount = helper.getView(R.id.tv_playCount);
        // A null or empty play count is shown as 0.
        if (TextUtils.isEmpty(item.playing_count))
            tv_playCount.setText("0");
        else
            tv_playCount.setText(item.playing_count);

        // Recomputed on every bind from the hosting context: false only inside
        // AlbumDetailActivity, true everywhere else, and passed to the dialog as its album flag.
        isShowAlbum = !(mContext instanceof AlbumDetailActivity);
        view_divider.setVisibility(item.dividerShow ? View.VISIBLE : View.GONE);

        // Rows are recycled, so both branches set the progress bar and the title colour
        // explicitly; otherwise a reused row could keep another item's playing look.
        if (item.isPlaying){
               //开始播放
               progressBar.setVisibility(View.VISIBLE);
               tv_music_name.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }else {
              progressBar.setVisibility(View.GONE);
              tv_music_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }

        //点击更多按钮弹出选择对话框，选项1为手机试听
        iv_music_more.setOnClickListener(v -> {
            DialogFactory.showVoiceSelectDialog(mContext, item.course_title, isShowAlbum,item, flag -> {
                // Read when the dialog answers, not when the row was bound, so it matches the
                // row's position at that moment.
                int layoutPosition = helper.getLayoutPosition();
                if (flag == 1) {

                     TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.apponPlayAudio, TencentStatisticsUtils.audioName, item.course_title);
                     TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.apponPlayAudio, TencentStatisticsUtils.userID, SPEngine.getSPEngine().getUserInfo().getUserId());

                     // Walks the whole list so the tapped entry is toggled and every other entry
                     // is cleared. For example, with three rows where row 0 is playing, option 1
                     // on row 2 clears row 0, marks row 2 and starts its audio; option 1 on row 2
                     // again unmarks it and stops the player.
                     for (int i = 0; i < data.size(); i++) {
                        if (i == layoutPosition){
                            if (!data.get(i).isPlaying){
                                data.get(i).isPlaying = true;
                                playMediaplayer(data.get(layoutPosition));

                                //播放此段音乐
                                ToastUtil.showToast("开始手机试听");
                                // Static flag on AlbumDetailListFragment, set true when a preview
                                // starts here and false when it is stopped here.
                                AlbumDetailListFragment.voiceSing = true;

                            }else {
                                data.get(i).isPlaying = false;
                                AlbumDetailListFragment.voiceSing = false;
                                //暂停播放此段音乐
                                ToastUtil.showToast("停止手机试听");
                                stopMediaplayer();
                            }
                        }else {
                            data.get(i).isPlaying = false;
                        }
                    }
                     // Full redraw, because any row's flag may have changed in the loop.
                     notifyDataSetChanged();
                }

                // The dialog callback is a Kotlin function type, so the lambda has to return Unit.
                return Unit.INSTANCE;
            });
        });

        //点击播放按钮调用接口，跳转到播放页面
        iv_play.setOnClickListener(v -> {
            // A logged-out user is only sent to LoginActivity, and no request is made.
            if (!SPEngine.getSPEngine().getLoginState()) {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            } else {
                // Without a bound device, a toast is shown and the robot list opens instead; the
                // return skips the request.
                if (!SPEngine.getSPEngine().getRobotInfo().getHasBindDevice()) {
                    ToastUtil.showToast(mContext.getString(R.string.plz_binddevice));
                    mContext.startActivity(new Intent(mContext, RobotListActivity.class));
                    return;
                }
                // Sends the course id, "2" and the series id. The request runs on the io
                // scheduler, and its result is handled on the main thread, where toasts and
                // activity starts may run.
                CourseRepository.getInstance().onPlay(item.course_id, "2", item.series_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            if (response.isSuccess()) {
                                // ActivityTack.finishAllActivity is called with MediaActivity
                                // before a new MediaActivity is started.
                                ActivityTack.INSTANCE.finishAllActivity(MediaActivity.class);
                                mContext.startActivity(new Intent(mContext,MediaActivity.class));
                            } else {
                                ToastUtil.showToast(response.msg);
                            }

                        }, throwable -> ToastUtil.showToast(R.string.network_error));
            }
        });
    }



    /**
     * reset puts the player back to idle whatever it was doing, which setDataSource needs.
     * prepareAsync returns at once, and onPrepared starts playback when the source is ready. An
     * IOException from setDataSource is caught and only printed.
     */
    public  void playMediaplayer(CoursesEntity.CoursesBean item) {

        try {
            mMediaPlayer.reset();
            mMediaPlayer.setDataSource(item.course_url);
            mMediaPlayer.prepareAsync();
            mMediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mMediaPlayer.start();
                    item.isPlaying = true;
                }
            });
        } catch (IOException e) {
            e.printStackTrace();
        }

    }

      /**
       * stop leaves the player in the stopped state; the next playMediaplayer call resets it
       * before setting a new source.
       */
      public  void stopMediaplayer(){
          if (mMediaPlayer != null){
              mMediaPlayer.stop();
          }

      }

      /**
       * Frees the player and nulls the field, so stopMediaplayer does nothing afterwards.
       */
      public void releaseMediaPlayer(){
          if (mMediaPlayer != null) {
              mMediaPlayer.release();
              mMediaPlayer = null;
          }
      }


}

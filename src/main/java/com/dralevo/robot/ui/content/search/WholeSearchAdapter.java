/*
 * Renders the combined search results as one list of four row kinds: section heads, album rows,
 * audio rows and "view all" footers. The constructor binds each kind to its own layout, and
 * convert picks the kind from the row's view type. Album rows open the album detail screen. Audio
 * rows offer the same local preview and onPlay actions as the audio results list. Footers switch
 * the hosting ContentSearchActivity to the album or audio tab. Footers show counts from the full
 * lists passed to setData, so setData must come before footer rows bind. Previews share one
 * MediaPlayer, which releaseMediaPlayer frees.
 */
package com.dralevo.robot.ui.content.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.media.MediaPlayer;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dralevo.robot.R;
import com.dralevo.robot.dialog.DialogFactory;
import com.dralevo.robot.entity.AlbumEntity;
import com.dralevo.robot.entity.CoursesEntity;
import com.dralevo.robot.entity.WholeSearchEntity;
import com.dralevo.robot.net.repository.CourseRepository;
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity;
import com.dralevo.robot.ui.login.LoginActivity;
import com.dralevo.robot.ui.vod.MediaActivity;
import com.dralevo.robot.util.GlideUtil;
import com.dralevo.robot.util.SPEngine;
import com.dralevo.robot.util.TimeUtils;
import com.dralevo.robot.util.ToastUtil;
import com.dralevo.robot.widget.RoundedImageView;
import com.zh.adapterhelperlibrary.BaseMultiAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.List;

import kotlin.Unit;

public class WholeSearchAdapter extends BaseMultiAdapter<WholeSearchEntity, BaseViewHolder> {

    /**
     * One player shared by all audio rows; releaseMediaPlayer sets it to null.
     */
    private MediaPlayer mMediaPlayer;
    private Context mContext;
    /**
     * Overwritten with the bar of each audio row as it binds, so it holds only the most recently
     * bound one.
     */
    private ProgressBar progressBar;
    
    /**
     * Full album and audio result lists; only their sizes are read, for the footer texts.
     */
    List<AlbumEntity.SeriesListBean> series_list;
    List<CoursesEntity.CoursesBean> course_list;
    public WholeSearchAdapter(Context mContext,@Nullable List<WholeSearchEntity> data) {
        super(data);
        this.mContext = mContext;
        mMediaPlayer = new MediaPlayer();
        //绑定多个布局
        bindTypeToView(WholeSearchEntity.TYPE_HEAD, R.layout.layout_search_head);
        bindTypeToView(WholeSearchEntity.TYPE_ALBUM, R.layout.layout_album_list_item);
        // Audio rows use the same layout as VoiceSearchAdapter rows, so the same view ids are
        // looked up.
        bindTypeToView(WholeSearchEntity.TYPE_VOICE, R.layout.item_album_detail_music);
        bindTypeToView(WholeSearchEntity.TYPE_BOTTOM, R.layout.layout_more);
    }
    public void setData(List<AlbumEntity.SeriesListBean> series_list,List<CoursesEntity.CoursesBean> course_list){
        this.series_list = series_list;
        this.course_list = course_list;
    }
    
    /**
     * The lint suppression covers String.format being called without a Locale.
     */
    @SuppressLint("DefaultLocale")
    @Override
    public void convert(BaseViewHolder helper, WholeSearchEntity item) {
        int itemViewType = helper.getItemViewType();
        switch (itemViewType){
            case WholeSearchEntity.TYPE_HEAD:
                TextView tv_content_name = helper.getView(R.id.tv_content_name);
                // headTag picks the label; a tag other than album or voice leaves whatever text
                // the recycled view already held.
                switch (item.headTag){
                    case WholeSearchEntity.TYPE_TAG_ALBUM:
                        tv_content_name.setText("专辑");
                        break;
                    case WholeSearchEntity.TYPE_TAG_VOICE:
                        tv_content_name.setText("音频");
                        break;
                }
                break;
            case WholeSearchEntity.TYPE_ALBUM://专辑item
                RoundedImageView iv_theme_pic = helper.getView(R.id.iv_theme_pic);
                TextView tv_main_title = helper.getView(R.id.tv_main_title);
                TextView tv_second_title = helper.getView(R.id.tv_second_title);
                TextView tv_play_counts = helper.getView(R.id.tv_play_counts);
                RelativeLayout mParentView = helper.getView(R.id.mParentView);
                tv_main_title.setText(item.series_title);
                tv_second_title.setText(item.series_abstract);
                tv_play_counts.setText(String.format("共%s节", item.course_count));
                GlideUtil.loadRounded(mContext,item.img_url,iv_theme_pic);
                //跳转专辑声音列表页面
                mParentView.setOnClickListener(v->{
                    mContext.startActivity(new Intent(mContext, AlbumDetailActivity.class).putExtra("series_id",item.series_id));
                });

                TextView tv_count = helper.getView(R.id.tv_count);
                // A null or empty play count is shown as 0.
                if (TextUtils.isEmpty(item.playing_count)){
                    tv_count.setText("0");
                }
                else{
                    tv_count.setText(item.playing_count);
                }
             break;
            case WholeSearchEntity.TYPE_VOICE://声音item
                showVoiceItemData(helper,item);
                break;
            case WholeSearchEntity.TYPE_BOTTOM:// 更多
                // The footer's headTag decides both which list's size is shown and which tab the
                // click opens.
                TextView mMore_textView = helper.getView(R.id.tv_info);

                switch (item.headTag){
                    case WholeSearchEntity.TYPE_TAG_ALBUM:
                        // The count is series_list.size(), so setData must have supplied the list,
                        // or this throws NullPointerException.
                        mMore_textView.setText(String.format("查看全部%d个专辑",series_list.size()));
                        // The cast needs the adapter's context to be a ContentSearchActivity;
                        // albums pass index 1 and audio passes index 2.
                        mMore_textView.setOnClickListener(v->{
                            ((ContentSearchActivity)mContext ).indicatorTo(1);
                        });
                        break;
                    case WholeSearchEntity.TYPE_TAG_VOICE:
                        mMore_textView.setText(String.format("查看全部%d个音频",course_list.size()));
                        mMore_textView.setOnClickListener(v->{
                            ((ContentSearchActivity)mContext ).indicatorTo(2);
                        });
                        break;
                }
                break;

            default:
                break;

        }


    }

    private void showVoiceItemData(BaseViewHolder helper,WholeSearchEntity item) {
        ConstraintLayout mConstraintLayout = helper.getView(R.id.mConstraintLayout);
        progressBar = helper.getView(R.id.progressBar);
        TextView tv_music_name = helper.getView(R.id.tv_music_name);
        TextView tv_time = helper.getView(R.id.tv_time);

        ImageView iv_music_more = helper.getView(R.id.iv_music_more);
        ImageView iv_play = helper.getView(R.id.iv_play);
        tv_music_name.setText(item.course_title);
        // duration must be an integer string, or Integer.parseInt throws and the bind fails.
        tv_time.setText(TimeUtils.timeParse(Integer.parseInt(item.duration)));

        TextView tv_playCount = helper.getView(R.id.tv_playCount);
        if (TextUtils.isEmpty(item.playing_count))
            tv_playCount.setText("0");
        else
            tv_playCount.setText(item.playing_count);

        // Rows are recycled, so both branches set the bar visibility and the title colour
        // explicitly.
        if (item.isPlaying){
            //开始播放
            progressBar.setVisibility(View.VISIBLE);
            tv_music_name.setTextColor(mContext.getResources().getColor(R.color.main_color));
        }else {
             progressBar.setVisibility(View.GONE);
             tv_music_name.setTextColor(mContext.getResources().getColor(R.color.black));
        }
        // The dialog takes a course entry, so one is built from this search entry once per bind
        // and captured by the click listener.
        CoursesEntity.CoursesBean coursesBean = new CoursesEntity.CoursesBean(item);
        iv_music_more.setOnClickListener(v -> {
            //选项1为手机试听
            DialogFactory.showVoiceSelectDialog(mContext, item.course_title, true,coursesBean, flag -> {
                if (flag == 1) {
                    // Only this entry's own flag is read and flipped; the other rows keep theirs.
                    if (!item.isPlaying){
                        item.isPlaying = true;
                        playMediaplayer(item);
                        //播放此段音乐
                        WholeSearchFragment.voiceSing = true;

                    }else {
                        item.isPlaying = false;
                        WholeSearchFragment.voiceSing = false;
                        //暂停播放此段音乐
                        stopMediaplayer();
                    }

                    // Redraws every row so the progress bar and the colour follow the new flag.
                    notifyDataSetChanged();
                }
                return Unit.INSTANCE;
            });
        });

        //点击播放按钮跳转到播放页面
        iv_play.setOnClickListener(v -> {
            // Only the login state is checked here; a logged-out user is sent to LoginActivity and
            // nothing is requested.
            if (!SPEngine.getSPEngine().getLoginState()) {
                mContext.startActivity(new Intent(mContext, LoginActivity.class));
            } else {
                // Sends the course id, "2" and the series id on the io scheduler and handles the
                // result on the main thread. Success opens MediaActivity, a failed response shows
                // its message, and an error shows the network error toast.
                CourseRepository.getInstance().onPlay(item.course_id, "2", item.series_id)
                        .subscribeOn(Schedulers.io())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(response -> {
                            if (response.isSuccess()) {
                                mContext.startActivity(new Intent(mContext,MediaActivity.class));
                            } else {
                                ToastUtil.showToast(response.msg);
                            }
                        }, throwable -> ToastUtil.showToast(R.string.network_error));
            }
        });
    }

    /**
     * reset returns the player to idle, the course_url source is set, preparation runs
     * asynchronously, and onPrepared starts playback. An IOException from setDataSource is caught
     * and only printed.
     */
    public  void playMediaplayer(WholeSearchEntity item) {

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
       * stop leaves the player stopped; playMediaplayer resets it before the next source.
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

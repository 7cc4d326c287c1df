/*
 * Binds audio entries into rows showing title, duration, play count and playing state, plus a play
 * button and a more button. The play button's tag is the item's link_id and the more button's tag
 * is the item itself. Taps pass these to the onAudioPlayCallback set by the owner, along with the
 * current adapter position for the more button. The highlight is set again on every bind, so
 * rebinding after playing_status changes moves it to the new row.
 */
package com.dralevo.robot.ui.vod.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dralevo.robot.MyApplication;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.CollectAlbumListEntity;
import com.dralevo.robot.util.TimeUtils;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class AudioListAdapter extends BaseRvAdapter<CollectAlbumListEntity.AlbumEntity, BaseViewHolder> {

    /**
     * The list reference from the constructor, used for the last-row divider check.
     */
    public List<CollectAlbumListEntity.AlbumEntity> AlbumData;

    private onAudioPlayCallback onCallback;

    public AudioListAdapter(int layoutResId, @Nullable List<CollectAlbumListEntity.AlbumEntity> data, Context context) {
        super(layoutResId, data);
        this.AlbumData = data;
    }

    @Override
    public void convert(final BaseViewHolder helper, CollectAlbumListEntity.AlbumEntity item) {
        final ProgressBar progressBar = helper.getView(R.id.progressBar);
        TextView mTitle = helper.getView(R.id.tv_audio_title);
        TextView mTvTime = helper.getView(R.id.tv_audio_time);
        ImageView mPlayIcon = helper.getView(R.id.image_play);
        ImageView mMore = helper.getView(R.id.image_more);
        TextView tv_play_count = helper.getView(R.id.tv_play_count);
        tv_play_count.setVisibility(View.VISIBLE);
        if (item.playing_count.isEmpty()) {
            tv_play_count.setText("0");
        } else {
            tv_play_count.setText(item.playing_count);
        }
        // A playing_status of 1 marks the item as playing, which shows the progress bar and the
        // title in the main color; any other value gives the plain style.
        if (item.playing_status == 1) {
            progressBar.setVisibility(View.VISIBLE);
            mTitle.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.main_color));
        } else {
            progressBar.setVisibility(View.GONE);
            mTitle.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.text_primary));
        }
        mTitle.setText(item.title);
        // A zero duration leaves the time text as it was, so a reused row may keep an earlier
        // value.
        if (item.duration != 0) {
            String time = TimeUtils.timeParse(item.duration);
            mTvTime.setText(time);
        }

        mPlayIcon.setTag(item.link_id);
        mPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Taps do nothing until a callback is set.
                if (onCallback != null && view.getTag() != null)
                    onCallback.onClick((String) view.getTag());
            }
        });

        mMore.setVisibility(View.VISIBLE);
        mMore.setTag(item);
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (onCallback != null && view.getTag() != null)
                    onCallback.onClickMore((CollectAlbumListEntity.AlbumEntity) view.getTag(),helper.getAdapterPosition());
            }
        });

        View divider = helper.getView(R.id.divider);
        // The last row has no divider, e.g. position 2 of three items.
        if (helper.getPosition() == AlbumData.size() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void setOnCallback(onAudioPlayCallback onCallback) {
        this.onCallback = onCallback;
    }

    /**
     * onClick receives the link id from the play button, and onClickMore receives the item and its
     * position from the more button.
     */
    public interface onAudioPlayCallback {
        void onClick(String linkId);

        void onClickMore(CollectAlbumListEntity.AlbumEntity item,int position);
    }
}

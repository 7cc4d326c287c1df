/*
 * Binds play-history entries into rows with the course title, duration and a playing marker, plus
 * play and more buttons. Both buttons carry the whole entry as their tag and hand it to the
 * PlayHistoryCallBack. The more button also passes the current adapter position. The divider check
 * uses the list passed to the constructor.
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
import com.dralevo.robot.entity.PlayHistoryListEntity;
import com.dralevo.robot.util.TimeUtils;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import java.util.List;

public class PlayHistoryAdapter extends BaseRvAdapter<PlayHistoryListEntity.PlayHistoryEntity, BaseViewHolder> {

    /**
     * The same list given to the base adapter; it is read only for the divider check.
     */
    private List<PlayHistoryListEntity.PlayHistoryEntity> mHistoryList;
    private PlayHistoryCallBack playHistoryCallBack;

    public PlayHistoryAdapter(int layoutResId, @Nullable List<PlayHistoryListEntity.PlayHistoryEntity> data, Context context) {
        super(layoutResId, data);
        this.mHistoryList = data;
    }

    @Override
    public void convert(final BaseViewHolder helper, PlayHistoryListEntity.PlayHistoryEntity item) {
        final ProgressBar progressBar = helper.getView(R.id.progressBar);
        TextView mTitle = helper.getView(R.id.tv_audio_title);
        TextView mTvTime = helper.getView(R.id.tv_audio_time);
        ImageView mPlayIcon = helper.getView(R.id.image_play);
        ImageView mMore = helper.getView(R.id.image_more);
        // isPlaying shows the progress bar and a main-color title; otherwise the bar is hidden and
        // the title uses the plain color. Both branches set both views, so a reused row never
        // keeps an old highlight.
        if (item.isPlaying) {
            progressBar.setVisibility(View.VISIBLE);
            mTitle.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.main_color));
        } else {
            progressBar.setVisibility(View.GONE);
            mTitle.setTextColor(ContextCompat.getColor(MyApplication.getInstance(), R.color.text_primary));
        }
        mTitle.setText(item.course_title);
        // The duration is formatted by TimeUtils.getHour only when it is nonzero; zero leaves the
        // previous text in place.
        if (item.duration != 0) {
            String time = TimeUtils.getHour(item.duration);
            mTvTime.setText(time);
        }

        // The whole entry is the tag, so the callback receives it without a lookup by position.
        mPlayIcon.setTag(item);
        mPlayIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Without a callback a tap does nothing.
                if (playHistoryCallBack != null) {
                    playHistoryCallBack.onClickPlay((PlayHistoryListEntity.PlayHistoryEntity) view.getTag());
                }
            }
        });

        mMore.setVisibility(View.VISIBLE);
        mMore.setTag(item);
        mMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (playHistoryCallBack != null) {
                    // The position is read at click time, not at bind time, so it follows later
                    // inserts and removals.
                    playHistoryCallBack.onClickMore((PlayHistoryListEntity.PlayHistoryEntity) view.getTag(), helper.getAdapterPosition());
                }
            }
        });

        View divider = helper.getView(R.id.divider);
        // For example, with four entries position 3 hides the divider.
        if (helper.getPosition() == mHistoryList.size() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    public void setPlayHistoryCallBack(PlayHistoryCallBack playHistoryCallBack) {
        this.playHistoryCallBack = playHistoryCallBack;
    }

    /**
     * Implemented by the owner; onClickMore gets the entry and its current position, and
     * onClickPlay gets the entry alone.
     */
    public interface PlayHistoryCallBack {
        void onClickMore(PlayHistoryListEntity.PlayHistoryEntity item, int position);

        void onClickPlay(PlayHistoryListEntity.PlayHistoryEntity item);
    }
}

/*
 * Binds collected-album entries into list rows showing cover, title, course count, play count and
 * a play button. The play button carries the album's link_id as its tag. A tap logs statistics
 * events and hands that id to the AlbumCallBack set by the owner. A divider separates the rows,
 * except after the last one.
 */
package com.dralevo.robot.ui.vod.adapter;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.dralevo.robot.R;
import com.dralevo.robot.entity.CollectAlbumListEntity;
import com.dralevo.robot.util.TencentStatisticsUtils;
import com.zh.adapterhelperlibrary.BaseRvAdapter;
import com.zh.adapterhelperlibrary.BaseViewHolder;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;

public class AlbumListAdapter extends BaseRvAdapter<CollectAlbumListEntity.AlbumEntity, BaseViewHolder> {

    /**
     * The same list given to the base adapter; it is read only for the last-row check.
     */
    private List<CollectAlbumListEntity.AlbumEntity> mEntityList;
    private Context mContext;
    private AlbumCallBack albumCallBack;

    public AlbumListAdapter(int layoutResId, @Nullable List<CollectAlbumListEntity.AlbumEntity> data, Context context) {
        super(layoutResId, data);
        this.mEntityList = data;
        this.mContext = context;
    }

    public void setAlbumCallBack(AlbumCallBack albumCallBack) {
        this.albumCallBack = albumCallBack;
    }

    @Override
    public void convert(BaseViewHolder helper, CollectAlbumListEntity.AlbumEntity item) {
        ImageView image_album = helper.getView(R.id.image_album);
        TextView tv_album_count = helper.getView(R.id.tv_album_count);
        TextView tv_album_name = helper.getView(2131296909);

        helper.getView(R.id.tv_album_name);
        // An empty course_count leaves the count text untouched, so a reused row keeps whatever it
        // showed before.
        if (!StringUtils.isEmpty(item.course_count)) {
            tv_album_count.setText(String.format(mContext.getString(R.string.album_count), item.course_count));
        }


        TextView tv_play_count = helper.getView(R.id.tv_play_count);
        tv_play_count.setVisibility(View.VISIBLE);
        // An empty play count is shown as "0".
        if (item.playing_count.isEmpty()) {
            tv_play_count.setText("0");
        } else {
            tv_play_count.setText(item.playing_count);
        }
        // A missing title shows as empty text.
        tv_album_name.setText(StringUtils.isEmpty(item.title) ? "" : item.title);
        // Loads the cover without animation and shows the launcher icon if loading fails.
        Glide.with(mContext).load(item.img_url).dontAnimate().error(R.mipmap.ic_launcher).into(image_album);

        helper.getView(R.id.image_play).setTag(item.link_id);
        helper.getView(R.id.image_play).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing is logged or played until a callback is set. Only the page-name event
                // depends on the tag; the button event and onPlay run on every such tap.
                if (albumCallBack != null) {
                    if (v.getTag() != null)
                        TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.robotonPlayAlbum, TencentStatisticsUtils.pageName, "我的收藏");
                    TencentStatisticsUtils.setStatisticsKeyAndPro(mContext, TencentStatisticsUtils.robotonPlayAlbum, TencentStatisticsUtils.buttonName, "点击点播专辑");
                    albumCallBack.onPlay((String) v.getTag());
                }
            }
        });

        View divider = helper.getView(R.id.divider);
        // The divider is hidden on the last row, e.g. on position 4 of five albums.
        if (helper.getPosition() == mEntityList.size() - 1) {
            divider.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Implemented by the owner, which receives the link id of the album whose play button was
     * tapped.
     */
    public interface AlbumCallBack {
        void onPlay(String linkID);
    }
}

/*
 * Fills each theme list row with an album's title and its cover image, using default_image_list as
 * the placeholder, and opens AlbumDetailActivity for that album when the row is tapped. The
 * album's series_id passes from the bound entity to the click handler through the row view's tag.
 */
package com.dralevo.robot.ui.main.adapter

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.ui.content.albumList.AlbumListEntity
import com.dralevo.robot.util.GlideUtil
import com.zhy.adapter.recyclerview.CommonAdapter
import com.zhy.adapter.recyclerview.base.ViewHolder

class ThemeItemAdapter(context: Context, entity: List<AlbumListEntity.AlbumListBean>) :
        CommonAdapter<AlbumListEntity.AlbumListBean>(context, R.layout.item_theme_content_view, entity)
{
    override fun convert(holder: ViewHolder, entity: AlbumListEntity.AlbumListBean, position: Int)
    {
        val imageTheme = holder.getView<ImageView>(R.id.image_theme)
        val tvThemeName = holder.getView<TextView>(R.id.tv_theme_name)

        tvThemeName.text = entity.series_title

        GlideUtil.loadImage(mContext,entity.img_url,imageTheme,R.mipmap.default_image_list)

        // The tag is set again on every bind, so a recycled row view carries the id of the album
        // it currently shows.
        holder.itemView.tag = entity.series_id
        holder.itemView.setOnClickListener(object :View.OnClickListener{
            override fun onClick(view: View)
            {
                // A row with no tag opens nothing.
                if (view.tag != null)
                {
                    mContext.startActivity(Intent(mContext, AlbumDetailActivity::class.java).putExtra("series_id", view.tag as String))
                }

            }
        })

    }
}

/*
 * Binds one series card (rounded cover image and title) inside a recommend row. It sizes every
 * card from the screen width so that three and a half cards span the screen. The gaps between
 * cards are 12dp right margins, and the last card gets none.
 */
package com.dralevo.robot.ui.content.recommend

import android.content.Context
import android.support.constraint.ConstraintLayout
import android.view.ViewGroup
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.ThemeAndSeriesEntity
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.UIUtil
import com.zh.adapterhelperlibrary.BaseRvAdapter
import com.zh.adapterhelperlibrary.BaseViewHolder

class SeriesItemAdapter(private val context: Context, private val list: List<ThemeAndSeriesEntity.SeriesListBean>) :
    BaseRvAdapter<ThemeAndSeriesEntity.SeriesListBean, BaseViewHolder>(
        R.layout.item_theme_content,
        list
    ) {

    /**
     * Read once at construction; later width changes such as rotation are not picked up by an
     * existing adapter.
     */
    private val phoneWidth: Int = context.resources.displayMetrics.widthPixels


    override fun convert(helper: BaseViewHolder, item: ThemeAndSeriesEntity.SeriesListBean) {

        val cl = helper.getView<ConstraintLayout>(R.id.mRootView)
        val dp12 = UIUtil.dp2px(context, 12f)
        // Width is (screen − 5 gaps of 12dp) / 3.5. For example, a 1080px screen where 12dp is
        // 36px gives (1080 − 180) / 3.5 ≈ 257px per card.
        val params = ViewGroup.MarginLayoutParams(
            ((phoneWidth - dp12 * 5) / 3.5F).toInt(), ConstraintLayout.LayoutParams.WRAP_CONTENT
        )

        // Compares against the list given at construction, so only the item at `lastIndex` drops
        // its right margin.
        params.rightMargin = if (helper.layoutPosition == list.lastIndex) 0 else dp12
        cl.layoutParams = params

        GlideUtil.loadRounded(context, item.img_url, helper.getView(R.id.iv_album_pic))
        helper.getView<TextView>(R.id.tv_album_name).text = item.series_title
    }

}

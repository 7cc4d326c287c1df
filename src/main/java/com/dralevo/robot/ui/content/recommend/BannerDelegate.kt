/*
 * Renders the recommend list's single banner row by feeding the presenter's banner list into a
 * SuperBannerView. The adapter supplies both the data and the context. convert compares that data
 * with a local copy and rebuilds the banner only when the contents differ, so repeated binds of an
 * unchanged list leave the pager alone.
 */
package com.dralevo.robot.ui.content.recommend

import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.dralevo.robot.R
import com.dralevo.robot.entity.BannerEntity
import com.dralevo.robot.multi_classify_adapter.MultiClassifyDelegate
import com.dralevo.robot.util.BannerIntentUtil
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.isEqualsContent
import com.zh.superbanneribrary.SuperBannerView
import com.zh.superbanneribrary.SuperHolder
import com.zhy.adapter.recyclerview.base.ViewHolder

class BannerDelegate(internal val recommendAdapter: RecommendAdapter) : MultiClassifyDelegate {
    override fun getItemViewLayoutId(): Int {
        return R.layout.item_recommend_banner
    }

    /**
     * One row holds the whole banner, however many banners the list has.
     */
    override fun getItemSize(): Int {
        return 1
    }

    override fun needShow(): Boolean {
        return !recommendAdapter.presenter.bannerList.isEmpty()
    }

    /**
     * Copy of the last banner list handed to the view, compared on each bind; it starts empty.
     */
    private val cacheList = ArrayList<BannerEntity.BannerBean>()

    override fun convert(holder: ViewHolder, position: Int) {
        val data = recommendAdapter.presenter.bannerList
        // Rebuild only on a content change; otherwise the already configured pager keeps its
        // current pages.
        if (!isEqualsContent(cacheList, data)) {
            cacheList.clear()
            cacheList.addAll(data)
            val bannerView = holder.getView<SuperBannerView>(R.id.bannerViewPager)
            bannerView.setOpenSuperMode(true)//开启超级模式
            bannerView.showIndicator(false)
            bannerView.setSuperModeMargin(12, 8, false)
            // Looping is off for a single banner, e.g. size 1 gives openLoop(false) and size 3
            // gives openLoop(true).
            bannerView.openLoop(cacheList.size != 1)
            bannerView.setViewData(cacheList, object : SuperHolder<BannerEntity.BannerBean> {
                // Set by createView and read by onBind, so createView must run before the first
                // onBind or this lateinit access throws.
                private lateinit var imageView: ImageView
                override fun onBind(itemView: View?, position: Int, bean: BannerEntity.BannerBean) {
                    GlideUtil.loadImage(recommendAdapter.context, bean.img_url, imageView, R.mipmap.default_image_banner)
                    imageView.setOnClickListener({
                        // Constructing BannerIntentUtil with the bean and 1 is the whole click
                        // action; the object is not kept.
                        BannerIntentUtil(recommendAdapter.context, 1, bean)
                    })
                }

                override fun createView(parent: ViewGroup?): View {
                    val view = ImageView(recommendAdapter.context)
                    view.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
                    view.scaleType = ImageView.ScaleType.CENTER_CROP
                    imageView = view
                    return view
                }

            })
        }
    }
}

/*
 * Binds each robot function entry to a row, setting its name and a rounded icon loaded through
 * GlideUtil. Three function keys get a two-state icon chosen from a flag in SPEngine's robotInfo.
 * The lamp and auto-play keys also write both of their icon URLs into robotInfo during binding, so
 * those shared fields take their values from the rows as they are bound.
 */
package com.dralevo.robot.ui.main.adapter

import android.content.Context
import android.widget.ImageView
import android.widget.TextView

import com.dralevo.robot.R
import com.dralevo.robot.entity.RobotFunctionEntity
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.SPEngine
import com.zh.adapterhelperlibrary.BaseRvAdapter
import com.zh.adapterhelperlibrary.BaseViewHolder

class FunctionAdapter(layoutResId: Int, data: List<RobotFunctionEntity.FunctionEntity>,private val mContext: Context) : BaseRvAdapter<RobotFunctionEntity.FunctionEntity, BaseViewHolder>(layoutResId, data) {
    override fun convert(helper: BaseViewHolder, item: RobotFunctionEntity.FunctionEntity) {

        val imageView = helper.getView<ImageView>(R.id.iv_function)
        val textView = helper.getView<TextView>(R.id.tv_function)
        textView.text = item.function_name


        // Keys are compared as exact strings. A key that matches none of the three branches gets
        // the default icon without any status check.
        if (item.function_key == "LAMPLIGHT_CONTROLLER")
        {
            SPEngine.getSPEngine().robotInfo.lightDefaultUrl = item.default_icon_url
            SPEngine.getSPEngine().robotInfo.lightClickUrl = item.click_icon_url

            // A true lightStatus shows the default icon and a false one shows the click icon; the
            // auto-play and child lock branches use the same mapping with their own flags.
            if (SPEngine.getSPEngine().robotInfo.lightStatus)
            {
                GlideUtil.loadRounded(mContext,item.default_icon_url,imageView)
            }else
            {
                GlideUtil.loadRounded(mContext,item.click_icon_url,imageView)
            }
        }else if (item.function_key == "AUTO_PLAY_MESSAGE_CONTROLLER")
        {
            SPEngine.getSPEngine().robotInfo.playingUrl = item.default_icon_url
            SPEngine.getSPEngine().robotInfo.playingClickUrl = item.click_icon_url

            if (SPEngine.getSPEngine().robotInfo.playingStatus)
            {
                GlideUtil.loadRounded(mContext,item.default_icon_url,imageView)
            }else
            {
                GlideUtil.loadRounded(mContext,item.click_icon_url,imageView)
            }
        }else if (item.function_key == "CHILD_LOCK_CONTROLLER")
        {
            // Unlike the two keys above, child lock stores no icon URLs in robotInfo and only
            // reads its status.
            if (SPEngine.getSPEngine().robotInfo.childLockStatus)
            {
                GlideUtil.loadRounded(mContext,item.default_icon_url,imageView)
            }else
            {
                GlideUtil.loadRounded(mContext,item.click_icon_url,imageView)
            }
        } else {
            GlideUtil.loadRounded(mContext,item.default_icon_url,imageView)
        }
    }
}

/*
 * Shows customer-service contact details passed in by the launching Intent and opens the feedback
 * screen when its link is tapped. initData reads the ServiceInfoEntity.InfoBean extra, fills the
 * WeChat and phone labels, colors the public-account name in the search tip, and loads the QR code
 * image through GlideUtil.
 */
package com.dralevo.robot.ui.mine.feedback

import android.annotation.SuppressLint
import android.content.Intent
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ForegroundColorSpan
import android.widget.ImageView
import android.widget.TextView
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.ServiceInfoEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.GlideUtil

class UserHelpActivity : BaseActivity() {

    private lateinit var infoBean: ServiceInfoEntity.InfoBean

    override fun getLayoutResId(): Int {
        return R.layout.activity_user_help
    }

    override fun initView() {
    }

    override fun bindEvent() {
        findViewById<TextView>(R.id.tv_go_feedback).setOnClickListener {
            val intent = Intent(this@UserHelpActivity, FeedBackActivity::class.java)
            startActivity(intent)
        }
    }

    @SuppressLint("SetTextI18n")
    override fun initData() {
        // A missing "common_key" extra, or one of another type, makes this cast throw.
        infoBean = intent.getSerializableExtra("common_key") as ServiceInfoEntity.InfoBean
        findViewById<TextView>(R.id.tv_wx).text = "客服微信：${infoBean.wx_kf}"
        findViewById<TextView>(R.id.tv_phone).text = "客服电话：${infoBean.kf_phone}"
        val tip1 = "微信公众号搜索“${infoBean.wx_public}”"
        val spannableString = SpannableString(tip1)
        val colorSpan = ForegroundColorSpan(resources.getColor(R.color.text_main))
        // The fixed prefix before the opening quote is 7 characters, so the color runs from that
        // quote through the account name and closing quote to the end.
        spannableString.setSpan(colorSpan, 7, spannableString.length, Spannable.SPAN_INCLUSIVE_EXCLUSIVE)
        findViewById<TextView>(R.id.tv_tip1).text = spannableString

        GlideUtil.loadImage(this, infoBean.wx_code, findViewById<ImageView>(R.id.iv_code), R.mipmap.ic_launcher)
    }

    /**
     * This screen needs no presenter, so none is supplied.
     */
    override fun addPresenter(): BasePresenter? {
        return null
    }

}

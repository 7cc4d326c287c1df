/*
 * Shows the about screen with a title bar and the app version, and opens the user agreement or
 * privacy statement in WebActivity. click reads the system config stored in SPEngine, picks out
 * the domain and the two page ids, and builds the page address from them. Nothing happens if the
 * config or its list is absent.
 */
package com.dralevo.robot.ui.mine

import android.content.Intent
import android.view.View
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.AppUtil
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.widget.TitleBar

class AboutActivity : BaseActivity() {


    override fun getLayoutResId(): Int {
        return R.layout.activity_about_us
    }

    override fun initView() {
        findViewById<TitleBar>(R.id.title_bar).setTitleText("关于")

        // The version string gets a "V " prefix, so version 1.2 is shown as "V 1.2".
        findViewById<TextView>(R.id.tv_version).text = String.format("V %s", AppUtil.getVersion(this))
    }

    override fun initData() {

    }

    fun click(v: View)
    {
        val systemConfig = SPEngine.configInfo.systemConfig
        if (systemConfig?.config_list != null)
        {
            var domainName = ""
            var userAgreementId = ""
            var privacyStatementId = ""
            // If a key appears more than once, the last entry wins. Keys other than these three
            // are ignored.
            for (bean in systemConfig.config_list)
            {
                if (bean.config_key == "USER_AGREEMENT")
                {
                    userAgreementId = bean.config_value
                }else if (bean.config_key == "DOMAIN_NAME")
                {
                    domainName = bean.config_value
                }else if (bean.config_key == "PRIVACY_STATEMENT")
                {
                    privacyStatementId = bean.config_value
                }
            }

            when(v.id)
            {
                R.id.tv_user_agreement ->{
                    // Both the domain and the page id must be non-empty. With domain d and id 12,
                    // the address passed as common_key is d?web_id=12.
                    if (domainName.isNotEmpty() && userAgreementId.isNotEmpty())
                    {
                        val intent = Intent(this,WebActivity::class.java)
                        intent.putExtra("common_list","用户协议")
                        intent.putExtra("common_key",domainName + "?" + "web_id=" + userAgreementId)
                        startActivity(intent)
                    }
                }

                R.id.tv_privacy_statement ->{
                    if (domainName.isNotEmpty() && privacyStatementId.isNotEmpty())
                    {
                        val intent = Intent(this,WebActivity::class.java)
                        intent.putExtra("common_list","隐私权限")
                        intent.putExtra("common_key",domainName + "?" + "web_id=" + privacyStatementId)
                        startActivity(intent)
                    }

                }
            }
        }
    }


    override fun bindEvent() {

    }

    override fun addPresenter(): BasePresenter? {
        return null
    }
}

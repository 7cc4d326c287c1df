/*
 * Receives WeChat SDK callbacks by passing each launching intent to an IWXAPI handler bound to
 * this activity, which then calls onReq or onResp. Each response is posted on the default EventBus
 * as an EventEntity tagged "wechat_login" that carries the raw BaseResp, and the activity then
 * finishes.
 */
package com.dralevo.robot.wxapi

import android.content.Intent
import android.os.Bundle

import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.AppConstant
import com.dralevo.robot.util.L

import org.greenrobot.eventbus.EventBus

class WXEntryActivity : BaseActivity(), IWXAPIEventHandler {
    /**
     * Assigned in onCreate, so it is already set when onNewIntent reuses this instance.
     */
    private lateinit var api: IWXAPI

    override fun initData() {
    }

    override fun bindEvent() {
    }

    override fun initView() {
    }

    override fun getLayoutResId(): Int = 0

    override fun addPresenter(): BasePresenter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        api = WXAPIFactory.createWXAPI(this, AppConstant.WECHAT_APP_ID)
        api.handleIntent(intent, this)
    }

    override fun onNewIntent(intent: Intent?) {
        super.onNewIntent(intent)
        // Stores the new intent so that later getIntent calls return it rather than the first
        // launch intent.
        setIntent(intent)
        api.handleIntent(intent, this)
    }

    override fun onReq(baseReq: BaseReq) {
        L.d("onReq getType:${baseReq.type}")
    }

    override fun onResp(baseResp: BaseResp) {
        L.d("onResp errCode:${baseResp.errCode},errStr:${baseResp.errStr},openId:${baseResp.openId},transaction:${baseResp.transaction},${baseResp.type.toString()}")
        // No branch on baseResp.type, so share results are posted under the login tag too and
        // subscribers must check the type.
        EventBus.getDefault().post(EventEntity("wechat_login", baseResp))
        finish()
    }

}

/*
 * Lets the user enter the code sent to a phone number taken from the "phone_num" extra; if the
 * extra is missing or empty, the screen shows a toast and closes. It shows the number with its
 * middle digits masked and counts down on the resend label using a one-second Rx interval. The
 * interval and its consumer are built once in initData and subscribed again by restartCountdown,
 * which resets the shared time counter and disposable. Tapping the label asks the presenter to
 * resend, and a completed code from the code view is sent for verification. On success it saves
 * login state and opens RobotListActivity.
 */
package com.dralevo.robot.ui.login

import android.arch.lifecycle.Lifecycle
import android.graphics.Paint
import android.support.v4.content.ContextCompat
import android.content.Intent
import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.Constants
import com.dralevo.robot.entity.UserPhoneLoginEntity
import com.dralevo.robot.entity.WxUserInfo
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.RobotListActivity
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers
import kotlinx.android.synthetic.main.activity_input_code.*
import java.util.concurrent.TimeUnit

class InputCodeActivity : BaseActivity(), View {
    override fun getLayoutResId(): Int {
        return R.layout.activity_input_code
    }

    override fun showLogin(code: String, msg: String, entity: UserPhoneLoginEntity) {

    }

    override fun gotoVerifyCodePage() {
    }

    private lateinit var presenter: Presenter
    override fun addPresenter(): BasePresenter {
        presenter = LoginPresenter(this)
        return presenter
    }

    override fun initView() {
    }

    private var time = 0

    private var disposable: Disposable? = null

    private lateinit var timer: Observable<Long>

    private lateinit var phone: String

    private lateinit var consumer: Consumer<Long>

    override fun initData() {
        tv_regain.paint.flags = Paint.UNDERLINE_TEXT_FLAG
        var phoneNum = intent.getStringExtra("phone_num")
        // The early return skips the timer setup, so phone is never assigned on this path.
        if (phoneNum.isNullOrEmpty()) {
            ToastUtil.showToast("发送验证码出错")
            finish()
            return
        } else {
            phone = phoneNum
        }
        // 隐藏手机号中间四位
        phoneNum = phoneNum.toCharArray().mapIndexed { index, c ->
            if (index in 3..6) {
                "*"
            } else {
                c.toString()
            }
        }.joinToString(separator = "")
        // Indices 3 to 6 are replaced, so "12345678901" is shown as "123****8901".
        tv_tip.text = getString(R.string.verify_code_tip, phoneNum)

        time = Constants.COUNT_DOWN_TIME
        tv_regain.text = String.format("%ss", time)
        tv_regain.setTextColor(ContextCompat.getColor(this, R.color.text_secondary))
        tv_regain.isEnabled = false

        // The first value arrives after one second on the computation scheduler and is delivered
        // on the main thread, so the consumer can update views.
        timer = Observable.interval(1, TimeUnit.SECONDS)
                .subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
        consumer = Consumer<Long> {
            // One decrement per emission, so a count starting at N reaches 0 after N seconds.
            time--
            tv_regain.text = String.format("%ss", time)
            disposable?.let {
                // Reaching 0 ends this subscription and enables the label; only then can the user
                // click to resend.
                if (time == 0 && !it.isDisposed) {
                    tv_regain.setText(R.string.regain)
                    tv_regain.setTextColor(
                            ContextCompat.getColor(this@InputCodeActivity, R.color.main_color))
                    it.dispose()
                    tv_regain.isEnabled = true
                }
            }
        }
        // The subscription is kept in disposable because the consumer disposes it once the count
        // hits 0.
        disposable = bindToLifeEvent(timer, Lifecycle.Event.ON_DESTROY).subscribe(consumer)
    }

    override fun bindEvent() {
        tv_regain.setOnClickListener {
            showProgressDialog("获取中...")
            // Passing true here sets this resend request apart from the first request, which
            // BindPhoneActivity sends with false.
            presenter.getVerifyCode(phone, true)
        }
        icv_code.setOnExaminedCodeListener {
            // Called with the entered code once the code view reports it complete.
            presenter.verifyCode(phone, it)
        }

    }

    override fun restartCountdown() {
        showToast(R.string.send_success)
        tv_regain.isEnabled = false
        time = Constants.COUNT_DOWN_TIME
        // The same timer and consumer are reused; the earlier subscription was already disposed
        // when its count reached 0.
        disposable = bindToLifeEvent(timer, Lifecycle.Event.ON_DESTROY).subscribe(consumer)
    }

    override fun onBackPressed() {
        DialogFactory.showChooseDialog(this, "", "确定返回？",
                "取消", "返回") { code ->
            if (code == -1) {
                super.onBackPressed()
            }
        }
    }

    override fun saveUserData(userData: WxUserInfo?, token: String?, phone: String?) {
        val userInfo = SPEngine.userInfo
        SPEngine.loginState = true
        // Throws if the presenter passes a null phone.
        userInfo.phone = phone!!
        showToast(R.string.login_success)

        //登录成功后，结束其他所有界面
        ActivityTack.finishAllBut(this)
        startActivity(Intent(this, RobotListActivity::class.java))
        finish()
    }
}

/*
 * Shows the family-invite screen. On load it fetches a robot QR-code URL and displays the image. A
 * button fetches an invite code and offers it in a dialog, either to copy to the clipboard or to
 * share through WXShare. Both requests run on the IO scheduler and deliver their results on the UI
 * thread. The callbacks use lateinit fields set in initView and initData, so those must run first
 * or access throws.
 */
package com.dralevo.robot.ui.family.memberInfo

import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.view.Gravity

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.ShareMessage
import com.dralevo.robot.net.repository.DeviceRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.util.GlideUtil
import com.dralevo.robot.util.ToastUtil
import com.dralevo.robot.wxapi.WXShare

import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_invite_family.*

class InviteFamilyActivity : BaseActivity() {

    // No presenter is attached to this screen.
    override fun addPresenter(): BasePresenter? {
        return null;
    }

    private lateinit var loadPageHolder: LoadPageHolder
    private lateinit var manager: ClipboardManager
    override fun getLayoutResId(): Int {
        return R.layout.activity_invite_family
    }

    override fun initView() {
        loadPageHolder = LoadPageHolder(this, title_bar)
    }

    override fun initData() {
        manager = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager

        // The page stays in its loading state until the QR-code request below succeeds or fails.
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.LOADING)
        DeviceRepository.requestRobotCodeUrl().subscribeOnIO()
                .observeOnUI()
                .subscribe(Consumer {
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    // An image is shown only for a successful response with a non-empty code_url;
                    // otherwise the server's msg is toasted.
                    if (it.isSuccess && it.res_data != null && it.res_data.code_url.isNotEmpty()) {
                        setCodeView(it.res_data.code_url)
                    } else {
                        ToastUtil.showToast(it.msg)
                    }
                }, Consumer {
                    // On error, too, the page leaves loading (the invite code still works) and a
                    // toast is shown.
                    loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    ToastUtil.showToast(getString(R.string.error_funtion))
                })
    }

    override fun bindEvent() {
        // Each tap sends a fresh invite-code request and opens its own dialog on success.
        tv_but.setOnClickListener {
            // 请求邀请码

            DeviceRepository.requestRobotCodeInvite().subscribeOnIO()
                    .observeOnUI()
                    .subscribe(Consumer {
                        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                        if (it.isSuccess && it.res_data != null && it.res_data.code_invite.isNotEmpty()) {
                            var resData = it.res_data
                            DialogFactory.showChooseDialog(this, "邀请码", resData.code_invite, "复制", "微信转发", { which: Int ->

                                if (which == AlertDialog.BUTTON_NEGATIVE) {
                                    // The negative button copies the code. Any other button shares
                                    // it only when mini_program_info is present, and otherwise
                                    // does nothing.
                                    var data = ClipData.newPlainText("text_tag", resData.code_invite)
                                    manager?.setPrimaryClip(data)
                                    ToastUtil.showToast("复制成功")
                                } else if (resData.mini_program_info != null) {
                                    // The share carries the invite code as its text, along with
                                    // the mini-program info.
                                    var shareMessage = ShareMessage()
                                    shareMessage.text = resData.code_invite
                                    WXShare.getInstance().sendRequest(this, shareMessage, resData.mini_program_info)
                                }

                            }, R.color.text_primary, R.dimen.textsize_26, Gravity.CENTER)

                        } else {
                            ToastUtil.showToast(it.msg)
                        }
                    }, Consumer {
                        // Unlike the QR-code failure path, this error leaves the load state
                        // unchanged and only shows a toast.
                        ToastUtil.showToast(getString(R.string.error_funtion))
                    })
        }
    }

    private fun setCodeView(url: String) {
        // Loads the QR-code URL into image_code through GlideUtil, with default_image_list as its
        // default image.
        GlideUtil.loadImage(this, url, image_code, R.mipmap.default_image_list)
    }
}

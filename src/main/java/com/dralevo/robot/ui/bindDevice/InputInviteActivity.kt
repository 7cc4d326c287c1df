/*
 * Binds a robot from a typed invite code. A text watcher enables the finish button only for codes
 * of eight or more characters, and the finish click sends the trimmed code through
 * DeviceRepository. On success the returned robot_info is copied onto the robotInfo held by
 * SPEngine, an "update_robots" event is posted, ChatManager is reset, and the flow moves to
 * SetRelationActivity before this screen closes. A failed response shows its message; a thrown
 * error is only logged. The keypad is raised in initView and hidden in onPause.
 */
package com.dralevo.robot.ui.bindDevice

import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.manager.ChatManager
import com.dralevo.robot.net.repository.DeviceRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.util.KeyBoardUtil
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import org.greenrobot.eventbus.EventBus

class InputInviteActivity : BaseActivity() {
    override fun initView() {
        KeyBoardUtil.showSoftKeyPad(findViewById<EditText>(R.id.et_invite_code))
    }

    override fun initData() {
    }

    override fun bindEvent() {
        findViewById<EditText>(R.id.et_invite_code).addTextChangedListener(object : TextWatcher {
            override fun afterTextChanged(s: Editable?) {
            }

            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
                // The button is enabled only when the trimmed text is longer than seven
                // characters, so "abc1234" leaves it disabled and "abcd1234" enables it; leading
                // and trailing spaces do not count.
                findViewById<TextView>(R.id.tv_finish).isEnabled = (s.toString().trim().length > 0 && s.toString().trim().length > 7)
            }
        })

        findViewById<TextView>(R.id.tv_finish).setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View?) {
                val code = findViewById<EditText>(R.id.et_invite_code).text.toString()
                // The code is trimmed again here because the watcher only gates the button and
                // never rewrites the field's text.
                val observable = DeviceRepository.requestCodeInviteBindRobot(code.trim())
                observable.subscribeOnIO()
                        .observeOnUI()
                        .subscribe({
                            if (it.isSuccess()) {
                                // Only robot_info is read from the response, and its fields are
                                // copied one by one below.
                                val response = it.res_data.robot_info
                                //保存绑定标识
                                SPEngine.getSPEngine().robotInfo.hasBindDevice = true
                                val robotInfo = SPEngine.getSPEngine().robotInfo
                                robotInfo.isManager = response.isManager
                                robotInfo.onlineStatus = response.online_status
                                robotInfo.robotName = response.name
                                robotInfo.robotId = response.robot_id
                                robotInfo.playingStatus = response.isPlayingStatus
                                robotInfo.photoUrl = response.photo_url
                                robotInfo.avatarUrl = response.avatar_url
                                robotInfo.lightStatus = response.isLightStatus
                                robotInfo.currentBattery = response.current_battery
                                robotInfo.robotTypeId = response.robot_type_id
                                robotInfo.deviceOnline = response.isOnline
                                // The event is posted with a null payload and only after the
                                // fields above are written.
                                EventBus.getDefault().post(EventEntity("update_robots", null))
                                ChatManager.reset()
                                val relationIntent = Intent(this@InputInviteActivity, SetRelationActivity::class.java)
                                relationIntent.putExtra("intent_type", "other_bind")
                                startActivity(relationIntent)
                                // Finishing after starting the next screen keeps the invite-code
                                // entry off the back stack.
                                finish()
                            } else {
                                showToast(it.msg)
                            }
                        }, {
                            L.d("邀请码绑定设备 = ${it.message}")
                        })
            }
        })
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_input_invite
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }

    override fun onPause() {
        super.onPause()
        // The keypad opened in initView is hidden here so it does not stay up over the next
        // screen.
        KeyBoardUtil.hideSoftKeypad(findViewById<EditText>(R.id.et_invite_code))
    }
}

/*
 * Remote-control screen for the robot. It shows the robot's name as the title, a directional pad,
 * a dance button and a stop button. Holding a direction queues a handler message whose `arg1` is
 * the move type. The handler sends that move through the presenter and re-posts it every 2 seconds
 * until release or destroy removes it. The offline tip is shown or hidden from `SPEngine`'s online
 * flag at start and again on each "update_line" event.
 */
package com.dralevo.robot.ui.dance

import android.content.Intent
import android.os.Handler
import android.os.Message
import android.view.View
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.bindDevice.SelectNetActivity
import com.dralevo.robot.ui.dance.adapter.DancePanelView
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.ToastUtil
import com.dralevo.robot.widget.DancePanelLayout
import com.dralevo.robot.widget.TitleBar

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class DancePanelActivity : BaseActivity(), DancePanelView {
    /**
     * Assigned in `addPresenter`; any use before that throws
     * `UninitializedPropertyAccessException`.
     */
    lateinit var presenter: DancePanelPresenter
    override fun addPresenter(): BasePresenter? {
        presenter = DancePanelPresenter(this)
        return presenter
    }

    /**
     * Successful dance and move commands trigger no UI change.
     */
    override fun showDance() = Unit

    override fun showDanceMove() = Unit

    override fun initView() {
        val title = SPEngine.robotInfo.robotName
        // Falls back to a fixed title when the stored robot name is empty.
        if (title.isEmpty()) {
            findViewById<TitleBar>(R.id.title_bar).setTitleText("机器人")
        } else {
            findViewById<TitleBar>(R.id.title_bar).setTitleText(SPEngine.robotInfo.robotName)
        }
        findViewById<DancePanelLayout>(R.id.dance_panel).listener = object : DancePanelLayout.OnDancePanelActionListener {
            override fun onPanelUp(panel: DancePanelLayout.DancePanel) {
                //松开了
                if (!SPEngine.robotInfo.deviceOnline) {
                    // a move held while the robot went offline stops repeating too
                    handler.removeMessages(1)
                    ToastUtil.showToast(R.string.robots_offline)
                    return
                }

                L.d("Main", "松开了")
                // Removing the pending message ends the 2-second repeat loop. No stop command is
                // sent on release; only the repetition ends.
                if (handler.hasMessages(1)) {
                    handler.removeMessages(1)

                    if (message == null) return
                    message = null
                }

            }

            override fun onPanelDown(panel: DancePanelLayout.DancePanel) {
                // While offline, a press only shows a toast and queues nothing, so no repeat loop
                // starts.
                if (!SPEngine.robotInfo.deviceOnline) {
                    ToastUtil.showToast(R.string.robots_offline)
                    return
                }
                //位移 1：左 2：右 3：前 4：后
                when (panel) {
                    DancePanelLayout.DancePanel.LEFT -> {
                        //left
                        L.d("Main", "被点击")
                        onSetMove(1)
                    }
                    DancePanelLayout.DancePanel.RIGHT -> //right
                        onSetMove(2)
                    DancePanelLayout.DancePanel.TOP -> //top
                        onSetMove(3)
                    DancePanelLayout.DancePanel.BOTTOM -> //bottom
                        onSetMove(4)
                    else -> {}
                }
            }
        }

    }

    var isMove = false
    /**
     * Holds the message created by the latest `onSetMove`; release clears it.
     */
    var message: Message? = null
    /**
     * Mirrors the move type most recently handled by the handler.
     */
    var type = 0
    /**
     * The first command goes out right away through the handler, which then schedules the repeats
     * itself.
     */
    fun onSetMove(type: Int) {
        message = handler.obtainMessage(1)
        message!!.arg1 = type
        handler.sendMessage(message!!)
    }

    override fun initData() {
        //注册
        EventBus.getDefault().register(this)
        findViewById<View>(R.id.top_tip).setOnClickListener {
            startActivity(Intent(this, SelectNetActivity::class.java))
        }
        // The tip is visible only while the robot is offline; tapping it opens
        // `SelectNetActivity`.
        if (SPEngine.robotInfo.deviceOnline) {
            findViewById<View>(R.id.top_tip).visibility = View.GONE
        } else {
            findViewById<View>(R.id.top_tip).visibility = View.VISIBLE
        }

    }

    /**
     * Created during activity construction, so it runs on the main looper. All move sends and
     * repeats happen on the UI thread.
     */
    val handler: Handler = object : Handler() {
        override fun handleMessage(msg: Message?) {
            super.handleMessage(msg)
            if (msg == null) {
                throw NullPointerException()
            }
            if (msg.what == 1) {
                L.d("Main", "handleMessage-" + msg.arg1)
                type = msg.arg1
                presenter.setDanceMove(type)
                // Re-posts the same type after 2 seconds. Holding LEFT therefore sends move 1 at
                // 0s, 2s, 4s and so on, until `removeMessages(1)` cancels it.
                sendMessageDelayed(obtainMessage(1, type, 0), 2000L)
            }
        }
    }

    override fun bindEvent() {
        findViewById<TextView>(R.id.tv_dance).setOnClickListener {
            presenter.setDance("ROBOT_DANCE_BASIC_ONE")
        }
        findViewById<TextView>(R.id.tv_stop_dance).setOnClickListener {
            // Move type 0 means stop in the presenter's mapping.
            presenter.setDanceMove(0)
        }
    }

    override fun getLayoutResId() = R.layout.activity_dance_panel


    override fun onDestroy() {
        super.onDestroy()
        // Drops any pending repeat so the handler does not keep calling the presenter after the
        // screen is gone.
        handler.removeMessages(1)
        EventBus.getDefault().unregister(this)

    }

    /**
     * Delivered on the main thread. The online state comes from `SPEngine` rather than from the
     * event itself.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        when (entity.key) {
            "update_line" -> {
                if (SPEngine.robotInfo.deviceOnline) {
                    findViewById<View>(R.id.top_tip).visibility = View.GONE
                } else {
                    findViewById<View>(R.id.top_tip).visibility = View.VISIBLE
                }
            }
        }
    }

    //通用网络错误回调
    override fun showNetError() {
        ToastUtil.showToast(getString(R.string.error_funtion))
    }
}

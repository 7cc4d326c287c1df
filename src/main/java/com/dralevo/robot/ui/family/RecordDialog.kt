/*
 * Shows a recording dialog that cannot be cancelled by back or outside touches, drives
 * Mp3RecordHelper and reports the result through recordFinishListener. startRecord chooses the
 * file for the session, starts the helper and runs a 100 ms ticker. Each tick advances timeRecord
 * and switches the dialog between its start, recording, cancel and countdown looks. At 60 seconds
 * the ticker stops the recording on its own. stopRecord then cancels, finishes or shows the
 * too-short hint, and does nothing unless a successful startRecord has shown the dialog; dismiss
 * clears the per-recording state.
 */
package com.dralevo.robot.ui.family

import android.app.Dialog
import android.content.Context
import android.graphics.Color
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import com.dralevo.robot.R
import com.dralevo.robot.manager.Mp3RecordHelper
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.util.ChatUtil
import com.dralevo.robot.util.ToastUtil
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import io.reactivex.schedulers.Schedulers
import java.util.concurrent.TimeUnit

class RecordDialog(context: Context, private val sessionId: String) : Dialog(context, R.style.Theme_audioDialog) {

    /**
     * State codes passed to changeState; currentState holds 0 outside them, as set by dismiss.
     */
    companion object {
        //录制开始
        private val STATE_RECORD_START = 17
        //正在录制
        private val STATE_RECORDING = 18
        //取消发送
        private val STATE_WANT_TO_CANCEL = 19
        //即将到时间
        private val STATE_NOTICE_TIME = 20
    }

    /**
     * 当前状态
     */
    private var currentState: Int = 0
    /**
     * 是否取消录制
     */
    var wantCancel: Boolean = false
    /**
     * 录制时间
     */
    private var time: Long = 0
    /**
     * 计时器
     */
    private var timeRecord = 0.0

    /**
     * 是否正在录制
     */
    var recording: Boolean = false
        get() = mediaHelper.recording

    /**
     * 最长录制时间
     */
    private val maxRecordTime = 60

    /**
     * From 50 seconds the tick shows a countdown of the seconds left to maxRecordTime instead of
     * the level image.
     */
    private val tipRecordTime = 50

    /**
     * Seconds below which the tick keeps the start look and stopRecord discards the recording as
     * too short.
     */
    private val minRecordTime = 1.0

    /**
     * Set by each startRecord and read when the decode finish callback fires.
     */
    private var voicePath = ""

    /**
     * The 100 ms ticker; disposed by stopRecord and by the tick itself at the limit.
     */
    private var disposable: Disposable? = null

    /**
     * The recording property always reads this helper's flag, so assigning recording has no effect
     * on what it returns.
     */
    private var mediaHelper = Mp3RecordHelper()

    /**
     * Receives the file path and whole-second duration on success, or null and 0 when stopRecord
     * cancels.
     */
    var recordFinishListener : ((path:String?, duration: Long) -> Unit)? = null

    /**
     * Makes the status bar transparent on API 21 and up and blocks back presses and outside
     * touches.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (Build.VERSION.SDK_INT >= 21) {
            window?.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            window?.statusBarColor = Color.TRANSPARENT
        }
        setCanceledOnTouchOutside(false)
        setCancelable(false)
        setContentView(R.layout.dialog_chat_record)
    }

    /**
     * Returns whether recording started; on failure the dialog is not shown and a permission toast
     * appears.
     */
    fun startRecord(): Boolean {
        voicePath = ChatUtil.getRecordVoicePath(sessionId)
        // Set before starting so that the file path and the final duration reach
        // recordFinishListener once Mp3RecordHelper finishes. Every stop path sets time before
        // calling stopRecord.
        mediaHelper.decodeFinishListener = {
            recordFinishListener?.invoke(voicePath, time)
        }
        val recordStart = mediaHelper.startRecord(voicePath)
        if (recordStart) {
            // The first tick comes at 0 ms, so timeRecord is already 0.1 after it; every later
            // tick adds another 0.1.
            disposable = Observable.interval(0, 100, TimeUnit.MILLISECONDS).subscribeOn(Schedulers.computation())
                    .observeOnUI()
                    .subscribe({
                        timeRecord += 0.1
                        // Before 1 s the start look stays, e.g. for ticks giving 0.1 to 0.9.
                        if (timeRecord < minRecordTime) {//录音时间太短
                            changeState(STATE_RECORD_START)
                        } else if (timeRecord >= tipRecordTime && timeRecord < maxRecordTime
                        ) {
                            // Between 50 and 60 s a pending cancel wins over the countdown.
                            if (wantCancel) {
                                changeState(STATE_WANT_TO_CANCEL)
                            } else {
                                changeState(STATE_NOTICE_TIME)
                            }
                        } else if (timeRecord >= maxRecordTime) {//录制结束
                            // At 60 s, about 600 ticks, the ticker stops itself and time is fixed
                            // to 60 so the finish callback reports exactly the limit.
                            disposable?.dispose()
                            time = maxRecordTime.toLong()
                            mediaHelper.stopRecord()
                            dismiss()
                        } else {
                            // Between 1 and 50 s the animator image follows the voice level,
                            // unless a cancel is pending.
                            if (wantCancel) {
                                changeState(STATE_WANT_TO_CANCEL)
                            } else {
                                changeState(STATE_RECORDING)
                                updateVoiceLevel(mediaHelper.getVoiceLevel(6))
                            }
                        }
                    }, { exception -> exception.printStackTrace() })
            // Shown after the ticker is subscribed; changeState ignores ticks while the dialog is
            // hidden.
            this.show()
        } else {
            ToastUtil.showToast("录音失败，请开启录音权限")
        }
        return recordStart
    }

    /**
     * The ticker is disposed first so no tick changes the state during shutdown; a hidden dialog
     * means the recording already ended at the limit or was dismissed.
     */
    fun stopRecord() {
        disposable?.dispose()
        if (!isShowing) {
            return
        }
        if (recording && timeRecord >= minRecordTime) {
            if (wantCancel) {
                mediaHelper.cancelRecord()
                recordFinishListener?.invoke(null,  0)
            } else {
                // Rounds to whole seconds, e.g. 3.6 s gives 4 and 3.4 gives 3.
                time = (timeRecord + 0.5).toLong()
                mediaHelper.stopRecord()
            }
            dismiss()
        } else {
            // Also reached when the helper no longer reports recording, not only below 1 s.
            tooShort()
        }
    }

    /**
     * Sets the count text, animator image and tip text for the state; returns early when hidden so
     * late ticks leave a closed dialog's views alone.
     */
    private fun changeState(state: Int) {
        if (!isShowing) {
            return
        }
        currentState = state
        when (currentState) {
            STATE_RECORD_START -> {
                findViewById<TextView>(R.id.tv_record_count).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_record_animator).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_record_animator).setImageResource(R.mipmap.image_voice1)
                findViewById<TextView>(R.id.tv_record_tip).setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.tv_record_tip).text = "录制加载中"
            }
            STATE_RECORDING -> {
                findViewById<TextView>(R.id.tv_record_count).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_record_animator).visibility = View.VISIBLE
                findViewById<TextView>(R.id.tv_record_tip).setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.tv_record_tip).text = "手指上滑，取消发送"
            }
            STATE_NOTICE_TIME -> {
                findViewById<TextView>(R.id.tv_record_count).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_record_animator).visibility = View.GONE
                // Whole seconds left, e.g. timeRecord 52.3 shows 60 - 52 = 8.
                findViewById<TextView>(R.id.tv_record_count).text = Integer.toString((maxRecordTime - Math.floor(timeRecord)).toInt())
                findViewById<TextView>(R.id.tv_record_tip).setBackgroundResource(R.color.transparent)
                findViewById<TextView>(R.id.tv_record_tip).text = "手指上滑，取消发送"
            }
            STATE_WANT_TO_CANCEL -> {
                findViewById<TextView>(R.id.tv_record_count).visibility = View.GONE
                findViewById<ImageView>(R.id.iv_record_animator).visibility = View.VISIBLE
                findViewById<ImageView>(R.id.iv_record_animator).setImageResource(R.mipmap.image_cancel_record)
                findViewById<TextView>(R.id.tv_record_tip).setBackgroundResource(R.color.tip_num)
                findViewById<TextView>(R.id.tv_record_tip).text = "松开手指，取消发送"
            }
            else -> {
            }
        }
    }

    /**
     * Discards the file and shows the short-recording hint for one second before dismissing;
     * recordFinishListener is not called on this path.
     */
    private fun tooShort() {
        mediaHelper.cancelRecord()
        findViewById<TextView>(R.id.tv_record_count).visibility = View.GONE
        findViewById<ImageView>(R.id.iv_record_animator).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_record_animator).setImageResource(R.mipmap.image_record_short)
        findViewById<TextView>(R.id.tv_record_tip).setBackgroundResource(R.color.transparent)
        findViewById<TextView>(R.id.tv_record_tip).text = "录音时间太短了"
        Observable.timer(1, TimeUnit.SECONDS).subscribeOn(Schedulers.computation())
                .observeOnUI().subscribe {
                    dismiss()
                }
    }

    /**
     * Picks the mipmap named image_voice plus the level, e.g. 3 gives image_voice3; a name with no
     * such resource yields id 0.
     */
    private fun updateVoiceLevel(level: Int) {
        if (isShowing) {
            val resId = context.resources.getIdentifier("image_voice" + level, "mipmap", context.packageName)
            findViewById<ImageView>(R.id.iv_record_animator).setImageResource(resId)
        }
    }

    /**
     * Resets wantCancel and timeRecord so the next startRecord counts from zero; time is left as
     * it was.
     */
    override fun dismiss() {
        currentState = 0
        wantCancel = false
        timeRecord = 0.0
        super.dismiss()
    }
}

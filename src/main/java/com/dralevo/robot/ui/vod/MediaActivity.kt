package com.dralevo.robot.ui.vod

import android.content.Intent
import android.os.CountDownTimer
import android.support.constraint.ConstraintLayout
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView

import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.CourseListDialog
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.content.albumDetail.AlbumDetailActivity
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.TencentStatisticsUtils
import com.dralevo.robot.util.TimeUtils
import com.dralevo.robot.util.ToastUtil
import com.dralevo.robot.view.SeekBarIndicated
import com.dralevo.robot.widget.CircleAlbumView

import io.vov.vitamio.utils.StringUtils

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as the view side of a presenter pair: taps become MediaPresenter requests, presenter
 * replies return through the show/on callbacks, and EventBus events re-read the cached state held
 * in SPEngine.robotInfo. Most replies end in onLoadInfo, so the screen redraws from fetched state
 * rather than from what the tap asked for.
 */
class MediaActivity : BaseActivity(), MediaAbsView, View.OnClickListener, GestureDetector.OnGestureListener {

    /**
     * Assigned in initView after the cover layout's touch listener is attached; that listener
     * reads the field only when a touch arrives, so the order works.
     */
    lateinit var gestureDetector: GestureDetector
    lateinit var presenter: MediaPresenter

    /**
     * Fills the lateinit presenter field before returning it; any presenter call made before this
     * runs throws UninitializedPropertyAccessException.
     */
    override fun addPresenter(): BasePresenter? {
        presenter = MediaPresenter(this)
        return presenter
    }

    override fun initView() {

        // playMode stores a drawable resource id rather than a mode code, so 0 means nothing has
        // been saved yet and the list-mode icon becomes the default.
        if (SPEngine.robotInfo.playMode == 0) {
            SPEngine.robotInfo.playMode = R.mipmap.icon_mode_list
        }
        findViewById<ImageView>(R.id.iv_mode).setImageResource(SPEngine.robotInfo.playMode)
        // Volume runs from 0 to 40; the same range is what onStopTrackingTouch sends to the
        // presenter.
        findViewById<SeekBarIndicated>(R.id.sbi_volume).max = 40
        // Paired with the unregister in onDestroy; without it, onEvent never receives the update_*
        // keys.
        EventBus.getDefault().register(this)
        findViewById<ConstraintLayout>(R.id.cl_cover_layout).setOnTouchListener { v, event -> gestureDetector.onTouchEvent(event) }

        gestureDetector = GestureDetector(this, this)
        playImageView.setVisibility(View.GONE)
    }

    override fun showPlayHistoryList() {
    }

    /**
     * The loading dialog opened here is closed by showPlayStatusInfo or showError once the first
     * request answers.
     */
    override fun initData() {
        showProgressDialog(getString(R.string.loading))
        onLoadInfo()
    }

    override fun bindEvent() {
        findViewById<ImageView>(R.id.iv_play_more).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_finish).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_play).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_mode).setOnClickListener(this)

        findViewById<ImageView>(R.id.iv_pre_course).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_next_course).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_course_list).setOnClickListener(this)

        findViewById<LinearLayout>(R.id.ll_timer).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_light).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_clock).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_more).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_message).setOnClickListener(this)
        // Only the final thumb position is sent, in onStopTrackingTouch, so a drag produces one
        // volume request instead of one per step.
        findViewById<SeekBarIndicated>(R.id.sbi_volume).setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onStartTrackingTouch(seekBar: SeekBar?) {

            }

            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                L.d("Main", "onProgressChanged---" + progress)
            }

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                presenter.setVolume(seekBar!!.progress)
            }

        });
    }

    /**
     * Only the loading dialog is closed; the controls keep whatever state they last showed.
     */
    override fun showError() {
        dismissProgressDialog()
    }


    /**
     * Passing 0 as the enter animation means the screen below appears without one while this one
     * slides out downward.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, R.anim.bottom_slide_out)
    }

    /**
     * Unregistering first stops events from arriving while views are torn down; destroyRoll stops
     * the album rotation.
     */
    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        findViewById<CircleAlbumView>(R.id.circle_view).destroyRoll()
        // the close-time countdown stops with the screen
        countDownTimer?.cancel()
        super.onDestroy()
    }

    /**
     * Runs on the main thread because each branch touches views. Every branch re-reads
     * SPEngine.robotInfo instead of reading the event's payload, and keys not listed are ignored.
     * "update_play" triggers a full reload.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEvent(entity: EventEntity) {
        L.d("正在播放做更新信息" + entity.key)
        if ("update_volume" == entity.key) {
            if (findViewById<SeekBarIndicated>(R.id.sbi_volume) != null) {
                findViewById<SeekBarIndicated>(R.id.sbi_volume).setValue(SPEngine.robotInfo.volumeSize)
            }
        } else if ("update_play" == entity.key) {
            onLoadInfo()
        } else if ("update_light" == entity.key) {
            findViewById<ImageView>(R.id.iv_light).isSelected = SPEngine.robotInfo.lightStatus
        } else if ("update_play_message" == entity.key) {
            findViewById<ImageView>(R.id.iv_message).isSelected = SPEngine.robotInfo.playingStatus
        } else if ("update_child_Lock" == entity.key) {
            findViewById<ImageView>(R.id.iv_clock).isSelected = SPEngine.robotInfo.childLockStatus
        }
    }

    /**
     * Toggle rows send the opposite of the cached SPEngine state: for example, with lightStatus
     * true the light row sends setLight(0).
     */
    override fun onClick(v: View) {
        when (v.id) {
            R.id.ll_timer//计时器
            -> DialogFactory.showBottomSelectDialog(this, resources.getStringArray(R.array.select_time).toList())
            { index -> when (index) {
                0 -> presenter.setCloseTime("1")
                1 -> presenter.setCloseTime("2")
                2 -> presenter.setCloseTime("3")
                3 -> presenter.setCloseTime("0")
            }
            }
            R.id.ll_light//灯光控制
            -> if (SPEngine.robotInfo.lightStatus) {
                presenter.setLight(0)
            } else {
                presenter.setLight(1)
            }
            R.id.ll_clock//童锁
            -> if (SPEngine.robotInfo.childLockStatus) {
                presenter.setLockStatus(0)
            } else {
                presenter.setLockStatus(1)
            }
            // The row and the icon share one handler, so both open the same dialog.
            R.id.ll_more, R.id.iv_play_more//更多信息
            -> {
                DialogFactory.showBottomSelectDialog(this, resources.getStringArray(R.array.select_more).toList())
                { index ->

                    if (index == 0) {//查看专辑

                        val intent = Intent(this@MediaActivity, AlbumDetailActivity::class.java)
                        // series_id is attached only when the current play info has a non-empty
                        // one; otherwise AlbumDetailActivity starts without that extra.
                        if (presenter.playInfoEntity != null && presenter.playInfoEntity!!.series_id.isNotEmpty()) {
                            intent.putExtra("series_id", presenter.playInfoEntity!!.series_id)
                        }
                        startActivity(intent)

                    } else if (index == 1) {//播放历史
                        startActivity(Intent(this@MediaActivity, PlayHistoryActivity::class.java))
                    }
                }
            }
            R.id.ll_message
            -> if (SPEngine.robotInfo.playingStatus) {
                presenter.setPlayIngMessage(0)
            } else {
                presenter.setPlayIngMessage(1)
            }
            // The loading dialog shown here is closed in both branches of showPlayList.
            R.id.iv_course_list//播放列表
            -> {
                presenter.loadPlayList()
                showProgressDialog(getString(R.string.loading), false)
            }
            R.id.iv_finish//完成
            -> onBackPressed()
            // Each tap asks for the mode after the current one. With setPlayLoopStatus's mapping
            // (1 single, 2 random, 0 list), taps cycle list → single → random → list. A playMode
            // holding any other id sends nothing.
            R.id.iv_mode//播放循环
            -> when (SPEngine.robotInfo.playMode) {
                R.mipmap.icon_mode_list -> presenter.setPlayLoopStatus("1")
                R.mipmap.icon_mode_single -> presenter.setPlayLoopStatus("2")
                R.mipmap.icon_mode_random -> presenter.setPlayLoopStatus("0")
            }
            // The album view's rolling state stands in for "is playing": rolling sends "0",
            // stopped sends "1". showPlayStatus later sets the rolling state from the reply.
            R.id.iv_play//播放暂停
            -> {
                showProgressDialog(getString(R.string.loading))
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.robotonPlayAudio, TencentStatisticsUtils.buttonName, "播放")
                TencentStatisticsUtils.setStatisticsKey(this, TencentStatisticsUtils.clickplayer)
                if (findViewById<CircleAlbumView>(R.id.circle_view).isRolling()) {
                    presenter.onPlayControl("0")
                } else {
                    presenter.onPlayControl("1")
                }
            }
            // Previous and next send "2" and "3" through the same call. Each shows a loading
            // dialog that onPlayControl closes.
            R.id.iv_pre_course//上一首
            -> {
                showProgressDialog(getString(R.string.loading))
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.robotonPlayAudio, TencentStatisticsUtils.buttonName, "上一曲")
                presenter.onPlayControl("2")

            }
            R.id.iv_next_course//下一首
            -> {
                showProgressDialog(getString(R.string.loading))
                TencentStatisticsUtils.setStatisticsKeyAndPro(this, TencentStatisticsUtils.robotonPlayAudio, TencentStatisticsUtils.buttonName, "下一曲")
                presenter.onPlayControl("3")
            }
        }
    }

    /**
     * Requests both status and track info. Their replies arrive separately, through
     * showPlayStatusInfo and showPlayInfo.
     */
    fun onLoadInfo() {
        presenter.getPlayStatusInfo()
        presenter.getPlayInfo()
    }

    /**
     * Empty fields are replaced by "" so the views never receive a null title or image URL.
     * Nothing changes while playInfoEntity is still null.
     */
    override fun showPlayInfo() {
        if (presenter.playInfoEntity != null) {
            findViewById<CircleAlbumView>(R.id.circle_view).loadAlbum(if (StringUtils.isEmpty(presenter.playInfoEntity!!.img_url)) "" else presenter.playInfoEntity!!.img_url)
            findViewById<TextView>(R.id.tv_course_title).text = if (StringUtils.isEmpty(presenter.playInfoEntity!!.course_title)) "" else presenter.playInfoEntity!!.course_title
            findViewById<TextView>(R.id.tv_series_title).text = if (StringUtils.isEmpty(presenter.playInfoEntity!!.series_title)) "" else presenter.playInfoEntity!!.series_title
        }
    }

    /**
     * Turns a loop code into an icon id and saves it, so the next iv_mode tap computes the
     * following mode from it. An unknown code leaves playMode as it was, and the icon is redrawn
     * unchanged.
     */
    fun setPlayLoopStatus(status: Int) {
        when (status) {
            0 -> SPEngine.robotInfo.playMode = R.mipmap.icon_mode_list
            1 -> SPEngine.robotInfo.playMode = R.mipmap.icon_mode_single
            2 -> SPEngine.robotInfo.playMode = R.mipmap.icon_mode_random

        }
        findViewById<ImageView>(R.id.iv_mode).setImageResource(SPEngine.robotInfo.playMode)
    }

    /**
     * At most one countdown exists. setCloseTime cancels and replaces it, and onDestroy cancels
     * it.
     */
    var countDownTimer: CountDownTimer? = null
    /**
     * time is in milliseconds and ticks come every second. For 30 * 60 * 1000 ms, the first tick
     * shows about 1800 seconds, formatted by TimeUtils.timeParse.
     */
    fun setCloseTime(time: Long) {
        if (countDownTimer != null) {
            countDownTimer!!.cancel()
            countDownTimer = null
        }

        countDownTimer = object : CountDownTimer(time, 1000) {
            override fun onTick(millisUntilFinished: Long) {
                findViewById<ImageView>(R.id.iv_timer).isSelected = true
                findViewById<TextView>(R.id.tv_timer).text = TimeUtils.timeParse(millisUntilFinished / 1000)
            }

            // Clears the field so a later setCloseTime or showCloseTime sees no running timer,
            // then restores the idle label and icon.
            override fun onFinish() {
                if (countDownTimer != null) {
                    countDownTimer!!.cancel()
                    countDownTimer = null
                }
                findViewById<ImageView>(R.id.iv_timer).isSelected = false
                findViewById<TextView>(R.id.tv_timer).text = getString(R.string.tool_tip_timer)
            }
        }
        countDownTimer!!.start()
    }

    override fun showVolume() {
    }

    /**
     * Both branches close the loading dialog opened by the course-list tap. An empty list just
     * closes it without showing anything.
     */
    override fun showPlayList() {
        if (presenter.playList.size > 0) {
            dismissProgressDialog()
            val dialog = CourseListDialog(this, presenter.playList)
            // Only index 0 acts; it plays the chosen course with "2" as the second argument and ""
            // as the third.
            dialog.callback = { entity, index ->
                if (index == 0) {
                    val course_id = entity.course_id
                    presenter.onPlay(course_id, "2", "")
                }
            }
            dialog.show()
        } else {
            dismissProgressDialog()
        }
    }

    /**
     * After a play request, the screen reloads status and info instead of assuming what the player
     * did.
     */
    override fun onPlay() {
        onLoadInfo()
    }

    /**
     * player_status is not read; the dialog is closed and a full reload decides what the controls
     * show.
     */
    override fun onPlayControl(player_status: Int) {
        dismissProgressDialog()
        onLoadInfo()
    }

    override fun showPlayLoopStatus(status: Int) {
        setPlayLoopStatus(status)
    }

    override fun showSetPlayLoopStatus(status: Int) {
        setPlayLoopStatus(status)
    }

    /**
     * 1 means playing and starts the rotation; 0 and 2 pause it. Any other code only closes the
     * dialog.
     */
    override fun showPlayStatus(status: Int) {
        dismissProgressDialog()
        when (status) {
            1 -> {
                findViewById<CircleAlbumView>(R.id.circle_view).startRoll()
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_pause)
            }
            2, 0 -> {
                findViewById<CircleAlbumView>(R.id.circle_view).pauseRoll()
                findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_play)
            }
        }
    }

    /**
     * The 0 case cancels but keeps the reference, and it resets the label only when a timer
     * existed. The icon is deselected either way.
     */
    override fun showCloseTime(status: Int) {
        when (status) {
            0 -> {
                if (countDownTimer != null) {
                    countDownTimer!!.cancel()
                    findViewById<TextView>(R.id.tv_timer).text = getString(R.string.tool_tip_timer)
                }
                findViewById<ImageView>(R.id.iv_timer).isSelected = false;
            }
            1 -> setCloseTime(30 * 60 * 1000L)
            2 -> setCloseTime(60 * 60 * 1000L)
            3 -> setCloseTime(90 * 60 * 1000L)
        }
    }

    override fun showLight() {
        findViewById<ImageView>(R.id.iv_light).isSelected = SPEngine.robotInfo.lightStatus
        ToastUtil.showToast(getString(R.string.set_succeed))
    }

    /**
     * Applies the fetched snapshot to every control. Rotation changes only when it disagrees with
     * playing_status, so a second identical reply does not restart the animation.
     */
    override fun showPlayStatusInfo() {
        dismissProgressDialog()
        if (presenter.playStatusInfo != null) {
            when (presenter.playStatusInfo!!.playing_status) {
                0 ->
                    if (findViewById<CircleAlbumView>(R.id.circle_view).isRolling()) {
                        findViewById<CircleAlbumView>(R.id.circle_view).pauseRoll()
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_play)
                    }
                1 ->
                    if (!findViewById<CircleAlbumView>(R.id.circle_view).isRolling()) {
                        findViewById<CircleAlbumView>(R.id.circle_view).startRoll()
                        findViewById<ImageView>(R.id.iv_play).setImageResource(R.mipmap.icon_pause)
                    }
            }
            setPlayLoopStatus(presenter.playStatusInfo!!.loop_status)
            findViewById<ImageView>(R.id.iv_light).isSelected = presenter.playStatusInfo!!.light_status != 0
            // close_last_date is taken as seconds, so 120 becomes 120000 ms. A value of 0 makes
            // CountDownTimer call onFinish at once on start, which resets the timer label.
            setCloseTime(presenter.playStatusInfo!!.close_last_date * 1000L)
            findViewById<SeekBarIndicated>(R.id.sbi_volume).setValue(presenter.playStatusInfo!!.volume_size)
            findViewById<ImageView>(R.id.iv_message).isSelected = presenter.playStatusInfo!!.news_status != 0
            findViewById<ImageView>(R.id.iv_clock).isSelected = presenter.playStatusInfo!!.lock_status != 0

        }
    }

    override fun showPlayIngMessage() {
        findViewById<ImageView>(R.id.iv_message).isSelected = SPEngine.robotInfo.playingStatus
        ToastUtil.showToast(getString(R.string.set_succeed))
    }

    override fun showLockStatus() {
        findViewById<ImageView>(R.id.iv_clock).isSelected = SPEngine.robotInfo.childLockStatus
    }

    /**
     * Touches that no child view consumes reach the activity and are handed to the detector, so a
     * fling anywhere can close the screen.
     */
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        return gestureDetector.onTouchEvent(event)
    }


    override fun onDown(e: MotionEvent?): Boolean {
        return false
    }


    override fun onShowPress(e: MotionEvent?) {

    }

    override fun onSingleTapUp(e: MotionEvent?): Boolean {
        return false
    }


    override fun onLongPress(e: MotionEvent?) {

    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent?, distanceX: Float, distanceY: Float): Boolean {
        return false
    }

    /**
     * Only a downward fling with a vertical travel above 200 pixels closes the screen. For
     * example, starting at y 100 and ending at 350 gives 250, which closes it. Upward or short
     * flings return false.
     */
    override fun onFling(e1: MotionEvent?, e2: MotionEvent?, velocityX: Float, velocityY: Float): Boolean {
        //当手指从上往下滑时

        val positionY = e2!!.y - e1!!.y
        //判断上下滑动
        if (positionY > 200) {
            L.d(TAG, "向下滑...")
            onBackPressed()
            return true
        }
        return false
    }

    /**
     * The layout must contain every view id looked up above, or findViewById returns null and the
     * call on it fails.
     */
    override fun getLayoutResId(): Int {
        return R.layout.activity_media
    }

}

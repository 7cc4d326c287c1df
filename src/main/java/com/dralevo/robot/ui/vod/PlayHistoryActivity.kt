/*
 * Shows play history in two sections, today's entries and earlier ones, each in its own
 * RecyclerView and adapter over a list owned by this activity. The presenter, created in
 * addPresenter, loads the history in initData and hands it back through showPlayHistoryList, which
 * copies it into the two lists. Tapping a row plays its course_url here through one shared
 * MediaPlayer; isPlaying, playingRow and playingType make sure only one row is marked at a time.
 * The play button asks the presenter instead, and onPlay then opens MediaActivity. bindEvent needs
 * the adapters that initView creates.
 */
package com.dralevo.robot.ui.vod

import android.content.Intent
import android.media.MediaPlayer
import android.support.v7.widget.LinearLayoutManager
import android.view.View

import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.CoursesEntity
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.PlayHistoryListEntity
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.vod.adapter.PlayHistoryAdapter
import com.dralevo.robot.util.ToastUtil
import com.zh.adapterhelperlibrary.callback.OnItemClickListener

import io.vov.vitamio.utils.StringUtils

import java.io.IOException

import kotlinx.android.synthetic.main.activity_play_history_list.*

import org.greenrobot.eventbus.EventBus

class PlayHistoryActivity : BaseActivity(), MediaAbsView {
    /**
     * Assigned in addPresenter; initData and every click callback use it.
     */
    private lateinit var presenter: MediaPresenter

    /**
     * One player serves every row of both lists; it is created in initView and released in
     * onDestroy.
     */
    lateinit var mMediaPlayer: MediaPlayer
    /**
     * True while a row counts as playing; playMediaplayer flips it at its end, so a second tap on
     * the same row pauses.
     */
    internal var isPlaying: Boolean = false
    /**
     * With playingType, names the last row given to playMediaplayer: its position, and its list as
     * 1 for today or 2 for earlier.
     */
    private var playingRow = 0
    private var playingType = 0

    /**
     * The adapters hold these same list objects, so they are cleared and refilled in place, never
     * reassigned.
     */
    var mTodayHistoryList = ArrayList<PlayHistoryListEntity.PlayHistoryEntity>()
    var mBeforeHistoryList = ArrayList<PlayHistoryListEntity.PlayHistoryEntity>()
    private lateinit var mTodayAdapter: PlayHistoryAdapter
    private lateinit var mBeforeAdapter: PlayHistoryAdapter

    override fun addPresenter(): BasePresenter {
        presenter = MediaPresenter(this)
        return presenter
    }

    override fun initView() {
        mMediaPlayer = MediaPlayer()
        mTodayRecyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        mTodayAdapter = PlayHistoryAdapter(R.layout.item_audio_view, mTodayHistoryList, this)
        mTodayRecyclerView.setAdapter(mTodayAdapter)
        mTodayRecyclerView.setHasFixedSize(true)

        mBeforeRecyclerView.setLayoutManager(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false))
        mBeforeAdapter = PlayHistoryAdapter(R.layout.item_audio_view, mBeforeHistoryList, this)
        mBeforeRecyclerView.setAdapter(mBeforeAdapter)
        mBeforeRecyclerView.setHasFixedSize(true)

        // With nested scrolling off, neither list scrolls on its own inside an enclosing scrolling
        // parent.
        mTodayRecyclerView.setNestedScrollingEnabled(false)
        mBeforeRecyclerView.setNestedScrollingEnabled(false)
    }

    override fun initData() {
        title_bar.setTitleText(getString(R.string.play_history))
        // The loaded lists arrive through showPlayHistoryList.
        presenter.loadPlayHistoryList()
    }

    override fun bindEvent() {
        mTodayAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun itemClick(view: View, position: Int) {
                // Row taps in the today list use type 1; the earlier list uses 2.
                playMediaplayer(mTodayHistoryList.get(position).course_url, position, 1);
            }
        })
        mBeforeAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun itemClick(view: View, position: Int) {
                playMediaplayer(mBeforeHistoryList.get(position).course_url, position, 2)
            }
        })
        mTodayAdapter.setPlayHistoryCallBack(object : PlayHistoryAdapter.PlayHistoryCallBack {
            override fun onClickPlay(playHistoryEntity: PlayHistoryListEntity.PlayHistoryEntity) {
                // Entries without a course_id are ignored; an empty series_id is sent as "".
                if (!StringUtils.isEmpty(playHistoryEntity.course_id)) {
                    if (StringUtils.isEmpty(playHistoryEntity.series_id)) {
                        presenter.onPlay(playHistoryEntity.course_id, "2", "")
                    } else {
                        presenter.onPlay(playHistoryEntity.course_id, "2", playHistoryEntity.series_id)
                    }
                }
            }

            override fun onClickMore(playHistoryEntity: PlayHistoryListEntity.PlayHistoryEntity, position: Int) {
                val bean = CoursesEntity.CoursesBean(playHistoryEntity)
                // The dialog gets a CoursesBean built from the entry. Its callback plays the row
                // here only when type is 1, and posts update_audio on the default EventBus
                // whatever the type.
                DialogFactory.showVoiceSelectDialog(this@PlayHistoryActivity, playHistoryEntity.course_title, true, bean) { type ->
                    if (type == 1) {
                        playMediaplayer(playHistoryEntity.course_url, position, 1)
                    }
                    EventBus.getDefault().post(EventEntity("update_audio", null))
                }
            }
        })
        mBeforeAdapter.setPlayHistoryCallBack(object : PlayHistoryAdapter.PlayHistoryCallBack {
            override fun onClickPlay(playHistoryEntity: PlayHistoryListEntity.PlayHistoryEntity) {
                if (!StringUtils.isEmpty(playHistoryEntity.course_id)) {
                    if (StringUtils.isEmpty(playHistoryEntity.series_id)) {
                        presenter.onPlay(playHistoryEntity.course_id, "2", "")
                    } else {
                        presenter.onPlay(playHistoryEntity.course_id, "2", playHistoryEntity.series_id)
                    }
                }
            }

            // Same as the today callbacks, except local play uses type 2 to target the earlier
            // list.
            override fun onClickMore(playHistoryEntity: PlayHistoryListEntity.PlayHistoryEntity, position: Int) {
                val bean = CoursesEntity.CoursesBean(playHistoryEntity)
                DialogFactory.showVoiceSelectDialog(this@PlayHistoryActivity, playHistoryEntity.course_title, true, bean) { type ->
                    if (type == 1) {
                        playMediaplayer(playHistoryEntity.course_url, position, 2)
                    }
                    EventBus.getDefault().post(EventEntity("update_audio", null))
                }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseMediaPlayer()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_play_history_list
    }

    /**
     * Of the view callbacks, this screen acts only on showPlayHistoryList and onPlay; these player
     * callbacks do nothing here.
     */
    override fun showPlayInfo() {
    }

    override fun showVolume() {
    }

    override fun showLight() {
    }

    override fun showError() {
    }

    override fun showCloseTime(status: Int) {
    }

    override fun showLockStatus() {
    }

    override fun showPlayStatus(status: Int) {
    }

    override fun showPlayStatusInfo() {
    }

    override fun showPlayList() {
    }

    override fun onPlayControl(player_status: Int) {
    }

    override fun showSetPlayLoopStatus(status: Int) {
    }

    override fun showPlayLoopStatus(status: Int) {
    }

    override fun showPlayIngMessage() {
    }

    /**
     * Called from onDestroy; once released, the player cannot be used again.
     */
    fun releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release()
        }
    }

    /**
     * Sets the isPlaying flag of one entry and refreshes the whole adapter. type 1 picks the today
     * list and any other value the earlier list; an empty list skips the flag but still refreshes.
     * Example: showAnimation(true, 3, 2) marks mBeforeHistoryList[3].
     */
    fun showAnimation(isShow: Boolean, position: Int, type: Int) {
        if (type == 1) {
            if (isShow) {
                if (mTodayHistoryList.size > 0) {
                    mTodayHistoryList.get(position).isPlaying = true
                }
            } else {
                if (mTodayHistoryList.size > 0) {
                    mTodayHistoryList.get(position).isPlaying = false
                }
            }
            mTodayAdapter.notifyDataSetChanged()
        } else {
            if (isShow) {
                if (mBeforeHistoryList.size > 0) {
                    mBeforeHistoryList.get(position).isPlaying = true
                }
            } else {
                if (mBeforeHistoryList.size > 0) {
                    mBeforeHistoryList.get(position).isPlaying = false
                }
            }
            mBeforeAdapter.notifyDataSetChanged()
        }
    }


    /**
     * Toggles playback for the row at position; type 1 means the today list and any other value
     * the earlier list. A tap on another row while one plays unmarks that one and plays this one.
     */
    fun playMediaplayer(course_url: String, position: Int, type: Int) {
        // Example: today's row 2 plays (playingRow 2, playingType 1) and earlier row 0 is tapped;
        // row 2 is unmarked and isPlaying cleared, so the code below starts row 0.
        if (isPlaying && (position != playingRow || type != playingType)) {
            showAnimation(false, playingRow, playingType)
            isPlaying = false
        }
        // Recorded before the branch, so the next call compares against this row.
        playingRow = position
        playingType = type
        if (!isPlaying) {
            try {
                ToastUtil.showToast(R.string.starts_play)
                showAnimation(true, position, type)
                // reset returns the player to idle, so a new source can be set after an earlier
                // play or pause.
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(course_url)
                mMediaPlayer.prepareAsync()//异步加载
                // Playback starts only once the asynchronous prepare has finished.
                mMediaPlayer.setOnPreparedListener(object : MediaPlayer.OnPreparedListener {
                    override fun onPrepared(player: MediaPlayer?) {
                        mMediaPlayer.start()
                    }
                })
                // A clip played to its end unmarks its row, so the next tap plays it again.
                mMediaPlayer.setOnCompletionListener {
                    showAnimation(false, position, type)
                    isPlaying = false
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }

        } else {
            ToastUtil.showToast(R.string.shop_play)
            showAnimation(false, position, type)
            mMediaPlayer.pause()
        }
        // Flipping here turns the branch taken into the new state: starting gives true and pausing
        // gives false.
        isPlaying = !isPlaying
    }

    /**
     * The rows are replaced by the presenter's lists on every call. A section with no entries is
     * hidden.
     */
    override fun showPlayHistoryList() {
        // A hidden section keeps its old rows in its list; only its visibility changes.
        if (presenter.todayList.size > 0) {
            ll_today.visibility = View.VISIBLE
            mTodayHistoryList.clear()
            mTodayHistoryList.addAll(presenter.todayList)
            mTodayAdapter.notifyDataSetChanged()
        } else {
            ll_today.visibility = View.GONE
        }

        if (presenter.beforeList.size > 0) {
            ll_before.visibility = View.VISIBLE
            mBeforeHistoryList.clear()
            mBeforeHistoryList.addAll(presenter.beforeList)
            mBeforeAdapter.notifyDataSetChanged()
        } else {
            ll_before.visibility = View.GONE
        }

    }

    /**
     * Closes any open MediaActivity through ActivityTack, starts a new one and finishes this
     * screen.
     */
    override fun onPlay() {
        ActivityTack.finishAllActivity(MediaActivity::class.java)
        startActivity(Intent(this@PlayHistoryActivity, MediaActivity::class.java))
        finish()
    }

}

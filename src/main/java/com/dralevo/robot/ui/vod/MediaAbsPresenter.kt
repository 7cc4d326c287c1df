/*
 * Declares the presenter operations for media playback: controlling and starting play, loading
 * play and history lists, reading status and info, and setting volume, light, lock, loop mode and
 * close time.
 */
package com.dralevo.robot.ui.vod

import com.dralevo.robot.presenter.BasePresenter

interface MediaAbsPresenter : BasePresenter {

    fun onPlayControl(player_status: String)

    fun onPlay(play_id: String,play_type: String,course_series_id: String)

    fun loadPlayList()

    fun loadPlayHistoryList()

    fun getPlayStatus()

    fun getPlayStatusInfo()

    fun getPlayInfo()

    fun setVolume(volume_size: Int)

    fun setLight(light_status: Int)

    fun setLockStatus(lock_status: Int)

    fun getPlayLoopStatus()

    fun setPlayLoopStatus(loop_status: String)

    fun setPlayIngMessage(play_status: Int)

    fun setCloseTime(close_status: String)
}

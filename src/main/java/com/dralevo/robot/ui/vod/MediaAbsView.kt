/*
 * Declares the callbacks a media presenter uses to show playback status, lists and info, errors,
 * and the results of the volume, light, lock, loop and close-time settings.
 */
package com.dralevo.robot.ui.vod

import com.dralevo.robot.presenter.BaseView

interface MediaAbsView : BaseView {

    fun showPlayStatus(status: Int)

    fun onPlayControl(player_status: Int)

    fun showError()

    fun onPlay()

    fun showPlayHistoryList()

    fun showPlayList()

    fun showPlayStatusInfo()

    fun showPlayInfo()

    fun showVolume()

    fun showLight()

    fun showLockStatus()

    fun showPlayLoopStatus(status:Int)

    fun showSetPlayLoopStatus(status:Int)

    fun showPlayIngMessage()

    fun showCloseTime(status: Int)
}

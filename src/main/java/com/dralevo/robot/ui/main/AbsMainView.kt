/*
 * Declares the main page's display callbacks; only showPlayStatus receives a value, an integer
 * play status.
 */
package com.dralevo.robot.ui.main

import com.dralevo.robot.presenter.BaseView

interface AbsMainView : BaseView {

    fun showMainPage()

    fun showMainBanner()

    fun showPlayIngNews()

    fun showLockStatus()

    fun showLight()

    fun showPlayStatus(playing_status: Int)

    fun showHotSeriesList()

    fun showRobotFunction()

    fun showRobotInfo()
}

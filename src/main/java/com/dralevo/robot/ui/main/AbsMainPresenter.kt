/*
 * Declares the main page presenter's contract: loaders for page, banner, hot series, robot
 * functions and info, plus play, lock and light setters.
 */
package com.dralevo.robot.ui.main

import com.dralevo.robot.presenter.BasePresenter

interface AbsMainPresenter : BasePresenter {
    fun loadMainPage()

    fun loadMainBanner()

    fun getPlayStatus()

    fun setPlayIngNews(play_status: Int)

    fun setLockStatus(lock_status: Int)

    fun setLight(light_status: Int)

    fun loadHotSeriesList()

    fun loadRobotFunctionList()

    fun loadRobotInfo()
}

/*
 * View callbacks for showing dances, dance moves or a network error.
 */
package com.dralevo.robot.ui.dance.adapter

import com.dralevo.robot.presenter.BaseView

interface DancePanelView : BaseView {
    fun showDance()
    fun showDanceMove()

    fun showNetError()
}

/*
 * Presenter contract for choosing a dance move type or dance key.
 */
package com.dralevo.robot.ui.dance.adapter

import com.dralevo.robot.presenter.BasePresenter

interface DancePanelAbsPresenter : BasePresenter {
    fun setDanceMove(move_type: Int)
    fun setDance(dance_key: String)
}

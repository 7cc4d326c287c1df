/*
 * Sends dance and movement commands for the stored robot through `DeviceRepository`. Each request
 * runs on the IO scheduler, and its result is observed on the UI thread. A successful response
 * calls the view's success callback. A failed response shows its message as a toast. Stream errors
 * are ignored by an empty error handler, so the view gets no callback for them.
 */
package com.dralevo.robot.ui.dance

import com.dralevo.robot.net.repository.DeviceRepository
import com.dralevo.robot.presenter.AbsPresenter
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.ui.dance.adapter.DancePanelAbsPresenter
import com.dralevo.robot.ui.dance.adapter.DancePanelView
import com.dralevo.robot.util.SPEngine

class DancePanelPresenter(val view: DancePanelView) : AbsPresenter(), DancePanelAbsPresenter {
    override fun setDance(dance_key: String) {
        // The robot id is read from `SPEngine` at call time, so a robot change applies to the next
        // command.
        DeviceRepository.setDance(SPEngine.robotInfo.robotId, dance_key)
                .subscribeOnIO().observeOnUI().subscribe({ resp ->
                    if (resp.isSuccess()) {
                        view.showDance()
                    } else {
                        view.showToast(resp.msg)
                    }
                }) {
                }

    }

    //  运动 0：停   1：左  2：右  3：前  4：后
    override fun setDanceMove(move_type: Int) {
        // Called once per handler repeat while a direction is held, and with 0 from the stop
        // button.
        DeviceRepository.setRobotMove(SPEngine.robotInfo.robotId, move_type)
                .subscribeOnIO().observeOnUI().subscribe({ resp ->
                    if (resp.isSuccess()) {
                        view.showDanceMove()
                    } else {
                        view.showToast(resp.msg)
                    }
                }) {
                }
    }

}

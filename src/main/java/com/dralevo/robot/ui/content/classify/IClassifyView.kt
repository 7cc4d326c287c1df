/*
 * Callbacks a presenter uses to report a page load's success, failure or end.
 */
package com.dralevo.robot.ui.content.classify

import com.dralevo.robot.presenter.BaseView

interface IClassifyView : BaseView {
    fun onLoadSuccess(isRefresh:Boolean)
    fun hasNoMore()
    fun onLoadFailed(msg: String?,isRefresh:Boolean)
}

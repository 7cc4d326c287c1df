/*
 * Callbacks the recommend screen receives for header loads, list page loads, failures and the end
 * of data.
 */
package com.dralevo.robot.ui.content.recommend

import com.dralevo.robot.presenter.BaseView

interface IRecommendView : BaseView {
    fun headLoadSuccess()
    fun listLoadSuccess(refresh: Boolean)
    fun listLoadFailed(msg: String?, refresh: Boolean)
    fun showNoMore()
}

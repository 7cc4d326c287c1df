/*
 * Lets the fragment request a first or next page and read the loaded albums.
 */
package com.dralevo.robot.ui.content.classify

import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.content.albumList.AlbumListEntity

interface IClassifyPresenter : BasePresenter {
    fun loadDataList(refresh:Boolean)
    fun getDataList():List<AlbumListEntity.AlbumListBean>
}

/*
 * Drives the main screen by requesting robot, course and playback data from DeviceRepository and
 * CourseRepository, then storing each result either in this presenter's public lists or in the
 * shared SPEngine.robotInfo before calling the matching AbsMainView show method. Each request is
 * delivered on the UI thread and passed through bindToLifeEvent with Lifecycle.Event.ON_DESTROY
 * before subscribing. The view is expected to read the lists or robotInfo inside its show
 * callback. All error callbacks are empty, so a failed request leaves the stored state as it was
 * and gives the view no notification.
 */
package com.dralevo.robot.ui.main

import android.arch.lifecycle.Lifecycle
import android.text.TextUtils
import android.view.View

import com.dralevo.robot.entity.BannerEntity
import com.dralevo.robot.entity.DeviceListEntity
import com.dralevo.robot.entity.EventEntity
import com.dralevo.robot.entity.RobotFunctionEntity
import com.dralevo.robot.entity.ThemeAndSeriesEntity
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.net.repository.DeviceRepository
import com.dralevo.robot.presenter.AbsPresenter
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.ui.content.albumList.AlbumListEntity
import com.dralevo.robot.util.L
import com.dralevo.robot.util.SPEngine

import org.greenrobot.eventbus.EventBus

/**
 * Main Presenter
 */

class MainPresenter(val view: AbsMainView) : AbsPresenter(), AbsMainPresenter {

    /**
     * Filled by loadRobotFunctionList and read by the view after showRobotFunction; like the other
     * lists here it is cleared and refilled in place, so anything holding the same reference sees
     * the new items.
     */
    var functionList: ArrayList<RobotFunctionEntity.FunctionEntity> = arrayListOf()
    var bannerList: ArrayList<BannerEntity.BannerBean> = arrayListOf()
    var themeList: ArrayList<ThemeAndSeriesEntity.ThemeListBean> = arrayListOf()
    val robotList = arrayListOf<DeviceListEntity.ListBean>()

    val hotSeriesList = arrayListOf<AlbumListEntity.AlbumListBean>()

    /**
     * On every handled outcome, the two play flags in robotInfo are set and showPlayStatus is
     * called. An empty robotId, a failed response or a null res_data all give false flags and a
     * status of 0.
     */
    override fun getPlayStatus() {
        val robotId = SPEngine.robotInfo.robotId
        if (!TextUtils.isEmpty(robotId)) {
            val playStatus = DeviceRepository.getPlayStatus(robotId)
            // An error from the stream skips this whole block, so the flags keep their old values
            // and no set_main_play event is posted.
            bindToLifeEvent(playStatus.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
                if (resp.isSuccess) {
                    if (resp.res_data != null) {
                        SPEngine.robotInfo.playStatus = resp.res_data.playStatus()
                        SPEngine.robotInfo.isShowPlay = resp.res_data.playingStatus()
                        view.showPlayStatus(resp.res_data.player_status)
                    } else {
                        SPEngine.robotInfo.playStatus = false
                        SPEngine.robotInfo.isShowPlay = false
                        view.showPlayStatus(0)
                    }
                } else {
                    SPEngine.robotInfo.playStatus = false
                    SPEngine.robotInfo.isShowPlay = false
                    view.showPlayStatus(0)
                }
                L.d("getPlayStatus", "getPlayStatus" +SPEngine.robotInfo.isShowPlay)
                // Shares the result with other subscribers through EventBus: VISIBLE when
                // isShowPlay is true, otherwise GONE. The event is sent for both successful and
                // failed responses, but never from the empty-robotId branch.
                if(SPEngine.robotInfo.isShowPlay){
                    EventBus.getDefault().post(EventEntity("set_main_play", View.VISIBLE))
                }else{
                    EventBus.getDefault().post(EventEntity("set_main_play", View.GONE))
                }
            }, {
            })
        } else {
            SPEngine.robotInfo.playStatus = false
            SPEngine.robotInfo.isShowPlay = false
            view.showPlayStatus(0)
        }
    }


    override fun loadRobotFunctionList() {
        val robotId = SPEngine.robotInfo.robotId
        // With no robot id nothing is requested and the view is never called, so it keeps whatever
        // functions it showed before.
        if (!TextUtils.isEmpty(robotId)) {
            val functionEntity = DeviceRepository.getFunctionEntity(robotId)
            bindToLifeEvent(functionEntity.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
                if (resp.isSuccess && resp.res_data?.function_list != null) {
                    // The size test only avoids clearing an already empty list; the result is
                    // always the old content replaced by the new list.
                    if (functionList.size > 0) {
                        functionList.clear()
                    }
                    functionList.addAll(resp.res_data.function_list)
                    L.d("Main", "functionList---" + functionList.size.toString())
                    view.showRobotFunction()
                } else {
                    view.showToast(resp.msg)
                }
            }, {
            })
        }
    }

    override fun loadMainBanner() {
        val banners = CourseRepository.getInstance().getBanners("0")
        bindToLifeEvent(banners.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
            if (resp.isSuccess && resp.res_data?.banner_list != null) {
                if (bannerList.size > 0) {
                    bannerList.clear()
                }
                bannerList.addAll(resp.res_data.banner_list)
                L.d("Main", "bannerList---" + bannerList.size.toString())
                view.showMainBanner()
            } else {
                view.showToast(resp.msg)
            }
        }, {
        })
    }

    override fun loadMainPage() {
        val themeAndSeries = CourseRepository.getInstance().getThemeAndSeries("2", "0")
        bindToLifeEvent(themeAndSeries.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
            if (resp.isSuccess && resp.res_data?.theme_list != null) {
                if (themeList.size > 0) {
                    themeList.clear()
                }
                themeList.addAll(resp.res_data.theme_list)
                L.d("Main", "themeList---" + themeList.size.toString())
                view.showMainPage()
            } else {
                view.showToast(resp.msg)
            }
        }, {
        })
    }

    /**
     * This method does not check for an empty robotId before sending the request, unlike
     * getPlayStatus and loadRobotFunctionList.
     */
    override fun loadRobotInfo() {
        val robotId = SPEngine.robotInfo.robotId
        val robotsInfo = DeviceRepository.getRobotsInfo(robotId)
        bindToLifeEvent(robotsInfo.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
            if (resp.isSuccess && resp.res_data?.robot_info != null) {
                SPEngine.robotInfo.robotName = resp.res_data.robot_info.name
                SPEngine.robotInfo.photoUrl = resp.res_data.robot_info.photo_url
                SPEngine.robotInfo.onlineStatus = resp.res_data.robot_info.online_status
                SPEngine.robotInfo.deviceOnline = resp.res_data.robot_info.isOnline
                // The stored robotId is overwritten with the value the server returns, and later
                // requests read it from robotInfo.
                SPEngine.robotInfo.robotId = resp.res_data.robot_info.robot_id
                SPEngine.robotInfo.avatarUrl = resp.res_data.robot_info.avatar_url
                SPEngine.robotInfo.currentBattery = resp.res_data.robot_info.current_battery
                SPEngine.robotInfo.lightStatus = resp.res_data.robot_info.isLightStatus
                SPEngine.robotInfo.isManager = resp.res_data.robot_info.isManager
                SPEngine.robotInfo.playingStatus = resp.res_data.robot_info.isPlayingStatus
                SPEngine.robotInfo.robotTypeId = resp.res_data.robot_info.robot_type_id
                view.showRobotInfo()
            } else {
                view.showToast(resp.msg)
            }
        }, {
        })
    }

    override fun setLight(lightStatus: Int) {
        val observable = DeviceRepository.setLight(SPEngine.robotInfo.robotId, lightStatus)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
            if (resp.isSuccess) {
                // Only the value 1 is stored as true. For example, 0 or 2 both give false,
                // whatever the server accepted.
                SPEngine.robotInfo.lightStatus = lightStatus == 1
                view.showToast("设置成功")
                view.showLight()
            } else {
                view.showToast(resp.msg)
            }
        }, {
        })
    }

    override fun setPlayIngNews(playStatus: Int) {
        val observable = DeviceRepository.setPlayingStatus(SPEngine.robotInfo.robotId, playStatus)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
            if (resp.isSuccess) {
                // The stored flag comes from the server's isPlaying in the response, not from the
                // playStatus argument, so robotInfo reflects what the device reports.
                SPEngine.robotInfo.playingStatus = resp.res_data.isPlaying
                view.showToast("设置成功")
                view.showPlayIngNews()
            } else {
                view.showToast(resp.msg)
            }
        }, {
        })
    }

    override fun setLockStatus(lockStatus: Int) {
        // Only the lock status is sent, converted to text (1 becomes "1"). No robot id is passed
        // from here.
        val observable = DeviceRepository.setLockStatus(lockStatus.toString())
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
            if (resp.isSuccess) {
                // On success, the stored child-lock state is taken from the server's isLock before
                // the view is told to redraw.
                SPEngine.robotInfo.childLockStatus = resp.res_data.isLock
                view.showToast("设置成功")
                view.showLockStatus()
            } else {
                view.showToast(resp.msg)
            }
        }, {
        })
    }

    override fun loadHotSeriesList() {
        val observable = CourseRepository.getInstance().requestHotSeriesList(1, 5)
        // Unlike the other requests, this chain only adds observeOnUI, so the thread the request
        // runs on depends on how the repository builds the observable.
        bindToLifeEvent(observable.observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe({ resp ->
            if (resp.isSuccess && resp.res_data != null) {
                if (hotSeriesList.size > 0) {
                    hotSeriesList.clear()
                }
                hotSeriesList.addAll(resp.res_data.series_list)
                view.showHotSeriesList()
            } else {
                view.showToast(resp.msg)
            }
        }, {
        })


    }


}

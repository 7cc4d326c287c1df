/*
 * Presenter that reads and changes a robot's media playback state through DeviceRepository and
 * CourseRepository, then tells a MediaAbsView to redraw. Each method builds one request, mostly
 * keyed by SPEngine.robotInfo.robotId, runs it through subscribeOnIO and observeOnUI, and binds it
 * to the ON_DESTROY lifecycle event. A successful reply is stored in a field of this class or in
 * SPEngine.robotInfo, and then a matching show callback fires; a failed reply toasts entity.msg.
 * The view reads the public lists and entities back after its callbacks. The setters for loop,
 * close time, light and volume patch playStatusInfo only after getPlayStatusInfo has filled it.
 */
package com.dralevo.robot.ui.vod

import android.arch.lifecycle.Lifecycle
import android.text.TextUtils

import com.dralevo.robot.entity.PlayHistoryListEntity
import com.dralevo.robot.entity.PlayInfoEntity
import com.dralevo.robot.entity.PlayerInfoEntity
import com.dralevo.robot.entity.PlayingListEntity
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.net.repository.DeviceRepository
import com.dralevo.robot.presenter.AbsPresenter
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.util.SPEngine

import io.reactivex.functions.Consumer

class MediaPresenter(val view: MediaAbsView) : AbsPresenter(), MediaAbsPresenter {
    /**
     * Stays null until getPlayInfo succeeds; the view reads it once showPlayInfo is called.
     */
    var playInfoEntity: PlayInfoEntity? = null
    /**
     * A var, because loadPlayList swaps in a fresh list rather than clearing this one, so a caller
     * holding the earlier instance keeps its old contents.
     */
    var playList: ArrayList<PlayingListEntity.CourseEntity> = ArrayList()
    /**
     * todayList and beforeList are vals filled in place, so references the view keeps stay tied to
     * the current data.
     */
    val todayList: ArrayList<PlayHistoryListEntity.PlayHistoryEntity> = ArrayList()
    val beforeList: ArrayList<PlayHistoryListEntity.PlayHistoryEntity> = ArrayList()
    /**
     * Filled only by getPlayStatusInfo; until then the setters below leave it null and only update
     * the view or SPEngine.
     */
    var playStatusInfo: PlayerInfoEntity? = null

    /**
     * Each successful load replaces what todayList and beforeList held. Network errors are
     * swallowed with no message.
     */
    override fun loadPlayHistoryList() {
        val observable = DeviceRepository.getPlayHistoryList(SPEngine.robotInfo.robotId)
        // Every request in this class follows this chain; only the repository call and the success
        // handling differ.
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {
                        // Both lists are cleared before either is filled, so a null section yields
                        // an empty list, not stale data. For example, with today_list null and
                        // before_list holding 3 entries, todayList ends empty and beforeList holds
                        // 3.
                        todayList.clear()
                        beforeList.clear()
                        if (entity.res_data.today_list != null) {
                            todayList.addAll(entity.res_data.today_list)
                        }
                        if (entity.res_data.before_list != null) {
                            beforeList.addAll(entity.res_data.before_list)
                        }

                        view.showPlayHistoryList()
                    } else {
                        // A reply that fails or has no res_data still gets a toast, while a thrown
                        // error reaches the empty handler below.
                        view.showToast(entity.msg)
                    }
                }, Consumer { })
    }

    override fun loadPlayList() {
        val observable = DeviceRepository.getPlayingList(SPEngine.robotInfo.robotId)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {
                        // If course_list is missing, the previous playList is kept and
                        // showPlayList still fires.
                        if (entity.res_data.course_list != null) {
                            playList = ArrayList()
                            playList.addAll(entity.res_data.course_list)
                        }
                        view.showPlayList()
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { })
    }

    override fun onPlay(play_id: String, play_type: String, course_series_id: String) {
        // Unlike the device calls, this one uses the CourseRepository singleton and does not pass
        // the robot id.
        val observable = CourseRepository.getInstance().onPlay(play_id, play_type, course_series_id)
        // Transport errors here show the network error toast, whereas the loaders above stay
        // silent.
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess) {
                        view.onPlay()
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { throwable -> view.showNetErrorToast() })
    }

    override fun onPlayControl(player_status: String) {
        val observable = DeviceRepository.onPlayControl(SPEngine.robotInfo.robotId, player_status)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {
                        // The view receives the player_status the server reports back, which need
                        // not equal the requested value.
                        view.onPlayControl(entity.res_data.player_status)
                    } else {
                        // showError is called both for a failed reply and for a thrown error, so
                        // the view can roll back its control state either way.
                        view.showError()
                        view.showToast(entity.msg)
                    }
                }, Consumer { throwable ->
                    view.showNetErrorToast()
                    view.showError()
                })
    }

    override fun getPlayInfo() {
        val observable = DeviceRepository.getPlayInfo(SPEngine.robotInfo.robotId)
        // A successful reply replaces playInfoEntity wholesale; a failed one leaves the earlier
        // value in place.
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY).subscribe(Consumer { entity ->
            if (entity.isSuccess && entity.res_data != null) {
                playInfoEntity = entity.res_data
                view.showPlayInfo()
            } else {
                view.showToast(entity.msg)
            }
        }, Consumer { })
    }

    override fun getPlayLoopStatus() {
        val observable = DeviceRepository.getPlayLoopStatus(SPEngine.robotInfo.robotId)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {
                        // The loop status comes only from the reply; nothing is cached in this
                        // class or SPEngine.
                        view.showPlayLoopStatus(entity.res_data.loop_status)
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { })
    }

    override fun getPlayStatus() {
        val robotId = SPEngine.robotInfo.robotId
        // Only this method checks for an empty robot id, and it returns without calling the view
        // at all.
        if (TextUtils.isEmpty(robotId)) {
            return
        }
        val observable = DeviceRepository.getPlayStatus(robotId)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {
                        view.showPlayStatus(entity.res_data.player_status)
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { })
    }

    override fun setPlayLoopStatus(loop_status: String) {
        val observable = DeviceRepository.setPlayLoopStatus(SPEngine.robotInfo.robotId, loop_status)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {
                        // The loop status is copied from the reply, not from the argument, and the
                        // cached status is patched only if it was loaded earlier.
                        if (playStatusInfo != null) {
                            playStatusInfo?.loop_status = entity.res_data.loop_status
                        }
                        view.showSetPlayLoopStatus(entity.res_data.loop_status)

                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { throwable -> view.showNetErrorToast() })
    }

    override fun setCloseTime(close_time: String) {
        val observable = DeviceRepository.setCloseTime(SPEngine.robotInfo.robotId, close_time)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {
                        if (playStatusInfo != null) {
                            // close_status comes from the reply, and close_last_date is zeroed
                            // along with it in the cached status.
                            playStatusInfo?.close_status = entity.res_data.close_status
                            playStatusInfo?.close_last_date = 0L
                        }
                        view.showCloseTime(entity.res_data.close_status)

                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { throwable -> view.showNetErrorToast() })
    }

    override fun setLight(light_status: Int) {
        val observable = DeviceRepository.setLight(SPEngine.robotInfo.robotId, light_status)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess) {
                        if (playStatusInfo != null) {
                            // Only isSuccess is checked, so the requested value is written, not
                            // anything from the reply. setLight(1) stores 1 and lightStatus true;
                            // any other value, such as 0, gives lightStatus false.
                            playStatusInfo?.light_status = light_status
                        }
                        SPEngine.robotInfo.lightStatus = light_status == 1
                        view.showLight()
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { throwable -> view.showNetErrorToast() })
    }

    override fun setVolume(volume_size: Int) {
        val observable = DeviceRepository.setVolume(SPEngine.robotInfo.robotId, volume_size)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess) {
                        if (playStatusInfo != null) {
                            // As with light, the cached volume takes the requested argument once
                            // the call reports success.
                            playStatusInfo?.volume_size = volume_size
                        }
                        view.showVolume()
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { throwable -> view.showNetErrorToast() })
    }

    override fun getPlayStatusInfo() {
        val observable = DeviceRepository.getPlayStatusInfo(SPEngine.robotInfo.robotId)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess && entity.res_data != null) {

                        // The reply is mirrored into SPEngine.robotInfo (loop status as playMode,
                        // playingStatus() as playStatus, volume) so other screens read the same
                        // values. It is then kept whole for the setters to patch.
                        SPEngine.robotInfo.playMode = entity.res_data.loop_status
                        SPEngine.robotInfo.playStatus = entity.res_data.playingStatus()
                        SPEngine.robotInfo.volumeSize = entity.res_data.volume_size
                        playStatusInfo = entity.res_data

                        view.showPlayStatusInfo()
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { })
    }

    override fun setPlayIngMessage(play_status: Int) {
        // Sends the requested play status for the current robot; the cached playingStatus comes
        // from the reply's isPlaying.
        val observable = DeviceRepository.setPlayingStatus(SPEngine.robotInfo.robotId, play_status)
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->
                    if (entity.isSuccess) {
                        SPEngine.robotInfo.playingStatus = entity.res_data.isPlaying
                        // A fixed success toast is shown before the view callback, and a thrown
                        // error is ignored.
                        view.showToast("设置成功")
                        view.showPlayIngMessage()
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { })
    }

    override fun setLockStatus(lock_status: Int) {
        // The lock request carries only the status as a string, with no robot id, unlike the other
        // device calls.
        val observable = DeviceRepository.setLockStatus(lock_status.toString())
        bindToLifeEvent(observable.subscribeOnIO().observeOnUI(), Lifecycle.Event.ON_DESTROY)
                .subscribe(Consumer { entity ->

                    if (entity.isSuccess) {
                        // childLockStatus is taken from the reply's isLock, not from the requested
                        // lock_status.
                        SPEngine.robotInfo.childLockStatus = entity.res_data.isLock
                        view.showToast("设置成功")
                        view.showLockStatus()
                    } else {
                        view.showToast(entity.msg)
                    }
                }, Consumer { })
    }
}

/*
 * Shows a ring list fetched from the server, plays a preview of whichever entry the user taps, and
 * returns the chosen entry to the caller. initView creates the adapter over mDataList and the
 * single MediaPlayer, so it must run before initData and bindEvent, which use these lateinit
 * fields. initData fills mDataList in place, and the adapter reads that same list. bindEvent keeps
 * each row's isShow flag and selectData in step with the latest tap. onDestroy releases the
 * player.
 */
package com.dralevo.robot.ui.habits

import android.app.Activity
import android.content.Intent
import android.media.MediaPlayer
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import com.dralevo.robot.BaseActivity
import com.dralevo.robot.R
import com.dralevo.robot.entity.BaseEntity
import com.dralevo.robot.entity.ClockRingListEntity
import com.dralevo.robot.net.repository.RobotClockRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.zh.adapterhelperlibrary.callback.OnItemClickListener
import io.reactivex.functions.Consumer
import kotlinx.android.synthetic.main.activity_selectcontent.*
import java.io.Serializable

/**
 * 习惯--选择内容
 */
class SelectContentActivity : BaseActivity() {
    lateinit var mSelectContentAdapter: SelectContentAdapter
    /**
     * Stays empty unless the activity was opened in edit mode; it is then used to check the entry
     * that is already saved.
     */
    var ringID: String = ""
    /**
     * The adapter holds this same list object, so items are added here and then notified rather
     * than handing over a new list.
     */
    var mDataList: ArrayList<ClockRingListEntity.RingBean> = ArrayList()
    /**
     * A blank placeholder until the first tap; the confirm button stays disabled until then, so
     * this default is not returned.
     */
    var selectData: ClockRingListEntity.RingBean = ClockRingListEntity.RingBean()
    lateinit var mediaPlayer: MediaPlayer
    lateinit var mLoadPageHolder: LoadPageHolder

    override fun initView() {
        val linearLayoutManager = LinearLayoutManager(this)
        mRecyclerView.layoutManager = linearLayoutManager
        mSelectContentAdapter = SelectContentAdapter(mDataList)
        mRecyclerView.adapter = mSelectContentAdapter
        if ("edit" == intent.getStringExtra("intent_type")) {
            // In edit mode, "common_key" carries the id of the ring already chosen.
            ringID = intent.getStringExtra("common_key")
        }
        mLoadPageHolder = LoadPageHolder(this, title_bar)

        mediaPlayer = MediaPlayer()
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_selectcontent
    }

    override fun initData() {
        mLoadPageHolder.setLoadState( LoadPageHolder.LoadState.LOADING)
        RobotClockRepository.requestClockRingList().subscribeOnIO().observeOnUI()
                .subscribe(Consumer<BaseEntity<ClockRingListEntity>> { entity ->
                    mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
                    // The load state is set to SUCCESS before this check, so an empty or null list
                    // then switches it to EMPTY.
                    if (entity.isSuccess) {
                        val mRingingList = entity.res_data.ringing_list
                        if (mRingingList == null || mRingingList.size == 0) {
                            mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
                        } else {
                            mDataList.addAll(mRingingList)
                            for (ringBean in mDataList) {
                                // If ringID is "7", only the entry whose ringing_id is "7" gets
                                // isShow true.
                                ringBean.isShow = ringID == ringBean.ringing_id
                            }
                            mRecyclerView.adapter.notifyDataSetChanged()
                        }

                    } else {
                        showToast(entity.msg)
                    }
                }, Consumer<Throwable> { mLoadPageHolder.setLoadState(LoadPageHolder.LoadState.ERROR) })
    }

    override fun bindEvent() {
        title_bar.setRightTextEnabled(false)
        title_bar.setRightImageAndClick(0, "确定", View.OnClickListener {
            val intent = Intent()
            // The caller reads the chosen RingBean back from "common_key" as a Serializable.
            intent.putExtra("common_key", selectData as Serializable)
            setResult(Activity.RESULT_OK, intent)
            finish()
        })
        mSelectContentAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun itemClick(view: View?, position: Int) {
                selectData = mDataList[position]
                title_bar.setRightTextEnabled(true)
                val size = mDataList.size
                for (i in 0 until size) {
                    // Tapping position 2 of 4 leaves isShow true at index 2 only, so one check
                    // mark is shown at a time.
                    mDataList[i].isShow = i == position
                }
                mSelectContentAdapter.notifyDataSetChanged()
                // 播放音频
                val path = selectData.file_url
                // reset puts the reused player back into its idle state, so a new data source can
                // be set on each tap.
                mediaPlayer.reset()
                if (mediaPlayer.isPlaying) {
                    mediaPlayer.stop()
                }
                mediaPlayer.setDataSource(path)
                // Preparing is asynchronous, and playback starts in the prepared listener.
                mediaPlayer.prepareAsync()
                mediaPlayer.setOnPreparedListener { mp -> mediaPlayer.start() }
            }
        })
    }

    override fun onDestroy() {
        super.onDestroy()
        releaseMedia()
    }

    /**
     * 释放音频播放器
     */
    fun releaseMedia() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause()
            }
            mediaPlayer.release()
        }
    }

    override fun addPresenter(): BasePresenter? {
        return null
    }
}

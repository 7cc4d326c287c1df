/*
 * A fragment that lists audio entries held by an injected ContentPresent in a pull-to-refresh
 * list, plays a tapped entry through one MediaPlayer, and sends a play request for an entry
 * through CourseRepository.onPlay. The lifecycle runs initView, which builds the load-page holder,
 * player and adapter over presenter.audioEntityList, then initData, which picks the empty state,
 * then bindEvent, which wires row taps, the adapter callbacks and refresh gestures. After the
 * presenter's list changes, showRefreshData and showLoadMore set the page state and the footer and
 * redraw the rows. isPlaying and playingRow together track the one row whose playing_status is 1.
 */
package com.dralevo.robot.ui.vod.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.media.MediaPlayer
import android.os.Handler
import android.support.v7.widget.LinearLayoutManager
import android.view.View
import android.widget.FrameLayout

import com.dengzq.simplerefreshlayout.SimpleRefreshLayout
import com.dralevo.robot.ActivityTack
import com.dralevo.robot.BaseFragment
import com.dralevo.robot.R
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.entity.CollectAlbumListEntity
import com.dralevo.robot.entity.CoursesEntity
import com.dralevo.robot.net.repository.CourseRepository
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LoadPageHolder
import com.dralevo.robot.ui.content.main.ContentPresent
import com.dralevo.robot.ui.observeOnUI
import com.dralevo.robot.ui.subscribeOnIO
import com.dralevo.robot.ui.vod.MediaActivity
import com.dralevo.robot.ui.vod.adapter.AudioListAdapter
import com.dralevo.robot.util.L
import com.dralevo.robot.util.ToastUtil
import com.dralevo.robot.widget.TitleBar
import com.dralevo.robot.widget.refresh.SimpleBottomView
import com.dralevo.robot.widget.refresh.SimpleLoadView
import com.dralevo.robot.widget.refresh.SimpleRefreshView
import com.zh.adapterhelperlibrary.callback.OnItemClickListener

import io.reactivex.functions.Consumer

import kotlinx.android.synthetic.main.activity_albunlist.*

import java.io.IOException

class AudioFragment : BaseFragment() {

    /**
     * This must be called before the fragment's lifecycle reaches addPresenter or initView,
     * because presenter is lateinit and reading it unset throws.
     */
    @SuppressLint("ValidFragment")
    fun setPresenter(presenter: ContentPresent) {
        this.presenter = presenter
    }

    /**
     * A single player serves every row: it is reset before each new source and released in
     * onDestroyView, and initView creates a fresh one whenever the view is rebuilt.
     */
    private lateinit var mMediaPlayer: MediaPlayer

    /**
     * Wraps the fl_main frame and switches it between the SUCCESS and EMPTY states.
     */
    private lateinit var loadPageHolder: LoadPageHolder//缺省页

    private lateinit var presenter: ContentPresent

    private lateinit var audioListAdapter: AudioListAdapter

    override fun addPresenter(): BasePresenter? {
        return presenter
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_albunlist
    }

    override fun initView() {
        loadPageHolder = LoadPageHolder(requireView().findViewById<FrameLayout>(R.id.fl_main))
        mMediaPlayer = MediaPlayer()
        val titleBar = requireView().findViewById<TitleBar>(R.id.title_bar)
        titleBar.visibility = View.GONE
        mRecyclerView.layoutManager = LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false)
        // The adapter is built once over this list; later reloads only call notifyDataSetChanged
        // on it and never replace it.
        val audioEntityList = presenter.audioEntityList
        audioListAdapter = AudioListAdapter(R.layout.item_audio_view, audioEntityList, context)
        mRecyclerView.adapter = audioListAdapter
        mRecyclerView.setHasFixedSize(true)
        // Pull-down fires onRefresh and pull-up fires onLoadMore, which are wired in bindEvent.
        mSimpleRefreshLayout.setScrollEnable(true)
        mSimpleRefreshLayout.setPullUpEnable(true)
        mSimpleRefreshLayout.setPullDownEnable(true)
        mSimpleRefreshLayout.setHeaderView(SimpleRefreshView(context))
        mSimpleRefreshLayout.setFooterView(SimpleLoadView(context))
        mSimpleRefreshLayout.setBottomView(SimpleBottomView(context))

    }

    override fun initData() {
        // A null audioListEntity or an empty list shows EMPTY; a non-empty list leaves the page
        // state as it is.
        if (presenter.audioListEntity == null) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            return
        }
        if (presenter.audioEntityList.size > 0) {
            return
        } else {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
            return
        }
    }

    /**
     * Blocks a second onPlay request while one is in flight. Both consumers clear it.
     */
    var isLoad = false//按钮重复点击的问题
    override fun bindEvent() {
        audioListAdapter.setOnItemClickListener(object : OnItemClickListener {
            override fun itemClick(view: View?, position: Int) {
                // The size check only skips an empty list; position is taken to lie within the
                // list.
                if (presenter.audioEntityList.size > 0) {
                    playMediaPlayer(presenter.audioEntityList.get(position).course_url, position)
                }
            }
        })
        audioListAdapter.setOnCallback(object : AudioListAdapter.onAudioPlayCallback {
            override fun onClick(id: String?) {
                if (!isLoad) {
                    isLoad = true
                    // Sends the id with "2" and an empty string; on success
                    // ActivityTack.finishAllActivity is called with MediaActivity's class before a
                    // new MediaActivity is started.
                    val observable = CourseRepository.getInstance().onPlay(id, "2", "")
                    observable.subscribeOnIO().observeOnUI().subscribe(Consumer {
                        isLoad = false
                        if (it.isSuccess()) {
                            ActivityTack.finishAllActivity(MediaActivity::class.java)
                            startActivity(Intent(context, MediaActivity::class.java))
                        } else {
                            ToastUtil.showToast(it.msg)
                        }
                    }, Consumer { isLoad = false })
                }
            }

            override fun onClickMore(entity: CollectAlbumListEntity.AlbumEntity?, position: Int) {
                // entity!! throws if the adapter passes null; dialog type 1 plays through the same
                // toggle as a row tap.
                val bean = CoursesEntity.CoursesBean(entity)
                DialogFactory.showVoiceSelectDialog(context, entity!!.title, true, bean) { type ->
                    when (type) {
                        1 -> playMediaPlayer(entity.course_url, position)
                        // Type 3: the row goes when the uncollect has succeeded (update_audio reloads the list).
                    }
                }
            }

        })
        mSimpleRefreshLayout.setOnSimpleRefreshListener(object : SimpleRefreshLayout.OnSimpleRefreshListener {
            override fun onRefresh() {
                // Refresh passes "2" and an empty string, while load-more passes "2" with
                // last_load_time from the current audioListEntity.
                presenter.getRefreshData("2", "")//刷新
            }

            override fun onLoadMore() {
                presenter.getLoadMore("2", presenter.audioListEntity.last_load_time)
            }
        })
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Stops and frees the player together with the view, so audio does not keep playing after
        // the list is gone.
        releaseMediaPlayer()
    }

    /**
     * isPlaying tells whether the last toggle started playback; playingRow is the row that toggle
     * acted on.
     */
    internal var isPlaying = false
    private var playingRow = 0
    /**
     * Sets playing_status on one row, 1 to mark it and 0 to clear it, then redraws the whole list.
     */
    private fun showAnimation(isShow: Boolean, position: Int) {
        if (isShow) {
            if (presenter.audioEntityList.size > 0) {
                presenter.audioEntityList.get(position).playing_status = 1
            }
        } else {
            if (presenter.audioEntityList.size > 0) {
                presenter.audioEntityList.get(position).playing_status = 0
            }
        }
        audioListAdapter.notifyDataSetChanged()
    }

    private fun releaseMediaPlayer() {
        if (mMediaPlayer != null) {
            mMediaPlayer.release()
        }
    }

    /**
     * Toggles between playing and pausing the tapped item. A tap on another item while one plays
     * unmarks that one and plays this one.
     */
    fun playMediaPlayer(course_url: String, position: Int) {
        // Example: row 2 is playing and row 5 is tapped, so row 2 is cleared, row 5 is loaded and
        // marked, and isPlaying ends true. Tapping row 5 again pauses it. A third tap resets the
        // player and plays row 5 from the start, because this path never resumes a paused clip.
        if (isPlaying && position != playingRow) {
            showAnimation(false, playingRow)
            isPlaying = false
        }
        playingRow = position
        if (!isPlaying) {
            try {
                ToastUtil.showToast(R.string.starts_play)
                showAnimation(true, position)
                mMediaPlayer.reset()
                mMediaPlayer.setDataSource(course_url)
                // Preparation is asynchronous, so start runs in the prepared listener rather than
                // on this thread.
                mMediaPlayer.prepareAsync()
                mMediaPlayer.setOnPreparedListener { mMediaPlayer.start() }
                // A clip played to its end unmarks its row, so the next tap plays it again.
                mMediaPlayer.setOnCompletionListener {
                    showAnimation(false, position)
                    isPlaying = false
                }
            } catch (e: IOException) {
                e.printStackTrace()
            }
        } else {
            ToastUtil.showToast(R.string.shop_play)
            showAnimation(false, position)
            mMediaPlayer.pause()
        }
        // This single flip ends both branches: after a start it is true, after a pause it is
        // false.
        isPlaying = !isPlaying
    }

    fun showRefreshData() {
        L.d("刷新数据audio")
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        if (presenter.audioEntityList != null) {
            // A list of more than 20 rows leaves the no-more footer off; 20 or fewer rows, for
            // example 15, turn it on with showNoMore(true).
            if (presenter.audioEntityList.size > 20) {

            } else {
                requireView().findViewById<SimpleRefreshLayout>(R.id.mSimpleRefreshLayout).showNoMore(true)
            }
        }
        // Overrides the SUCCESS state set above when the reload left the list empty.
        if (presenter.audioEntityList == null || presenter.audioEntityList.size <= 0) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
        mRecyclerView.adapter!!.notifyDataSetChanged()
        // Ends the pull-down animation on every call, whether the list is empty or not.
        requireView().findViewById<SimpleRefreshLayout>(R.id.mSimpleRefreshLayout).onRefreshComplete()
    }

    fun showLoadMore() {
        loadPageHolder.setLoadState(LoadPageHolder.LoadState.SUCCESS)
        if (presenter.audioEntityList != null) {
            if (presenter.audioEntityList.size > 20) {
            } else {
                requireView().findViewById<SimpleRefreshLayout>(R.id.mSimpleRefreshLayout).showNoMore(true)
            }
        }

        // In this method the rows are redrawn only when the list is not empty.
        if (presenter.audioEntityList != null && presenter.audioEntityList.size > 0) {
            mRecyclerView.adapter!!.notifyDataSetChanged()
        }

        if (presenter.audioEntityList == null || presenter.audioEntityList.size <= 0) {
            loadPageHolder.setLoadState(LoadPageHolder.LoadState.EMPTY)
        }
        // The load-more footer is completed 2000 ms later on a Handler built on the calling thread's
        // Looper, if the fragment still has its view then.
        Handler().postDelayed({
            if (view?.findViewById<SimpleRefreshLayout>(R.id.mSimpleRefreshLayout) != null) {
                requireView().findViewById<SimpleRefreshLayout>(R.id.mSimpleRefreshLayout).onLoadMoreComplete()
            }
        }, 2000)
    }
}

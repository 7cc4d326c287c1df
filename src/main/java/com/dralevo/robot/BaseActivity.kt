package com.dralevo.robot

import android.app.Activity
import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.support.annotation.ColorRes
import android.support.v4.content.ContextCompat
import android.support.v7.app.AppCompatActivity
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView

import com.bugtags.library.Bugtags
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle2.LifecycleProvider
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.ui.LifeCycleHolder
import com.dralevo.robot.ui.vod.MediaActivity
import com.dralevo.robot.util.SPEngine
import com.dralevo.robot.util.ToastUtil
import com.dralevo.robot.util.isBackground
import com.dralevo.robot.view.PlayImageView

import io.reactivex.Observable

abstract class BaseActivity : AppCompatActivity() {
    val TAG: String by lazy {
        this.javaClass.simpleName
    }

    protected var forbidFastClick = false

    private companion object {
        private var lastClickTime: Long = 0L

        // True if the previous click was less than 300 ms ago
        @Synchronized
        fun isFastClick(): Boolean {
            val now = System.currentTimeMillis()
            val elapsed = now - lastClickTime
            return if (0 > elapsed || 300 < elapsed) {
                lastClickTime = now
                false
            } else {
                true
            }
        }
    }

    protected fun <T : View> `$`(viewID: Int): T {
        @Suppress("UNCHECKED_CAST")
        return findViewById<View>(viewID) as T
    }

    protected abstract fun getLayoutResId(): Int
    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun bindEvent()
    protected abstract fun addPresenter(): BasePresenter?

    private val presenters: MutableList<BasePresenter> = ArrayList()

    private val lifeCycleList: MutableList<LifeCycleHolder<*>> = ArrayList()

    private lateinit var lifecycleProvider: LifecycleProvider<Lifecycle.Event>
    private var progressDialog: Dialog? = null

    fun showProgressDialog(msg: String, cancel: Boolean = true) {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.findViewById<TextView>(R.id.tv_message).text = msg
        } else {
            progressDialog = DialogFactory.showProgressDialog(this, msg)
            progressDialog!!.setCancelable(cancel)
        }
    }

    fun dismissProgressDialog() {
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
        }
        progressDialog = null
    }

    fun showToast(msg: String) {
        ToastUtil.showToast(msg)
    }

    fun showToast(stringId: Int) {
        ToastUtil.showToast(stringId)
    }

    fun showNetErrorToast() {
        dismissProgressDialog()
        ToastUtil.showToast(R.string.network_error)
    }

    protected fun getPresenters(): List<BasePresenter> {
        if (addPresenter() != null) {
            return arrayListOf(addPresenter()!!)
        }
        return arrayListOf()
    }

    private fun addPresenters(): Boolean {
        return presenters.addAll(getPresenters())
    }

    fun setStatusBarColor(activity: Activity, @ColorRes colorRes: Int) {
        if (Build.VERSION.SDK_INT >= 21) {
            activity.window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS)
            activity.window.statusBarColor = ContextCompat.getColor(activity, colorRes)
        }
    }

    override fun dispatchTouchEvent(ev: MotionEvent?): Boolean {
        Bugtags.onDispatchTouchEvent(this, ev)
        if (forbidFastClick && ev != null && ev.action == MotionEvent.ACTION_DOWN && isFastClick()) {
            return true
        }
        return super.dispatchTouchEvent(ev)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        ActivityTack.addActivity(this)
        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this)
        addPresenters()
        if (getLayoutResId() != 0)
            setContentView(getLayoutResId())
        setStatusBarColor(this, R.color.main_red)
        playImage = PlayImageView(this)
        playImage.setPlayListener(object : PlayImageView.playListener {
            override fun onClick() {
                this@BaseActivity.startActivity(Intent(this@BaseActivity, MediaActivity::class.java))
                ActivityTack.finishAllActivity(MediaActivity::class.java)
                this@BaseActivity.overridePendingTransition(R.anim.bottom_slide_in, 0)

            }
        })
        this@BaseActivity.addContentView(playImage, ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        playImage.visibility = View.GONE
        initView()
        initData()
        bindEvent()
        presenters.forEach {
            it.onCreate()
        }
    }

    override fun onStart() {
        super.onStart()
        presenters.forEach {
            it.onStart()
        }
        lifeCycleList.forEach {
            it.execute(Lifecycle.Event.ON_START)
        }
    }

    override fun onResume() {
        super.onResume()
        presenters.forEach {
            it.onResume()
        }
        lifeCycleList.forEach {
            it.execute(Lifecycle.Event.ON_RESUME)
        }
        Bugtags.onResume(this)
    }

    override fun onPause() {
        super.onPause()
        presenters.forEach {
            it.onPause()
        }
        lifeCycleList.forEach {
            it.execute(Lifecycle.Event.ON_PAUSE)
        }
        Bugtags.onPause(this)
    }

    override fun onStop() {
        super.onStop()
        presenters.forEach {
            it.onStop()
        }
        lifeCycleList.forEach {
            it.execute(Lifecycle.Event.ON_STOP)
        }
        MyApplication.instance.isBackground = isBackground()
    }

    override fun onDestroy() {
        presenters.forEach {
            it.onDestroy()
        }
        lifeCycleList.forEach {
            it.execute(Lifecycle.Event.ON_DESTROY)
        }
        ActivityTack.removeActivity(this)
        super.onDestroy()
    }

    protected fun <T> Observable<T>.bindToLifeCycle(): Observable<T> {
        return this.compose(lifecycleProvider.bindToLifecycle())
    }

    fun <T> Observable<T>.bindToLifeEvent(event: Lifecycle.Event): Observable<T> {
        return this.compose(lifecycleProvider.bindUntilEvent(event))
    }

    @JvmName("bindToLifeEventOf")
    fun <T> bindToLifeEvent(observable: Observable<T>, event: Lifecycle.Event): Observable<T> = observable.bindToLifeEvent(event)

    protected fun <T : Any> T.createLifeCycle(): LifeCycleHolder<T> {
        return LifeCycleHolder(this).apply {
            if (!lifeCycleList.contains(this)) {
                lifeCycleList.add(this)
            }
        }
    }

    protected var View.visible
        get() = this.visibility == View.VISIBLE
        set(value) {
            this.visibility = if (value) View.VISIBLE else View.GONE
        }

    private lateinit var playImage: PlayImageView

    protected val playImageView: PlayImageView
        get() {
            return playImage
        }

    protected fun setPlayImageView(visibility: Int) {
        playImage.setImageViewResource(SPEngine.robotInfo.playStatus)
        playImage.visibility = visibility
    }
}

/*
 * Base class for fragments that inflates a layout once, runs the subclass setup hooks once per
 * inflation and forwards lifecycle callbacks to a list of presenters. onCreateView fills the
 * presenter list and raises a one-shot flag. onViewCreated consumes that flag to call initView,
 * initData and bindEvent, then each presenter's onCreate. The Rx binding helpers read the
 * lifecycle provider that onCreate creates, so they need onCreate to have run.
 */
package com.dralevo.robot

import android.app.Dialog
import android.arch.lifecycle.Lifecycle
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import com.trello.rxlifecycle2.LifecycleProvider
import com.dralevo.robot.dialog.DialogFactory
import com.dralevo.robot.presenter.BasePresenter
import com.dralevo.robot.util.ToastUtil

import io.reactivex.Observable

abstract class BaseFragment : Fragment() {
    protected abstract fun getLayoutResId(): Int

    /**
     * Throws a NullPointerException when called before onCreateView or after the view is
     * destroyed.
     */
    protected fun requireView(): View = view!!
    protected abstract fun initView()
    protected abstract fun initData()
    protected abstract fun bindEvent()

    protected val TAG by lazy { javaClass.simpleName }

    private lateinit var lifecycleProvider: LifecycleProvider<Lifecycle.Event>
    private val presenters = ArrayList<BasePresenter>()
    /**
     * Set when a layout is freshly inflated and cleared in onViewCreated, so the setup hooks run
     * only once per inflation.
     */
    private var createView: Boolean = false
    /**
     * Kept after the view is destroyed, so a later onCreateView returns this same view instead of
     * inflating again.
     */
    private var inflateView: View? = null
    private var progressDialog: Dialog? = null

    protected abstract fun addPresenter(): BasePresenter?

    protected fun getPresenters(): List<BasePresenter> {
        return if (addPresenter() != null) arrayListOf(addPresenter()!!) else ArrayList()
    }

    protected fun addPresenter(basePresenter: BasePresenter) {
        presenters.add(basePresenter)
    }

    private fun addPresenters() {
        presenters.addAll(getPresenters())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this)
    }

    protected fun <T> Observable<T>.bindToLifeCycle(): Observable<T> {
        // Reads the lateinit provider set in onCreate; calling it earlier throws
        // UninitializedPropertyAccessException.
        return this.compose(lifecycleProvider.bindToLifecycle())
    }

    protected fun <T> Observable<T>.bindToLifeEvent(event: Lifecycle.Event): Observable<T> {
        return this.compose(lifecycleProvider.bindUntilEvent(event))
    }

    /**
     * Without the rename, this function and the extension above would compile to the same JVM
     * signature.
     */
    @JvmName("bindToLifeEventOf")
    protected fun <T> bindToLifeEvent(observable: Observable<T>, event: Lifecycle.Event): Observable<T> = observable.bindToLifeEvent(event)

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        if (inflateView == null) {
            // Presenters are collected only on the first inflation, so a reused view adds no
            // duplicates.
            addPresenters()
            inflateView = inflater.inflate(getLayoutResId(), container, false)
            createView = true
        }
        return inflateView
    }

    override fun onViewCreated(view: View?, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        if (createView) {
            initView()
            initData()
            bindEvent()
            // Presenters get onCreate only after the subclass setup hooks have run.
            presenters.forEach { it.onCreate() }
            createView = false
        }
    }

    override fun onStart() {
        super.onStart()
        presenters.forEach { it.onStart() }
    }

    override fun onResume() {
        super.onResume()
        presenters.forEach { it.onResume() }
    }

    override fun onPause() {
        super.onPause()
        presenters.forEach { it.onPause() }
    }

    override fun onDestroy() {
        // Presenters are notified before super for stop and destroy, but after super for start,
        // resume and pause.
        presenters.forEach { it.onDestroy() }
        super.onDestroy()
    }

    override fun onStop() {
        presenters.forEach { it.onStop() }
        super.onStop()
    }

    fun showToast(msg: String) {
        ToastUtil.showToast(msg)
    }

    fun showToast(resId: Int) {
        ToastUtil.showToast(resId)
    }

    fun showNetErrorToast() {
        ToastUtil.showToast(R.string.network_error)
        dismissProgressDialog()
    }

    fun showProgressDialog(msg: String, cancelable: Boolean = true) {
        // A dialog that is already showing is reused and only its message text changes; the
        // cancelable flag is applied only when a new dialog is created.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.findViewById<TextView>(R.id.tv_message).text = msg
        } else {
            progressDialog = DialogFactory.showProgressDialog(activity, msg)
            progressDialog!!.setCancelable(cancelable)
        }
    }

    fun dismissProgressDialog() {
        // The reference is cleared only while the dialog is showing; a dialog closed elsewhere
        // stays referenced but fails isShowing, so the next show creates a new one.
        if (progressDialog != null && progressDialog!!.isShowing) {
            progressDialog!!.dismiss()
            progressDialog = null
        }
    }

    protected fun View.getVisible(): Boolean {
        return visibility == View.VISIBLE
    }

    protected fun View.setVisible(value: Boolean) {
        // Hiding uses GONE, so the view takes no layout space; getVisible reports false for both
        // INVISIBLE and GONE.
        visibility = if (value) View.VISIBLE else View.GONE
    }

    fun finish() = activity?.finish()
}

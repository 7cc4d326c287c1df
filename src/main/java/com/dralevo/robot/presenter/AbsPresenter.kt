/*
 * Gives a presenter its own Android Lifecycle, which the owner drives by calling onCreate through
 * onDestroy. Each of those calls feeds the matching event into a LifecycleRegistry. An RxLifecycle
 * provider built on that lifecycle lets subclasses tie an Observable to it, so the stream ends at
 * the matching later event or at an event they choose.
 */
package com.dralevo.robot.presenter

import android.arch.lifecycle.Lifecycle
import android.arch.lifecycle.LifecycleOwner
import android.arch.lifecycle.LifecycleRegistry
import com.trello.lifecycle2.android.lifecycle.AndroidLifecycle
import io.reactivex.Observable

open class AbsPresenter : LifecycleOwner {
    /**
     * The tag getter has no backing field, so it already works during construction; it yields the
     * runtime subclass's simple name.
     */
    protected val TAG: String = tag

    private val tag: String
        get() = this.javaClass.simpleName

    private val lifecycleRegistry = LifecycleRegistry(this@AbsPresenter)

    /**
     * 触发onCreate生命周期
     */
    fun onCreate() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_CREATE)
    }

    fun onStart() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_START)
    }

    fun onResume() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_RESUME)
    }

    fun onPause() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_PAUSE)
    }

    fun onStop() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_STOP)
    }

    fun onDestroy() {
        lifecycleRegistry.handleLifecycleEvent(Lifecycle.Event.ON_DESTROY)
    }

    /**
     * This is declared after lifecycleRegistry, so getLifecycle already returns the initialized
     * registry when the provider is created from this.
     */
    private val lifecycleProvider = AndroidLifecycle.createLifecycleProvider(this)

    protected fun <T> Observable<T>.bindToLifeCycle(): Observable<T> {
        // The stream is ended at the event that pairs with the current state; for example, one
        // subscribed after ON_START ends at ON_STOP.
        return compose(lifecycleProvider.bindToLifecycle())
    }

    protected fun <T> Observable<T>.bindToLifeEvent(event: Lifecycle.Event): Observable<T> {
        return compose(lifecycleProvider.bindUntilEvent(event))
    }

    /**
     * The extension above compiles to a JVM method with the Observable as its first parameter,
     * which clashes with this overload's signature, so this one gets a different JVM name.
     */
    @JvmName("bindToLifeEventOf")
    protected fun <T> bindToLifeEvent(observable: Observable<T>, event: Lifecycle.Event): Observable<T> = observable.bindToLifeEvent(event)

    /**
     * 获取Lifecycle
     */
    override fun getLifecycle(): Lifecycle {
        return lifecycleRegistry
    }
}

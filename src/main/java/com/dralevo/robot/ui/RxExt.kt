package com.dralevo.robot.ui

import io.reactivex.Observable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers

/**
 * Thread helpers for the app's streams, each in an extension form and a plain-function form. The
 * plain forms carry their own JVM names, since both would otherwise compile to the same signature.
 */
fun <T> Observable<T>.subscribeOnIO(): Observable<T> = subscribeOn(Schedulers.io())

fun <T> Observable<T>.observeOnIO(): Observable<T> = observeOn(Schedulers.io())

fun <T> Observable<T>.observeOnUI(): Observable<T> = observeOn(AndroidSchedulers.mainThread())

/**
 * Work on the io scheduler, results on the main thread.
 */
fun <T> Observable<T>.threadChange(): Observable<T> =
        subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())

@JvmName("observeOnUIOf")
fun <T> observeOnUI(observable: Observable<T>): Observable<T> = observable.observeOnUI()

@JvmName("threadChangeOf")
fun <T> threadChange(observable: Observable<T>): Observable<T> = observable.threadChange()

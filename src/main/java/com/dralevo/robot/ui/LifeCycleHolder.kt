/*
 * Holds one value and at most one callback per lifecycle event; execute passes the value to the
 * callback registered for that event, or does nothing if none is registered.
 */
package com.dralevo.robot.ui

import android.arch.lifecycle.Lifecycle

data class LifeCycleHolder<T : Any>(private val t: T) {
    private val lifeMap = mutableMapOf<Lifecycle.Event, (T) -> Unit>()
    fun executeInLifeCycle(event: Lifecycle.Event, predicate: (T) -> Unit): LifeCycleHolder<T> {
        // Registering a second callback for the same event throws IllegalArgumentException.
        if (lifeMap.keys.contains(event)) {
            throw IllegalArgumentException("LifeCycle ${event.name} already added")
        }
        lifeMap[event] = predicate
        // Returning this lets registrations for several events be chained.
        return this
    }

    fun execute(event: Lifecycle.Event) {
        lifeMap[event]?.invoke(t)
    }
}

package ru.valvoro.core

import java.util.concurrent.CopyOnWriteArrayList

/**
 * Hands each call on to every delegate added, in the order they were added.
 */
class MulticastDelegate<T> {
    private val delegates = CopyOnWriteArrayList<T>()

    fun addDelegate(delegate: T) {
        delegates.addIfAbsent(delegate)
    }

    operator fun invoke(call: (T) -> Unit) = delegates.forEach(call)
}

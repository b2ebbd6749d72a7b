/*
 * version counts setValue calls, and delivered records the newest one any observer received. Each
 * wrapped observer forwards a value only while its own count lags version.
 */
package com.tortafen.smartbus.common

import androidx.annotation.MainThread
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer

/**
 * A MutableLiveData that delivers each set or posted value once to each observer that is there
 * when it is set, and does not replay it to a later (re)subscription. A value set before any
 * observer saw it is still delivered to the next one that attaches.
 */
open class SingleLiveEvent<T> : MutableLiveData<T>() {

    private var version = 0
    private var delivered = 0

    @MainThread
    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        // Example: two sets before observing give version 2 and delivered 0, so the replayed value
        // passes once.
        var seen = delivered
        super.observe(owner) { t ->
            if (seen < version) {
                seen = version
                delivered = version
                observer.onChanged(t)
            }
        }
    }

    @MainThread
    override fun setValue(value: T?) {
        // postValue reaches this too, through LiveData's main-thread dispatch.
        version++
        super.setValue(value)
    }
}

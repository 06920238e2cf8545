package com.quadavio.cloud.core.viewmodel

import android.os.Looper
import androidx.lifecycle.MutableLiveData

/**
 * MutableLiveData that can be updated from any thread: updateLiveData sets the value on the main
 * thread and posts it from others.
 */
class SafeLiveData<T> : MutableLiveData<T> {

    constructor() : super()

    constructor(value: T) : super(value)

    fun updateLiveData(value: T) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            setValue(value)
        } else {
            postValue(value)
        }
    }
}

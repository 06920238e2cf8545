/*
 * Function object returning the activity's ViewModelStore when invoked, so the store is looked up
 * lazily, not at construction.
 */
package com.quadavio.cloud.cloudgame.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore
import kotlin.jvm.functions.Function0

/**
 * 延迟提供 Activity 的 [ViewModelStore]。
 */
class ViewModelStoreProducer(private val activity: ComponentActivity):Function0<ViewModelStore>{
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

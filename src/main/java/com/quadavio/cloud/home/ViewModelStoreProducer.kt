/*
 * Returns the activity's own ViewModelStore, so ViewModels live as long as that activity.
 */
package com.quadavio.cloud.home

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelStore

internal class ViewModelStoreProducer(private val activity: ComponentActivity) : () -> ViewModelStore {
    override fun invoke(): ViewModelStore {
        return activity.viewModelStore
    }
}

/*
 * Function object that returns the activity's default ViewModel factory each time it is invoked,
 * read at call time rather than at construction.
 */
package com.quadavio.cloud.cloudgame.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.ViewModelProvider
import kotlin.jvm.functions.Function0

/**
 * 延迟提供 Activity 默认的 [ViewModelProvider.Factory]。
 */
class ViewModelFactoryProducer(private val activity:ComponentActivity):Function0<ViewModelProvider.Factory>{
    override fun invoke(): ViewModelProvider.Factory {
        return activity.defaultViewModelProviderFactory
    }
}

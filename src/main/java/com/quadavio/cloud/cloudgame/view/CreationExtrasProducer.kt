package com.quadavio.cloud.cloudgame.view

import androidx.activity.ComponentActivity
import androidx.lifecycle.viewmodel.CreationExtras
import kotlin.jvm.functions.Function0

/**
 * 延迟提供 [CreationExtras]：
 * 1.优先使用 extrasProducer 返回的 Extras。<br>
 * 2.否则使用 Activity 默认的 [CreationExtras]<br>
 * @see CreationExtrasProducer.extrasProducer or [ComponentActivity.defaultViewModelCreationExtras]
 */
class CreationExtrasProducer(private val extrasProducer: (() -> CreationExtras)?, private val activity: ComponentActivity):Function0<CreationExtras>{
    override fun invoke(): CreationExtras {
        // A non-null extrasProducer always wins. The activity default is used only when no
        // producer is given.
        return extrasProducer?.invoke() ?: activity.defaultViewModelCreationExtras
    }
}

/*
 * Declares banner access: an observable float-ball banner list, refresh, cache restore and
 * app-lifecycle binding.
 */
package com.quadavio.cloud.core.di

import com.quadavio.cloud.core.model.BannerUi
import com.quadavio.cloud.core.viewmodel.SafeLiveData

interface IBannerService {

    fun floatBallBanners(): SafeLiveData<List<BannerUi>>

    fun refresh()

    /** 从缓存恢复悬浮球列表 */
    fun loadCache()

    fun bindAppLifecycle()
}

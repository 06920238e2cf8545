package com.quadavio.cloud.core.di

import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.core.model.ShopOpenSource

/**
 * Home 模块服务接口
 * 用于打开商店等需要跨模块调用的功能
 */
interface IHomeService {

    /**
     * 打开商店对话框
     * @param activity FragmentActivity
     * @param shopOpenSource 商店打开来源，用于区分埋点上报
     */
    fun showShop(activity: FragmentActivity, shopOpenSource: ShopOpenSource)

    /**
     * 游戏队列是否最小化
     */
    fun isQueueMinimized(): Boolean

    /**
     * 启动首页 Activity
     */
    fun startHomeActivity()
}

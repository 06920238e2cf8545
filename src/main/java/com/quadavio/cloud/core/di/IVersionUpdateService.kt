package com.quadavio.cloud.core.di

import androidx.appcompat.app.AppCompatActivity
import com.quadavio.cloud.core.model.VersionCheckResult

/**
 * 版本更新服务接口
 * 用于检查和执行应用版本更新
 */
interface IVersionUpdateService {

    /**
     * 检查是否需要更新
     * @param callback 回调，返回 VersionCheckResult
     */
    fun checkIsNeedUpdate(callback: (VersionCheckResult) -> Unit)

    /**
     * 启动更新流程
     * @param activity AppCompatActivity
     */
    fun startUpdate(activity: AppCompatActivity)
}

/*
 * Declares share handling: cloud share commands, image sharing and a start/stop share-session
 * pair.
 */
package com.quadavio.cloud.core.di

import com.quadavio.cloud.core.model.AppCommandModel

interface IShareService {

    /**
     * 云游分享事件
     */
    fun onCloudShareEvent(commandModel: AppCommandModel<String>)

    fun onCloudShareImage(commandModel: AppCommandModel<String>)

    fun startShareSession()

    fun stopShareSession()
}

/*
 * Host-app requests raised by the cloud game are turned into calls on the login, web view, share
 * and event log services. When constructed, it starts two coroutines in the activity's
 * lifecycleScope that collect the dispatcher's appServiceEvent and eventLogEvent streams and pass
 * every event to handleEvent. handleEvent matches the CloudEventKey and, in most branches,
 * repackages eventId, key and data as an AppCommandModel for the matching service. Keys with no
 * branch are ignored. Collection ends when lifecycleScope is cancelled, which happens when the
 * activity's lifecycle is destroyed.
 */
package com.quadavio.cloud.cloudgame

import android.app.Activity
import androidx.activity.ComponentActivity
import androidx.lifecycle.lifecycleScope
import com.quadavio.cloud.cloudgame.event.CloudEventDispatcher
import com.quadavio.cloud.cloudgame.utils.cloudGameLogger
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IShareService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.CloudCommandModel
import com.quadavio.cloud.core.model.CloudEventKey
import com.quadavio.cloud.core.model.ExtraGameData
import kotlinx.coroutines.launch
import org.json.JSONObject
import javax.inject.Inject

/**
 * 云游戏事件分发，主要用以通信App宿主业务逻辑。
 */
class OtherAppService @Inject constructor(
    private val loginService: ILoginService,
    private val webviewService: IWebViewService,
    private val shareService: IShareService,
    private val eventLogService: IEventLogService,
    private val dispatcher: CloudEventDispatcher,
    val activity: Activity
) {
    companion object {
        private const val TAG = "CloudAppService"
    }

    init {
        // The unchecked cast throws ClassCastException if the injected Activity is not a
        // ComponentActivity, so building this object fails in that case.
        val scope = (activity as ComponentActivity).lifecycleScope
        // Each stream gets its own launch because collect suspends for as long as the stream
        // lives. If one coroutine collected both, it would never reach the second stream.
        scope.launch {
            dispatcher.appServiceEvent.collect { event ->
                handleEvent(event.key, event.data)
            }
        }
        scope.launch {
            dispatcher.eventLogEvent.collect { event ->
                handleEvent(event.key, event.data)
            }
        }
    }

    /**
     * Calls arrive from collectors running in lifecycleScope, which uses the main dispatcher, so
     * each service call here runs on the main thread unless a service switches threads itself.
     */
    internal fun handleEvent(key: CloudEventKey, model: CloudCommandModel) {
        // The hash code tells apart events handled by different instances, for example when more
        // than one activity has created one.
        cloudGameLogger.d(TAG, "handleEvent ${hashCode()}")
        when (key) {
            CloudEventKey.CloudLogin -> loginService.cloudLogin(activity, AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.CloudPay -> loginService.cloudPay(activity, AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.ShowUserCenter -> loginService.cloudOpenUserCenter(activity, AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.SubmitGameData -> {
                // Only SubmitGameData turns the raw data into an ExtraGameData. The same
                // AppCommandModel then goes to the event log service and then to the web view
                // service.
                val data = ExtraGameData.parseFromJson(model.data)
                val appCommandModel = AppCommandModel(model.eventId, model.key, data)
                eventLogService.submitGameData(appCommandModel)
                webviewService.submitGameData(appCommandModel)
            }
            CloudEventKey.SetU8Token -> {
                try {
                    // optString returns an empty string when "token" is missing, so a missing
                    // token is still passed on. Only malformed JSON reaches the catch, which logs
                    // the error and reports it as a business exception.
                    val token = JSONObject(model.data).optString("token")
                    webviewService.setU8Token(token)
                } catch (e: Exception) {
                    cloudGameLogger.e(TAG, "handle setToken exception: ${e.stackTraceToString()}")
                    eventLogService.reportBusinessException(e)
                }
            }
            CloudEventKey.OpenCustomService -> webviewService.onCloudOpenCustomService(activity, AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.CloudShareEvent -> shareService.onCloudShareEvent(AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.CloudShareImage -> shareService.onCloudShareImage(AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.OpenGameProtocol -> webviewService.onCloudOpenGameProtocol(activity, AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.GetUnreadMessageCount -> webviewService.onCloudGameUnReadMessageCount(AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.CloudBulletinEvent -> webviewService.onCloudBulletinEvent(activity, AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.CloudWebPortalEvent -> webviewService.onCloudWebPortalEvent(activity, AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.CloudBrowserEvent -> webviewService.onCloudBrowserEvent(activity, AppCommandModel(model.eventId, model.key, model.data))
            // The event's data is ignored here, so every OpenWebview event opens the mini web view
            // the same way.
            CloudEventKey.OpenWebview -> webviewService.openMiniWebView(activity, "")
            // The raw data string is passed as is, without being wrapped in an AppCommandModel.
            CloudEventKey.OpenExternalBrowser -> webviewService.openExternalBrowser(model.data)
            CloudEventKey.CloudEventLogEvent -> eventLogService.onCloudEventLogEvent(AppCommandModel(model.eventId, model.key, model.data))
            CloudEventKey.SetLanguage -> {
                try {
                    val language = JSONObject(model.data).optString("language")
                    // A missing or empty language is skipped. Unlike the token case, a parse
                    // failure here is only logged and not reported to the event log service.
                    if (language.isNotEmpty()) {
                        webviewService.setLanguage(language)
                    }
                } catch (e: Exception) {
                    cloudGameLogger.e(TAG, "handle setToken exception: ${e.stackTraceToString()}")
                }
            }
            else -> Unit
        }
    }
}

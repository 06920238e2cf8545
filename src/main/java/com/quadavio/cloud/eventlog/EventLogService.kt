/*
 * Records analytics events and crash-report context for the app. init creates the main EventLog
 * instance, sets up the ad tracker, stores the device id and pushes crash context.
 * createGameInstance may later add a second EventLog instance, and submitGameData sends game
 * commands to it. Generic events go through event, which takes the current nodeId and then, on a
 * serial queue, adds shared keys such as game, appcode, wallet state and launch_id before passing
 * the map to the main instance. Calls made before init or createGameInstance find a null instance
 * and are skipped.
 */
package com.quadavio.cloud.eventlog

import android.util.Log
import com.quadavio.adtrack.ADTracker
import com.quadavio.adtrack.content.LogHelper
import com.quadavio.cloud.config.OneChannelConfigHelper
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.core.ContextHolder
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ITraceService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.AdTrackEvent
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.ExtraGameData
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.tools.DateUtils
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.core.tools.putIfAbsentSafely
import com.quadavio.eventlog.EventLog
import com.uqm.crashsight.crashreport.CrashReport
import java.util.UUID
import javax.inject.Inject
import org.json.JSONObject

/**
 * 埋点服务。
 */
class EventLogService @Inject constructor(
    private val walletManagerLazy: dagger.Lazy<IWalletManager>
) : IEventLogService {

    /**
     * Resolved through dagger.Lazy, so the wallet manager is not obtained until addPublicKey first
     * reads it.
     */
    private val walletManager get() = walletManagerLazy.get()

    /**
     * Main instance, set by init; every use goes through ?. and does nothing while it is null.
     */
    private var eventLog: EventLog? = null
    /**
     * Game instance, set only when createGameInstance finds a non-empty game app id;
     * submitGameData and cloudAppEnd do nothing while it is null.
     */
    private var appInstance: EventLog? = null
    /**
     * Random for each service instance, and sent both with events (launch_id) and to CrashReport,
     * so records from one run carry the same value.
     */
    private val launchId = UUID.randomUUID().toString()

    /**
     * Written by updateNodeId and read by callers of event, which may run on other threads; empty
     * means no node_id is added.
     */
    @Volatile
    private var nodeId: String = ""

    /**
     * Sends ITraceService calls into event; the cast throws ClassCastException if the trace
     * service passes a map that is not a HashMap.
     */
    private val traceServiceImpl = TraceService { eventName, property ->
        @Suppress("UNCHECKED_CAST")
        event(eventName, property as HashMap<String, Any>)
    }

    override val traceService: ITraceService get() = traceServiceImpl

    /**
     * The device id is stored in DeviceUtils before initCrashSightContext runs, because that
     * method reads it back from there.
     */
    override fun init(env: String, region: String, appId: String) {
        localLogger.d(TAG, "init() env=$env, region=$region, appCode=$appId")

        if (RuntimeConfigManager.isDebug()) {
            EventLog.enableLog(true)
        }

        EventLog.setRegionTag(region)
        eventLog = EventLog.getInstance(ContextHolder.getApplication(), appId)
        ADTracker.getInstance().init(ContextHolder.getApplication())
        LogHelper.setIsPrint(true)
        DeviceUtils.setDeviceId(EventLog.getSyncDeviceId(ContextHolder.getApplication()))
        initCrashSightContext()
    }

    /**
     * When no game app id is configured, nothing is created and appInstance stays null.
     */
    override fun createGameInstance() {
        val eventLogAppId = getGameEventLogAppId()
        if (eventLogAppId.isNotEmpty()) {
            localLogger.d(TAG, "create app instance: $eventLogAppId")
            EventLog.createAppInstance(ContextHolder.getApplication(), eventLogAppId)
            appInstance = EventLog.getAppInstance()
        }
    }

    /**
     * The one-channel id is used only when that config is enabled and the id is non-empty;
     * otherwise the remote id is used, with null read as empty. Example: enabled, one-channel ""
     * and remote "g1" gives "g1".
     */
    private fun getGameEventLogAppId(): String {
        val remoteAppId = RuntimeConfigManager.getRemoteConfig().channel.gameEventLogAppId ?: ""
        if (!OneChannelConfigHelper.isEnabled()) {
            return remoteAppId
        }
        val oneChannelAppId = OneChannelConfigHelper.getGameEventLogAppId()
        return oneChannelAppId.ifEmpty { remoteAppId }
    }

    /**
     * Picks the action from dataType and sends it to the game instance; unknown types are ignored,
     * and exceptions are logged, not rethrown.
     */
    override fun submitGameData(model: AppCommandModel<ExtraGameData>) {
        localLogger.d(TAG, "submitGameData() start")
        try {
            val extraData = model.data
            appInstance?.let { instance ->
                when (extraData.dataType) {
                    ExtraGameData.TYPE_ENTER_GAME -> {
                        localLogger.d(TAG, "submitGameData() TYPE_ENTER_GAME: roleId [${extraData.roleId}], serverId [${extraData.serverId}]")
                        instance.characterLoginEvent(extraData.roleId, extraData.serverId.toString(), null)
                    }

                    ExtraGameData.TYPE_STOP_GAME -> {
                        localLogger.d(TAG, "submitGameData() TYPE_STOP_GAME")
                        instance.unsetCharacter()
                    }

                    ExtraGameData.TYPE_APP_START -> {
                        // Sets the #is_cloudgame global property before the app-start event is
                        // sent on the game instance.
                        instance.setGlobalProperties(mapOf("#is_cloudgame" to true))
                        val channel = RuntimeConfigManager.getLocalAppConfig().appInfo.channel.toString()
                        val subChannel = RuntimeConfigManager.getLocalAppConfig().appInfo.subChannel
                        localLogger.d(TAG, "submitGameData() TYPE_APP_START: channel [$channel], subChannel [$subChannel]")
                        instance.appStartEvent(channel, subChannel, true, null)
                    }

                    ExtraGameData.TYPE_USER_LOGIN -> {
                        localLogger.d(TAG, "submitGameData() TYPE_USER_LOGIN: uid [${extraData.uid}], isNew [${extraData.isNewUser}]")
                        val uid = extraData.uid
                        instance.userLoginEvent(uid, null)
                        // REGISTER is sent when the command marks a new user or a register record
                        // exists for this uid. The record is then removed, so a later login for
                        // the same uid sends only LOGIN, which is always sent.
                        if (extraData.isNewUser || OneChannelLoginHelper.isRegisterUser(uid)) {
                            adtrackEvent(AdTrackEvent.REGISTER, null)
                            OneChannelLoginHelper.removeRegisterRecord(uid)
                        }
                        adtrackEvent(AdTrackEvent.LOGIN, null)
                    }

                    ExtraGameData.TYPE_USER_LOGOUT -> {
                        localLogger.d(TAG, "submitGameData() TYPE_USER_LOGOUT")
                        instance.unsetUser()
                    }

                    ExtraGameData.TYPE_PAY_SUCCESS -> {
                        localLogger.d(TAG, "submitGameData() TYPE_PAY_SUCCESS: revenue [${extraData.revenue}]")
                        // Revenue goes to the ad tracker as the only property of PURCHASE.
                        adtrackEvent(AdTrackEvent.PURCHASE, hashMapOf<String, Any>("revenue" to extraData.revenue))
                    }
                }
            }
        } catch (e: Exception) {
            localLogger.e(TAG, "submitGameData exception: ${e.stackTraceToString()}")
        }
    }

    /**
     * nodeId is copied on the caller's thread, so the value at call time is used even if
     * updateNodeId runs before the queued task. The caller's map is changed in place when the task
     * runs.
     */
    override fun event(eventName: String, property: HashMap<String, Any>) {
        val nodeId = nodeId
        ThreadUtil.executeSerial(TAG) {
            addPublicKey(property, nodeId)
            localLogger.d(TAG, "event eventName [$eventName] property: $property")
            eventLog?.event(eventName, property)
        }
    }

    override fun updateNodeId(nodeId: String) {
        this.nodeId = nodeId
    }

    /**
     * Empty string until init has created the main instance.
     */
    override val staticPresetProperties: String
        get() = eventLog?.staticPresetProperties ?: ""

    /**
     * Same channel lookup as TYPE_APP_START, but the event is sent on the main instance.
     */
    override fun appStart() {
        localLogger.d(TAG, "event appStart")
        val channel = RuntimeConfigManager.getLocalAppConfig().appInfo.channel.toString()
        val subChannel = RuntimeConfigManager.getLocalAppConfig().appInfo.subChannel
        eventLog?.appStartEvent(channel, subChannel, true, null)
    }

    /**
     * flush is called before appEnd on the game instance.
     */
    override fun cloudAppEnd() {
        localLogger.d(TAG, "event cloudAppEnd")
        appInstance?.flush()
        appInstance?.appEnd()
    }

    /**
     * Runs on its own serial queue, apart from event's. Expects JSON with a string method and
     * optional params; params that are missing or null become "". Example: {"method":"m"}
     * dispatches ("m", ""). A missing method or bad JSON is logged and dropped.
     */
    override fun onCloudEventLogEvent(model: AppCommandModel<String>) {
        ThreadUtil.executeSerial(CLOUD_EVENT_THREAD) {
            try {
                val json = JSONObject(model.data)
                val method = json.getString("method")
                val params = if (json.isNull("params")) "" else json.optString("params")
                localLogger.d(TAG, "onCloudEventLogEvent() method: $method")
                EventLogAdapter.dispatchEventLogMethod(method, params)
            } catch (e: Exception) {
                localLogger.e(TAG, "parse onCloudEventLogEvent exception: ${e.stackTraceToString()}")
            }
        }
    }

    override fun adtrackEvent(event: AdTrackEvent, property: HashMap<String, Any>?) {
        AdTrackAdapter.dispatchAdTrackMethod(event, property)
    }

    override fun trackUserLogin(u8Id: String) {
        eventLog?.userLoginEventV2(u8Id, null)
    }

    /**
     * Unsets the user, then refreshes the CrashReport user id from the stored HG_ID.
     */
    override fun trackUserLogout() {
        eventLog?.unsetUser()
        syncCrashSightContext()
    }

    /**
     * Wallet keys are added only while some asset remains. game, appcode, launch_id and user_tag
     * are put on every call.
     */
    private fun addPublicKey(property: HashMap<String, Any>, nodeId: String) {
        putIfAbsentSafely(property, "game", RuntimeConfigManager.getLocalAppConfig().appInfo.game)
        putIfAbsentSafely(property, "appcode", RuntimeConfigManager.getRemoteConfig().cloudServer.serverAppCode)
        // The stored HG_ID is added only when it is non-empty.
        MMKVWrapper.getString(MMKVKey.HG_ID.key, "").takeIf { it.isNotEmpty() }?.let { hgId ->
            putIfAbsentSafely(property, "quadavio_id", hgId)
        }

        // A null wallet value counts as an empty WalletInfoModel.
        val wallet = walletManager.walletModel.value ?: WalletInfoModel()
        val now = DateUtils.currentServerTimeSeconds()
        if (hasWalletAsset(wallet, now)) {
            // An expiry of zero or less gives 0 days. Otherwise the remaining seconds are rounded
            // up to days: 90000 s left gives 2.
            putIfAbsentSafely(
                property,
                "user_vip_card",
                if (wallet.payCard.expireTime <= 0) 0L else ceilDaysFromSeconds(wallet.payCard.expireTime - now)
            )
            putIfAbsentSafely(
                property,
                "user_free_card",
                if (wallet.trialCard.expireTime <= 0) 0L else ceilDaysFromSeconds(wallet.trialCard.expireTime - now)
            )
            // Remaining seconds are rounded down to whole minutes: 119 s gives 1.
            putIfAbsentSafely(property, "user_paid_time", floorMinutesFromSeconds(wallet.payTime.leftTime))
            putIfAbsentSafely(property, "user_free_time", floorMinutesFromSeconds(wallet.freeTime.leftTime))
        }

        putIfAbsentSafely(property, "launch_id", launchId)
        // Defaults to an empty user tag.
        putIfAbsentSafely(property, "user_tag", "")
        // Uses the nodeId snapshot taken in event.
        addNodeIdIfAvailable(property, nodeId)
    }

    /**
     * True if either card still has time left at now or either time balance is positive. All four
     * wallet keys are then written, zeros included.
     */
    private fun hasWalletAsset(wallet: WalletInfoModel, now: Long): Boolean {
        return wallet.payCard.expireTime - now > 0 ||
            wallet.trialCard.expireTime - now > 0 ||
            wallet.payTime.leftTime > 0 ||
            wallet.freeTime.leftTime > 0
    }

    /**
     * Any part of a day counts as a full day. Zero or negative input, such as an expired card,
     * gives 0.
     */
    private fun ceilDaysFromSeconds(seconds: Long): Long {
        if (seconds <= 0) return 0
        return (seconds + SECONDS_PER_DAY - 1) / SECONDS_PER_DAY
    }

    /**
     * Zero or negative input gives 0.
     */
    private fun floorMinutesFromSeconds(seconds: Long): Long {
        if (seconds <= 0) return 0
        return seconds / SECONDS_PER_MINUTE
    }

    /**
     * Called from init. Failures are logged, so crash-report setup never stops init.
     */
    private fun initCrashSightContext() {
        try {
            val application = ContextHolder.getApplication()
            CrashReport.putUserData(application, "launch_id", launchId)
            CrashReport.putUserData(application, KEY_DEVICE_ID, DeviceUtils.getDeviceId())
            localLogger.d(TAG, "initCrashSightContext() launch_id=$launchId, deviceId=${DeviceUtils.getDeviceId()}")
        } catch (throwable: Exception) {
            localLogger.e(TAG, "initCrashSightContext() failed: ${throwable.stackTraceToString()}")
        }
    }

    /**
     * Refreshes the CrashReport context first, then posts the throwable as a caught exception with
     * launch_id, device id, thread details and the HG_ID when set. Errors while reporting are
     * logged and swallowed.
     */
    override fun reportBusinessException(t: Throwable) {
        try {
            syncCrashSightContext()
            val currentThread = Thread.currentThread()
            val extraInfo = HashMap<String, String>().apply {
                put("launch_id", launchId)
                put(KEY_DEVICE_ID, DeviceUtils.getDeviceId())
                put(KEY_THREAD_NAME, currentThread.name)
                put(KEY_THREAD_ID, currentThread.id.toString())
                MMKVWrapper.getString(MMKVKey.HG_ID.key, "").takeIf { it.isNotEmpty() }?.let { hgId ->
                    put("quadavio_id", hgId)
                }
            }
            CrashReport.postException(
                CATEGORY_JAVA_CAUGHT,
                t.javaClass.name,
                t.message.orEmpty(),
                Log.getStackTraceString(t),
                extraInfo
            )
        } catch (reportingError: Exception) {
            localLogger.e(TAG, "reportBusinessException failed: ${reportingError.stackTraceToString()}")
        }
    }

    /**
     * Fetches and records the device id only while it is still empty, then sets the CrashReport
     * user id to the stored HG_ID, which may be empty. Called by trackUserLogout and
     * reportBusinessException.
     */
    override fun syncCrashSightContext() {
        try {
            if (DeviceUtils.getDeviceId().isEmpty()) {
                DeviceUtils.setDeviceId(EventLog.getSyncDeviceId(ContextHolder.getApplication()))
                CrashReport.putUserData(ContextHolder.getApplication(), KEY_DEVICE_ID, DeviceUtils.getDeviceId())
            }
            val quadavioId = MMKVWrapper.getString(MMKVKey.HG_ID.key, "")
            CrashReport.setUserId(quadavioId)
            localLogger.d(TAG, "syncCrashSightSessionContext() quadavioId=$quadavioId, deviceId=${DeviceUtils.getDeviceId()}")
        } catch (throwable: Exception) {
            localLogger.e(TAG, "syncCrashSightSessionContext failed: ${throwable.stackTraceToString()}")
        }
    }

    companion object {
        private const val TAG = "EventLogService"
        private const val CLOUD_EVENT_THREAD = "CloudEventThread"
        /**
         * 86400 seconds.
         */
        private const val SECONDS_PER_DAY = 24L * 60L * 60L
        private const val SECONDS_PER_MINUTE = 60L
        private const val CATEGORY_JAVA_CAUGHT = 4
        private const val KEY_DEVICE_ID = "deviceId"
        private const val KEY_THREAD_NAME = "thread_name"
        private const val KEY_THREAD_ID = "thread_id"
    }
}

/*
 * Runs the app's launch screen as a step machine driven by the view model's launchStep live data.
 * For each step it does the matching work: the privacy dialog, one-time SDK setup, remote config,
 * update check, logins, the game protocol and finally the home screen. Most handlers end by
 * calling viewModel.scheduleToNextStep, so control passes back and forth between this activity and
 * the view model through that live data rather than through direct calls. The hasInitSdk and
 * hasFetchConfig flags in the view model stop setup from repeating when a step is reached again.
 * Alongside the flow, it keeps system bars hidden as dialogs come and go and recomputes the safe
 * area and logo margin when the window changes.
 */
package com.quadavio.cloud.endfield.splash

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.os.Build
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ClickableSpan
import android.text.style.ForegroundColorSpan
import android.view.GestureDetector
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.viewModels
import androidx.core.content.ContextCompat
import androidx.core.view.OnApplyWindowInsetsListener
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import cn.jpush.android.api.JPushInterface
import com.quadavio.cloud.config.RuntimeConfigManager
import com.quadavio.cloud.config.model.SecurityConfig
import com.quadavio.cloud.core.AppLaunchState
import com.quadavio.cloud.core.data.LocalDataSource
import com.quadavio.cloud.core.di.IBannerService
import com.quadavio.cloud.core.di.IEventLogService
import com.quadavio.cloud.core.di.ILoginService
import com.quadavio.cloud.core.di.IVersionUpdateService
import com.quadavio.cloud.core.di.IWebViewService
import com.quadavio.cloud.core.model.AdTrackEvent
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.VersionCheckResult
import com.quadavio.cloud.core.model.VersionUpdateAction
import com.quadavio.cloud.core.retrofit.request.OneChannelLoginHelper
import com.quadavio.cloud.core.tools.DeviceUtils
import com.quadavio.cloud.core.tools.ThreadUtil
import com.quadavio.cloud.core.tools.UiUtils
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.coreui.architecture.BaseActivity
import com.quadavio.cloud.coreui.dialog.CommonDialog
import com.quadavio.cloud.coreui.utils.DialogUtils
import com.quadavio.cloud.coreui.utils.SafeAreaManager
import com.quadavio.cloud.coreui.utils.wrapWithFixedFontScale
import com.quadavio.cloud.coreui.widget.showToast
import com.quadavio.cloud.endfield.R
import com.quadavio.cloud.endfield.appLogger
import com.quadavio.cloud.endfield.databinding.ActivitySplashBinding
import com.quadavio.cloud.endfield.jpush.JPushForegroundCleaner
import com.quadavio.cloud.endfield.update.PackageUpdateManager
import com.quadavio.cloud.home.HomeActivity
import com.quadavio.cloud.security.SecurityChecker
import com.quadavio.cloud.security.SecurityHandler
import com.quadavio.cloud.security.SecurityVerdict
import com.uqm.crashsight.crashreport.CrashReport
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject

@AndroidEntryPoint
class SplashActivity : Hilt_SplashActivity() {

    /**
     * Scoped to the activity, so launchStep, the once-only flags and dialogState outlive a
     * configuration change while the activity object is replaced.
     */
    internal val viewModel: SplashViewModel by viewModels()

    @Inject
    lateinit var loginService: ILoginService

    @Inject
    lateinit var webviewService: IWebViewService

    @Inject
    lateinit var bannerService: IBannerService

    @Inject
    lateinit var versionUpdateService: IVersionUpdateService

    @Inject
    lateinit var eventLogService: IEventLogService

    /**
     * Assigned only in onCreate, after the redundant-launcher check; an activity finished inside
     * onCreate goes straight to onDestroy, so onResume and onPause, which read this field, never
     * run for it.
     */
    private lateinit var mViewBinding: ActivitySplashBinding

    /**
     * Turns a tap anywhere on the root view into a start-game request. Created on first touch
     * because of lazy.
     */
    private val startGameGestureDetector: GestureDetector by lazy {
        GestureDetector(
            this,
            object : GestureDetector.SimpleOnGestureListener() {
                // Returning true claims the gesture on ACTION_DOWN; if it returned false, the
                // touch listener would report the down event as unconsumed, the view would get no
                // further events and onSingleTapUp would never fire.
                override fun onDown(e: MotionEvent): Boolean = true

                override fun onSingleTapUp(e: MotionEvent): Boolean {
                    viewModel.onStartGameClick()
                    return true
                }
            }
        )
    }

    /**
     * Each dialog runs in its own window, so immersive mode is applied again after any
     * DialogFragment starts or stops; other fragments are ignored.
     */
    private val immersiveBarsFragmentCallback =
        object : FragmentManager.FragmentLifecycleCallbacks() {
            override fun onFragmentStarted(fm: FragmentManager, f: Fragment) {
                if (f is DialogFragment) {
                    scheduleApplyHideSystemBars()
                }
            }

            override fun onFragmentStopped(fm: FragmentManager, f: Fragment) {
                if (f is DialogFragment) {
                    scheduleApplyHideSystemBars()
                }
            }
        }

    /**
     * Kept as one instance so removeCallbacks in scheduleApplyHideSystemBars and onPause can
     * cancel a post that is still pending.
     */
    private val applyHideSystemBarsRunnable = Runnable { applyHideSystemBars() }

    /**
     * Only refreshes the safe area; the insets are passed on unchanged, so views further down
     * still receive them.
     */
    private val insetsListener = object : OnApplyWindowInsetsListener {
        override fun onApplyWindowInsets(
            v: View,
            insets: WindowInsetsCompat
        ): WindowInsetsCompat {
            SafeAreaManager.updateSafeArea(this@SplashActivity)
            return insets
        }
    }

    /**
     * Reacts only when the root height changes; a width-only change leaves the margin alone. The
     * work is posted so it runs after the current layout pass has finished.
     */
    private val rootLayoutChangeListener =
        View.OnLayoutChangeListener { view, left, top, right, bottom, oldLeft, oldTop, oldRight, oldBottom ->
            if (bottom - top != oldBottom - oldTop) {
                view.post {
                    calculateLogoTopMargin()
                }
            }
        }

    /**
     * The dialog tags let the fragment manager find dialogs it restored or already shows, so the
     * same dialog is not added twice.
     */
    companion object {
        private const val TAG = "SplashActivity"
        /**
         * Given to CrashReport.setServerUrl in initCrashSight before the report SDK is
         * initialized.
         */
        private const val CRASH_SIGHT_UPLOAD_SERVER_URL =
            "https://android.crashsight.qq.com/pb/async"
        private const val TAG_FRAGMENT_SPLASH_DIALOG = "SplashDialog"
        private const val TAG_FRAGMENT_PROTOCOL_DIALOG = "ProtocolDialog"
        private const val TAG_FRAGMENT_PROTOCOL_READ_AGAIN = "SplashPrivatePolicyAgain"
    }

    /**
     * The base context is wrapped before the activity reads any resource, so every string and
     * dimension here is resolved through the wrapped context.
     */
    override fun attachBaseContext(newBase: Context) {
        super.attachBaseContext(newBase.wrapWithFixedFontScale())
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Tapping the launcher icon can create an extra splash instance that is not the root of
        // the existing task; all three conditions must hold. Finishing it leaves the task's
        // current top activity in view, and the return skips every registration below.
        if (
            !isTaskRoot &&
            intent.hasCategory(Intent.CATEGORY_LAUNCHER) &&
            Intent.ACTION_MAIN == intent.action
        ) {
            appLogger.d(
                TAG,
                "onCreate() finish redundant launcher instance, keep existing task top"
            )
            finish()
            return
        }

        appLogger.d(TAG, "onCreate() start")
        applyHideSystemBars()
        mViewBinding = DataBindingUtil.setContentView(this, R.layout.activity_splash)
        mViewBinding.lifecycleOwner = this
        // The second argument makes the callback recursive, so dialogs shown from child fragment
        // managers also trigger the re-hide.
        supportFragmentManager.registerFragmentLifecycleCallbacks(
            immersiveBarsFragmentCallback, true
        )
        clearAccountCache() // 清空 token 和 HGID, ID
        // initView must come first so the binding has its view model before the observers in
        // initObserver start running. LiveData delivers the current step only once the activity is
        // started, so step handling begins after onStart, not inside onCreate.
        initView()
        initObserver()
        initBackPressedHandler()
    }

    private fun initBackPressedHandler() {
        onBackPressedDispatcher.addCallback(
            this,
            object : OnBackPressedCallback(true) {
                override fun handleOnBackPressed() {
                    // Back is acted on only in WaitStage, where it asks before closing every
                    // activity of the task with finishAffinity; in all other steps it is consumed
                    // and only logged, so back cannot interrupt a step that is in progress.
                    if (viewModel.launchStep.value == LaunchStep.WaitStage) {
                        DialogUtils.showExitGameDialog(supportFragmentManager) {
                            finishAffinity()
                        }
                    } else {
                        appLogger.d(
                            TAG,
                            "handleOnBackPressed() ignored, step=${viewModel.launchStep.value}"
                        )
                    }
                }
            },
        )
    }

    private fun applyHideSystemBars() {
        BaseActivity.applyImmersiveToWindow(window)
    }

    /**
     * Removing before posting leaves at most one pending run, so a burst of focus, resume and
     * dialog events hides the bars once, on a later pass of the main loop.
     */
    private fun scheduleApplyHideSystemBars() {
        val decorView = window.decorView
        decorView.removeCallbacks(applyHideSystemBarsRunnable)
        decorView.post(applyHideSystemBarsRunnable)
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // The safe area is also refreshed by insetsListener; this covers configuration changes
        // delivered to the activity directly.
        SafeAreaManager.updateSafeArea(this)
    }

    override fun onResume() {
        super.onResume()
        ViewCompat.setOnApplyWindowInsetsListener(mViewBinding.root, insetsListener)
        scheduleApplyHideSystemBars()
    }

    override fun onWindowFocusChanged(hasFocus: Boolean) {
        super.onWindowFocusChanged(hasFocus)
        if (hasFocus) {
            scheduleApplyHideSystemBars()
        }
    }

    override fun onPause() {
        super.onPause()
        // Mirrors onResume: insets are ignored while paused, and a pending re-hide is cancelled so
        // it does not run on a window in the background.
        ViewCompat.setOnApplyWindowInsetsListener(mViewBinding.root, null)
        window.decorView.removeCallbacks(applyHideSystemBarsRunnable)
    }

    override fun onDestroy() {
        // Unregistered before super.onDestroy so no dialog torn down during destruction triggers
        // another re-hide. This also runs for an instance finished early in onCreate, which never
        // registered it.
        supportFragmentManager.unregisterFragmentLifecycleCallbacks(immersiveBarsFragmentCallback)
        super.onDestroy()
    }

    /**
     * Runs on every fresh onCreate, so a session left from an earlier run is never reused and the
     * login steps must obtain new credentials.
     */
    private fun clearAccountCache() {
        MMKVWrapper.remove(MMKVKey.SESSION_ID.key)
        MMKVWrapper.remove(MMKVKey.HG_ID.key)
        MMKVWrapper.remove(MMKVKey.CHANNEL_U8_TOKEN.key)
        MMKVWrapper.remove(MMKVKey.CHANNEL_U8_ID.key)
        OneChannelLoginHelper.clearCacheU8Token()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        appLogger.d(TAG, "onNewIntent() start")
        restart()
    }

    /**
     * If the flow has not got past the privacy policy, it starts over from INIT; otherwise it
     * jumps back to FetchConfig. For example, a new intent during Login sets FetchConfig;
     * fetchRemoteConfig runs again, and initSdkOnFetchConfig returns early because hasFetchConfig
     * is already true.
     */
    private fun restart() {
        when (viewModel.launchStep.value) {
            null, LaunchStep.INIT, LaunchStep.PrivatePolicy -> {
                viewModel.restartLaunchFlowFromInit()
                appLogger.d(TAG, "restart() step = ${LaunchStep.INIT}")
            }

            else -> {
                val nextStep = LaunchStep.FetchConfig
                viewModel.launchStep.updateLiveData(nextStep)
                appLogger.d(TAG, "restart() step = $nextStep")
            }
        }
    }

    private fun initView() {
        mViewBinding.viewModel = viewModel
        mViewBinding.lifecycleOwner = this
        // The listener returns the detector's result. Because onDown returns true, the root
        // consumes every touch that reaches it.
        mViewBinding.root.setOnTouchListener { _, event -> startGameGestureDetector.onTouchEvent(event) }
        mViewBinding.containerStartButton.setOnClickListener { viewModel.onStartGameClick() }
        mViewBinding.root.addOnLayoutChangeListener(rootLayoutChangeListener)
    }


    /**
     * Places the logo as a fraction of the landscape screen height. With a height of 1080, a phone
     * gets 1080 × 0.287 = 309.96, truncated to 309; a tablet gets 1080 × 0.4 = 432.
     */
    private fun calculateLogoTopMargin() {
        val rootView = mViewBinding.root
        val screenHeight = DeviceUtils.getLandscapeScreenHeight(rootView)
        val marginRatio = if (UiUtils.isTablet(this)) 0.400f else 0.287f
        val safeTopMargin = (screenHeight * marginRatio).toInt()
        viewModel.logoTopMargin.updateLiveData(safeTopMargin)
    }

    private fun initObserver() {
        schedule()
        processUiEvent()
    }

    /**
     * Guarded by hasInitSdk, so a repeated INIT_SDK step does nothing. The ad-track START event
     * and the context sync come after initEventLog, which sets up eventLogService first.
     */
    private fun initSdk() {
        if (viewModel.hasInitSdk.value == true)
            return
        initCrashSight()
        initEventLog()
        PackageUpdateManager.init()
        initJPush()
        viewModel.hasInitSdk.updateLiveData(true)
        eventLogService.adtrackEvent(AdTrackEvent.START, HashMap())
        eventLogService.syncCrashSightContext()
    }

    /**
     * The verdict is computed on the IO thread, and SecurityHandler is called on that same thread.
     * When the remote config has no security section, a default SecurityConfig supplies the level
     * and block mask.
     */
    private fun checkSecurity() {
        val appContext = applicationContext
        ThreadUtil.executeOnIo {
            val verdict = SecurityChecker.verdict(appContext)
            appLogger.d(TAG, "checkSecurity() $verdict")
            val securityLevel = RuntimeConfigManager.remoteConfig.security ?: SecurityConfig()
            handleSecurityVerdict(verdict, "splash", securityLevel)
        }
    }

    /**
     * The two lambdas pass business exceptions and named events to eventLogService. The "splash"
     * stage label tells SecurityHandler where the check ran.
     */
    private fun handleSecurityVerdict(verdict: SecurityVerdict, stage: String, securityLevel: SecurityConfig) {
        SecurityHandler.handle(
            verdict,
            stage,
            securityLevel.level,
            securityLevel.blockMask,
            RuntimeConfigManager.isDebug,
            RuntimeConfigManager.environment.value,
            RuntimeConfigManager.remoteConfig.channel.appCode,
            { type -> eventLogService.reportBusinessException(type) },
            { eventName, props -> eventLogService.event(eventName, props) },
        )
    }

    /**
     * setServerUrl must come before initCrashReport so the SDK starts with that server.
     */
    private fun initCrashSight() {
        CrashReport.setServerUrl(CRASH_SIGHT_UPLOAD_SERVER_URL)
        CrashReport.initCrashReport(
            application,
            RuntimeConfigManager.localAppConfig.sdkInfo.crashSight.appID,
            false,
        )
    }

    private fun initEventLog() {
        // eventLogService must be initialized before appStart and before every other event call
        // made in initSdk and initJPush.
        eventLogService.init("prod", RuntimeConfigManager.localAppConfig.appInfo.region, RuntimeConfigManager.localAppConfig.sdkInfo.eventLog.appId)
        eventLogService.appStart()
        appLogger.d(TAG, "initEventLog() deviceId=${DeviceUtils.getDeviceId()}")
    }

    /**
     * The notification permission is requested before push starts. Debug mode is switched on only
     * in debug builds. A null registration ID is stored and reported as an empty string.
     */
    private fun initJPush() {
        checkAndRequestNotificationPermission()
        if (RuntimeConfigManager.isDebug) {
            JPushInterface.setDebugMode(true)
        }
        JPushInterface.init(this.application)
        JPushInterface.setGeofenceEnable(this.application, false)
        val registrationId = JPushInterface.getRegistrationID(this.application) ?: ""
        MMKVWrapper.putString(MMKVKey.JPUSH_REGISTRATION_ID.key, registrationId)
        appLogger.d(TAG, "jpush registrationId: $registrationId")
        eventLogService.event(
            "cloudgame_launch_aurora_init_finish",
            hashMapOf("registration_id" to registrationId)
        )
        JPushForegroundCleaner.onJPushInitialized(this.application)
    }

    /**
     * Returns with no prompt if the permission is already granted, if the API level is below 33,
     * or if the system says to show a rationale; only in the remaining case does it ask.
     */
    private fun checkAndRequestNotificationPermission() {
        val permission = "android.permission.POST_NOTIFICATIONS"
        if (checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED) {
            return
        }
        if (Build.VERSION.SDK_INT < 33) {
            return
        }
        if (shouldShowRequestPermissionRationale(permission)) {
            return
        }
        val requestCode = 1001
        requestPermissions(arrayOf(permission), requestCode)
    }

    // ==================================
    // 状态机
    // ==================================

    private fun schedule() {
        // Every time launchStep changes, the observer runs that step's handler. After the activity
        // is recreated, the new observer receives the current step again, which is why dialogs are
        // looked up by tag and SDK setup is guarded by flags.
        viewModel.launchStep.observe(this) { launchStep ->
            appLogger.d(TAG, "schedule() LaunchStep=$launchStep")
            when (launchStep) {
                LaunchStep.INIT -> viewModel.kickOffLaunchFlowFromInitOnce()

                LaunchStep.PrivatePolicy -> {
                    // Agreement is saved in LocalDataSource before moving on. Rejecting, confirmed
                    // in the second dialog, finishes only this activity.
                    showPrivatePolicy { agree ->
                        if (agree) {
                            LocalDataSource.INSTANCE.agreeSplash = true
                            viewModel.scheduleToNextStep(LaunchStep.PrivatePolicy)
                        } else {
                            finish()
                        }
                    }
                }

                LaunchStep.INIT_SDK -> {
                    initSdk()
                    viewModel.scheduleToNextStep(LaunchStep.INIT_SDK)
                }

                // initSdkOnFetchConfig is passed in as the callback of fetchRemoteConfig, so
                // service setup runs only after the remote config is available.
                LaunchStep.FetchConfig -> viewModel.fetchRemoteConfig { initSdkOnFetchConfig() }

                LaunchStep.CheckUpdate -> checkIsNeedUpdate()

                LaunchStep.Login -> viewModel.login(this)

                LaunchStep.U8Login -> viewModel.oneChannelLogin(this)

                LaunchStep.GameProtocol -> startGameProtocolFlow()

                LaunchStep.Grant -> viewModel.exchangeUserInfo(this)

                // HomeActivity is started, but this activity is not finished here.
                LaunchStep.Finish -> {
                    viewModel.onLaunchFlowFinish()
                    navigateToHome()
                }

                LaunchStep.Failed -> finish()
                // Nothing to do here; in this step the back handler offers the exit dialog.
                LaunchStep.WaitStage -> {}
            }
        }
    }

    /**
     * Needs the remote config: the login service uses its channel appCode and checkSecurity reads
     * its security section. hasFetchConfig makes this run at most once, even after restart jumps
     * back to FetchConfig.
     */
    private fun initSdkOnFetchConfig() {
        if (viewModel.hasFetchConfig.value == true)
            return
        eventLogService.createGameInstance()
        webviewService.init(this)
        loginService.init(this, RuntimeConfigManager.remoteConfig.channel.appCode)
        bannerService.loadCache()
        checkSecurity()
        viewModel.hasFetchConfig.updateLiveData(true)
    }

    /**
     * Each new CommonDialogInfo is shown through showDialog, which ignores null and resets the
     * state once the dialog's button is pressed.
     */
    private fun processUiEvent() {
        viewModel.dialogState.observe(this) { event ->
            appLogger.d(TAG, "processUiEvent() dialogInfo=$event")
            showDialog(event)
        }
    }

    /**
     * A new controller is built each time the GameProtocol step runs. Its three outcomes are
     * returned to the view model, which decides the next step, and viewModel.traceId is passed in
     * to start it.
     */
    private fun startGameProtocolFlow() {
        GameProtocolController(
            this,
            webviewService,
            object : GameProtocolController.Callback {
                override fun onAgreed() = viewModel.onGameProtocolProceed()
                override fun onRejected() = viewModel.onGameProtocolRejected(this@SplashActivity)
                override fun onNetworkError() = viewModel.onGameProtocolNetworkError(this@SplashActivity)
            }
        ).start(viewModel.traceId)
    }

    /**
     * A protocol dialog already held by the fragment manager, for example after recreation, gets a
     * fresh message and listeners bound to this call's callback, instead of a second copy being
     * added.
     */
    private fun showPrivatePolicy(callback: (Boolean) -> Unit) {
        val spannableMessage = buildProtocolDialogSpannableMessage()

        val existingDialog = supportFragmentManager
            .findFragmentByTag(TAG_FRAGMENT_PROTOCOL_DIALOG) as? CommonDialog
        if (existingDialog != null) {
            existingDialog.setSpannableMessage(spannableMessage)
            existingDialog.setMessageGravity(Gravity.START)
            bindProtocolDialogListeners(existingDialog, callback)
            appLogger.d(TAG, "showPrivatePolicy() rebound existing ProtocolDialog")
            return
        }

        // Created with an empty message, which the spannable text replaces on the next line.
        val protocolDialog = CommonDialog.createDoubleButton(
            UiUtils.getString(R.string.splash_protocol_dialog_title),
            "",
            UiUtils.getString(R.string.splash_protocol_dialog_btn_reject),
            UiUtils.getString(R.string.splash_protocol_dialog_btn_agree)
        )
        protocolDialog.setSpannableMessage(spannableMessage)
        protocolDialog.setMessageGravity(Gravity.START)
        bindProtocolDialogListeners(protocolDialog, callback)
        protocolDialog.show(supportFragmentManager, TAG_FRAGMENT_PROTOCOL_DIALOG)
    }

    /**
     * Sets the whole message to the tertiary grey, then adds a link to each of the four phrases
     * that appears in the text and has a non-empty URL in the local splash config.
     */
    private fun buildProtocolDialogSpannableMessage(): SpannableString {
        val splash = RuntimeConfigManager.localAppConfig.splash
        val protocolMessage = UiUtils.getString(R.string.splash_protocol_dialog_message)
        val userAgreement = UiUtils.getString(R.string.splash_protocol_user_agreement)
        val privacyPolicy = UiUtils.getString(R.string.splash_protocol_privacy_policy)
        val childrenPrivacy = UiUtils.getString(R.string.splash_protocol_children_privacy)
        val thirdPartyInfo = UiUtils.getString(R.string.splash_protocol_third_party_info)

        val spannableMessage = SpannableString(protocolMessage)
        spannableMessage.setSpan(
            ForegroundColorSpan(
                ContextCompat.getColor(
                    this,
                    com.quadavio.cloud.coreui.R.color.light_text_tertiary
                )
            ),
            0,
            protocolMessage.length,
            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
        )

        setClickableSpan(
            spannableMessage,
            protocolMessage,
            userAgreement,
            splash.gameLicenseUrl
        )
        setClickableSpan(
            spannableMessage,
            protocolMessage,
            privacyPolicy,
            splash.privacyPolicyUrl
        )
        setClickableSpan(
            spannableMessage,
            protocolMessage,
            childrenPrivacy,
            splash.childrenPrivacyUrl
        )
        setClickableSpan(
            spannableMessage,
            protocolMessage,
            thirdPartyInfo,
            splash.thirdPartyInfoUrl
        )
        return spannableMessage
    }

    /**
     * The left button (reject) does not decline at once; it opens a confirmation dialog. Exit
     * there reports false, and read-again closes only the confirmation, leaving the protocol
     * dialog open. The right button reports true and then dismisses the protocol dialog.
     */
    private fun bindProtocolDialogListeners(protocolDialog: CommonDialog, callback: (Boolean) -> Unit) {
        protocolDialog.setOnLeftButtonClickListener {
            val confirmDialog = CommonDialog.createDoubleButton(
                UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_ui_tips),
                UiUtils.getString(R.string.splash_protocol_read_again_message),
                UiUtils.getString(R.string.splash_protocol_dialog_again_exit),
                UiUtils.getString(R.string.splash_protocol_dialog_again_read),
            )
            confirmDialog.setOnLeftButtonClickListener {
                callback.invoke(false)
                confirmDialog.dismiss()
            }
            confirmDialog.setOnRightButtonClickListener {
                confirmDialog.dismiss()
            }
            confirmDialog.show(supportFragmentManager, TAG_FRAGMENT_PROTOCOL_READ_AGAIN)
        }
        protocolDialog.setOnRightButtonClickListener {
            callback.invoke(true)
            protocolDialog.dismiss()
        }
    }

    /**
     * Links only the first occurrence of clickableText, and only when it is found and the URL is
     * non-empty. For example, in "Read A and B" the phrase "A" gets the range 5 to 6; a click
     * opens the URL in the external browser.
     */
    private fun setClickableSpan(
        spannableString: SpannableString, fullText: String, clickableText: String, url: String
    ) {
        val startIndex = fullText.indexOf(clickableText)
        if (startIndex != -1 && url.isNotEmpty()) {
            val endIndex = startIndex + clickableText.length
            val clickableSpan = object : ClickableSpan() {
                override fun onClick(widget: View) {
                    appLogger.d(TAG, "setClickableSpan() click url=$url")
                    webviewService.openExternalBrowser(url)
                }
            }
            spannableString.setSpan(
                clickableSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
            val foregroundColorSpan = ForegroundColorSpan(
                ContextCompat.getColor(
                    this, com.quadavio.cloud.coreui.R.color.basic_black
                )
            )
            spannableString.setSpan(
                foregroundColorSpan, startIndex, endIndex, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
    }

    /**
     * FORCE_UPDATE never advances the step; its only action is to start the update. The optional
     * dialog advances when the user skips, or at once when it was already shown for that version.
     * IS_LATEST_VERSION advances directly, and ERROR shows a toast with the error code, then
     * advances too.
     */
    private fun checkIsNeedUpdate() {
        versionUpdateService.checkIsNeedUpdate { checkResult ->
            reportSplashCheckUpdateResult(checkResult)
            when (checkResult.action) {
                VersionUpdateAction.FORCE_UPDATE -> {
                    appLogger.d(
                        TAG,
                        "checkIsNeedUpdate() checkIsNeedForceUpdate=true"
                    )
                    DialogUtils.showForceUpdateDialog(supportFragmentManager, {
                        versionUpdateService.startUpdate(this)
                    }, eventLogService)
                }

                VersionUpdateAction.NOT_FORCE_UPDATE -> {
                    appLogger.d(
                        TAG,
                        "checkIsNeedUpdate() checkIsNeedOptUpdate=true, version=${checkResult.version}"
                    )
                    DialogUtils.showOptionUpdateDialog(
                        supportFragmentManager,
                        {
                            versionUpdateService.startUpdate(this)
                        },
                        {
                            viewModel.scheduleToNextStep(LaunchStep.CheckUpdate)
                        },
                        checkResult.version,
                        {
                            appLogger.d(
                                TAG,
                                "checkIsNeedUpdate() option update dialog already shown for version=${checkResult.version}"
                            )
                            viewModel.scheduleToNextStep(LaunchStep.CheckUpdate)
                        },
                        eventLogService
                    )
                }

                VersionUpdateAction.IS_LATEST_VERSION -> {
                    viewModel.scheduleToNextStep(LaunchStep.CheckUpdate)
                }

                VersionUpdateAction.ERROR -> {
                    showToast(
                        UiUtils.getStringFormat(
                            com.quadavio.cloud.coreui.R.string.check_version_error,
                            checkResult.errorCode,
                        )
                    )
                    viewModel.scheduleToNextStep(LaunchStep.CheckUpdate)
                }
            }
        }
    }

    /**
     * Maps each action to a result code (0 latest, 1 forced, 2 optional, -1 error); scene 1 marks
     * the report as coming from this screen.
     */
    private fun reportSplashCheckUpdateResult(checkResult: VersionCheckResult) {
        val result = when (checkResult.action) {
            VersionUpdateAction.FORCE_UPDATE -> 1L
            VersionUpdateAction.NOT_FORCE_UPDATE -> 2L
            VersionUpdateAction.IS_LATEST_VERSION -> 0L
            VersionUpdateAction.ERROR -> -1L
        }
        eventLogService.event(
            "cloudgame_launch_mainproc_checkupdate_result",
            hashMapOf(
                "result" to result,
                "scene" to 1L,
            )
        )
    }


    /**
     * The launch-completed flag is set before HomeActivity starts, so it is already true when that
     * screen is created.
     */
    private fun navigateToHome() {
        AppLaunchState.isLaunchCompleted = true
        val intent = Intent(this, HomeActivity::class.java)
        startActivity(intent)
    }

    /**
     * Only one splash dialog is shown at a time; an event that arrives while one is added is
     * dropped, not queued. An empty rightText falls back to the default label. The button runs the
     * event's action, dismisses the dialog and clears dialogState.
     */
    private fun showDialog(event: CommonDialogInfo?) {
        if (event == null) return
        val existingFragment = supportFragmentManager
            .findFragmentByTag(TAG_FRAGMENT_SPLASH_DIALOG)
        val alreadyShowing = existingFragment != null && existingFragment.isAdded
        if (alreadyShowing) {
            appLogger.d(TAG, "showDialog() skipped, SplashDialog already visible")
            return
        }
        val text = if (TextUtils.isEmpty(event.rightText)) {
            UiUtils.getString(com.quadavio.cloud.coreui.R.string.dialog_btn_text_i_know)
        } else {
            event.rightText
        }
        val dialog = CommonDialog.createSingleButton(null, event.message, text)
        dialog.setOnSingleButtonClickListener {
            event.rightBtnAction.invoke()
            dialog.dismiss()
            viewModel.resetDialogState()
        }
        dialog.show(supportFragmentManager, TAG_FRAGMENT_SPLASH_DIALOG)
    }
}

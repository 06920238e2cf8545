/*
 * Holds the home screen's display state: wallet times and play-card texts derived from
 * IWalletManager's wallet model, the stored hg ID, and the bulletin and service red-dot flags. The
 * wallet fields are seeded once from the current wallet during construction. An observer
 * registered forever in init then keeps them in step, and onCleared removes it. init() loads the
 * hg ID and starts the cloud game SDK, while refreshWalletInfo() reapplies the cached wallet and
 * asks the manager for fresh data.
 */
package com.quadavio.cloud.home

import androidx.lifecycle.Observer
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.core.base.ICallback2
import com.quadavio.cloud.core.di.IVersionUpdateService
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.ToastEvent
import com.quadavio.cloud.core.model.VersionUpdateAction
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.home.utils.HomeWalletUiHelper
import com.quadavio.cloud.home.utils.homeLogger
import javax.inject.Inject

class HomeViewModel @Inject constructor(
    private val walletManager: IWalletManager,
    private val versionUpdateService: IVersionUpdateService
) : BaseViewModel() {
    companion object {
        private const val TAG = "HomeViewModel"
    }

    val hgId = SafeLiveData<String?>("")
    val walletModel = walletManager.walletModel
    /**
     * Falls back to a default WalletInfoModel when the manager has no wallet yet, so the seeding
     * below never sees null.
     */
    private val currentWallet: WalletInfoModel
        get() = walletModel.value ?: WalletInfoModel()
    /**
     * This seeding relies on walletModel being declared above, because Kotlin initializes
     * properties in order. If walletModel moved below this line, currentWallet would read an
     * uninitialized field.
     */
    val paidDurationDisplayText = SafeLiveData(
        HomeWalletUiHelper.formatPayTimeDisplayText(currentWallet.payTime)
    )
    val freeDurationDisplayText = SafeLiveData(
        HomeWalletUiHelper.formatFreeTimeDisplayText(currentWallet.freeTime)
    )
    /**
     * Built once and shared by the five play-card fields, so all of them start from the same set
     * of texts.
     */
    private val initialPlayCardTexts = HomeWalletUiHelper.buildHomePlayCardUiTexts(
        payCard = currentWallet.payCard,
        trialCard = currentWallet.trialCard
    )
    val usingPlayCardText = SafeLiveData(initialPlayCardTexts.usingPlayCardText)
    val playCardStatusText = SafeLiveData<CharSequence?>(initialPlayCardTexts.playCardStatusText)
    val playCardRenewButtonText = SafeLiveData(initialPlayCardTexts.renewButtonText)
    val playCardIconRes = SafeLiveData(initialPlayCardTexts.playCardIconRes)
    val usingPlayCardRowVisible = SafeLiveData(initialPlayCardTexts.usingPlayCardRowVisible)
    private val walletInfoObserver = Observer<WalletInfoModel> { wallet ->
        applyWalletDisplay(wallet)
    }
    private val _toastEvent = SafeLiveData<ToastEvent?>()
    val toastEvent = _toastEvent
    private val _showRedDotBulletin = SafeLiveData(false)
    val showRedDotBulletin = _showRedDotBulletin
    private val _showRedDotService = SafeLiveData(false)
    val showRedDotService = _showRedDotService

    private fun applyWalletDisplay(wallet: WalletInfoModel) {
        homeLogger.d(TAG, "applyWalletDisplay() start")
        paidDurationDisplayText.updateLiveData(HomeWalletUiHelper.formatPayTimeDisplayText(wallet.payTime))
        freeDurationDisplayText.updateLiveData(HomeWalletUiHelper.formatFreeTimeDisplayText(wallet.freeTime))
        val playCardTexts = HomeWalletUiHelper.buildHomePlayCardUiTexts(
            payCard = wallet.payCard,
            trialCard = wallet.trialCard
        )
        usingPlayCardText.updateLiveData(playCardTexts.usingPlayCardText)
        playCardStatusText.updateLiveData(playCardTexts.playCardStatusText)
        playCardRenewButtonText.updateLiveData(playCardTexts.renewButtonText)
        playCardIconRes.updateLiveData(playCardTexts.playCardIconRes)
        usingPlayCardRowVisible.updateLiveData(playCardTexts.usingPlayCardRowVisible)
    }

    /**
     * observeForever is used because a ViewModel has no lifecycle owner. The observer has to be
     * declared before this block, and it is unregistered in onCleared so walletModel stops holding
     * a reference to this ViewModel.
     */
    init {
        walletModel.observeForever(walletInfoObserver)
    }

    override fun onCleared() {
        walletModel.removeObserver(walletInfoObserver)
        super.onCleared()
    }

    fun setRedDotBulletinVisible(visible: Boolean) {
        _showRedDotBulletin.updateLiveData(visible)
    }

    fun setRedDotServiceVisible(visible: Boolean) {
        _showRedDotService.value = visible
    }

    fun init() {
        // An empty string is used when no hg ID has been stored.
        hgId.updateLiveData(MMKVWrapper.getString(MMKVKey.HG_ID.key, ""))
        initCloudSdk()
    }

    fun initCloudSdk() {
        // Success and failure are only logged; the failure code and message are not passed on to
        // the UI.
        HGCloudGameSdk.INSTANCE.init(object : ICallback2 {
            override fun onSuccess() {
                homeLogger.d("CloudGameApplication", "initCloudSdk() onSuccess")
            }

            override fun onFail(code: Int, message: String?) {
                homeLogger.d("CloudGameApplication", "initCloudSdk() failed. code=$code, message=$message")
            }
        })
    }

    fun checkIsNeedUpdate(action: (Boolean) -> Unit) {
        versionUpdateService.checkIsNeedUpdate { result ->
            homeLogger.d(TAG, "check is need update result: $result")
            // The callback receives true only when the action is FORCE_UPDATE; every other action
            // gives false.
            action(result.action == VersionUpdateAction.FORCE_UPDATE)
        }
    }

    fun refreshWalletInfo() {
        // Updates the UI from the cached wallet at once. The refresh request is tagged
        // HOME_PAGE_RESUME, and any later change to walletModel reaches the screen through
        // walletInfoObserver.
        applyWalletDisplay(walletModel.value ?: WalletInfoModel())
        walletManager.refresh(WalletRefreshTrigger.HOME_PAGE_RESUME)
    }
}

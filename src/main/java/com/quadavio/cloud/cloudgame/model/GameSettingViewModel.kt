/*
 * Backs the game settings panel by exposing the chosen bitrate level, frame rate and user ID,
 * along with play-card and remaining-time texts derived from wallet data. On init it loads the
 * bitrate and fps from Hawk storage, falling back to GameSettingHelper defaults, and loads the
 * user ID from MMKV. It then observes the wallet model forever, and onCleared removes that
 * observer. setBitrateActive and setFps each push the value to the SDK, LiveData and storage. They
 * use the same SETTING_BITRATE and SETTING_FPS keys that PlayGameViewModel reads when the game
 * screen starts.
 */
package com.quadavio.cloud.cloudgame.model

import androidx.lifecycle.Observer
import com.quadavio.cloud.cloudgame.BitrateHelper
import com.quadavio.cloud.cloudgame.GameSettingHelper
import com.quadavio.cloud.cloudgame.HGCloudGameSdk
import com.quadavio.cloud.cloudgame.enums.BitrateActiveEnum
import com.quadavio.cloud.cloudgame.view.GameSettingWalletUiHelper
import com.quadavio.cloud.core.di.IWalletManager
import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.tools.data.HawkWrapper
import com.quadavio.cloud.core.tools.data.MMKVKey
import com.quadavio.cloud.core.tools.data.MMKVWrapper
import com.quadavio.cloud.core.viewmodel.BaseViewModel
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import com.quadavio.cloud.coreui.R
import javax.inject.Inject

/**
 * 游戏设置ViewModel
 */
class GameSettingViewModel @Inject constructor(
    val walletManager: IWalletManager,
) : BaseViewModel() {

    private companion object {
        /**
         * This default wallet model only seeds the duration texts before the first wallet emission
         * arrives.
         */
        val initialWalletInfo = WalletInfoModel()
    }

    // UI Uid
    val mUid = SafeLiveData<String>()

    /**
     * Shared LiveData from the wallet manager, so a refresh from any caller updates this panel
     * through walletInfoObserver.
     */
    val walletModel = walletManager.walletModel
    val paidDurationDisplayText = SafeLiveData<String>(
        GameSettingWalletUiHelper.formatPayTimeDisplayText(initialWalletInfo.payTime),
    )
    val freeDurationDisplayText = SafeLiveData<String>(
        GameSettingWalletUiHelper.formatFreeTimeDisplayText(initialWalletInfo.freeTime),
    )
    val payCardText = SafeLiveData<String>("")
    val playCardStatusText = SafeLiveData<String>("")
    val playCardRenewButtonText = SafeLiveData<String>("")
    val playCardIconRes = SafeLiveData<Int>(R.drawable.cloud_game_play_card_icon)

    // 当前码率
    val mBitrateActive = SafeLiveData<Int>()

    // 当前帧率
    val mFpsActive = SafeLiveData<Int>()

    /**
     * Each wallet emission rebuilds all card and time texts together. An active trial card
     * switches the icon to the trial variant, and otherwise the play-card icon is used.
     */
    private val walletInfoObserver = Observer<WalletInfoModel> { model ->
        val playCardUiTexts = GameSettingWalletUiHelper.buildPlayCardUiTexts(model.payCard, model.trialCard)
        payCardText.updateLiveData(playCardUiTexts.playCardLabel)
        playCardStatusText.updateLiveData(playCardUiTexts.playCardValue)
        playCardRenewButtonText.updateLiveData(playCardUiTexts.playCardAction)
        playCardIconRes.updateLiveData(
            if (playCardUiTexts.isTrialActive) {
                R.drawable.cloud_game_trial_card_icon
            } else {
                R.drawable.cloud_game_play_card_icon
            },
        )
        paidDurationDisplayText.updateLiveData(
            GameSettingWalletUiHelper.formatPayTimeDisplayText(model.payTime),
        )
        freeDurationDisplayText.updateLiveData(
            GameSettingWalletUiHelper.formatFreeTimeDisplayText(model.freeTime),
        )
    }

    init {
        // The stored level and fps fall back to the helper defaults when nothing has been saved
        // yet.
        mBitrateActive.setValue(HawkWrapper.get("SETTING_BITRATE", GameSettingHelper.DEFAULT_BITRATE))
        mFpsActive.setValue(HawkWrapper.get("SETTING_FPS", GameSettingHelper.DEFAULT_FPS))
        mUid.updateLiveData(MMKVWrapper.getString(MMKVKey.HG_ID.key, ""))
        // observeForever is not bound to a lifecycle, so the matching removeObserver in onCleared
        // is required to release this observer.
        walletModel.observeForever(walletInfoObserver)
    }

    override fun onCleared() {
        walletModel.removeObserver(walletInfoObserver)
        super.onCleared()
    }

    /**
     * The level is mapped to a min/max range by BitrateHelper and sent to the SDK. It is then
     * persisted, so the next game screen start reapplies it.
     */
    fun setBitrateActive(bitrate: BitrateActiveEnum) {
        mBitrateActive.updateLiveData(bitrate.value)
        val bitrateRange = BitrateHelper.bitrateOf(bitrate.value)
        HGCloudGameSdk.INSTANCE.setBitrate(bitrateRange.bitrateMin, bitrateRange.bitrateMax)
        HawkWrapper.put("SETTING_BITRATE", bitrate.value)
    }

    /**
     * The value goes to the SDK first, then to LiveData, then to storage under SETTING_FPS.
     */
    fun setFps(fps: Int) {
        HGCloudGameSdk.INSTANCE.setFps(fps)
        mFpsActive.updateLiveData(fps)
        HawkWrapper.put("SETTING_FPS", fps)

    }

    /**
     * The refreshed data arrives asynchronously through walletModel and walletInfoObserver, not as
     * a return value.
     */
    fun refreshWalletInfo(trigger: WalletRefreshTrigger) {
        walletManager.refresh(trigger)
    }
}

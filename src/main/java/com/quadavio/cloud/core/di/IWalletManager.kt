/*
 * Declares wallet state held as SafeLiveData: wallet info, a nullable session start time and the
 * billing asset type. These are updated by a manual refresh or by runtime-notice JSON.
 */
package com.quadavio.cloud.core.di

import com.quadavio.cloud.core.model.WalletInfoModel
import com.quadavio.cloud.core.model.WalletRefreshTrigger
import com.quadavio.cloud.core.viewmodel.SafeLiveData
import org.json.JSONObject

/**
 * 钱包管理接口
 */
interface IWalletManager {

    /**
     * 钱包信息 LiveData
     */
    val walletModel: SafeLiveData<WalletInfoModel>

    /**
     * 会话开始时间 LiveData
     */
    val sessionStartAtMillis: SafeLiveData<Long?>

    /**
     * 当前计费资产类型
     */
    val currentBillingAssetType: SafeLiveData<Int>

    /**
     * 手动刷新钱包信息。
     * @param onFinished 刷新结束回调，参数为是否成功。
     */
    fun refresh(trigger: WalletRefreshTrigger = WalletRefreshTrigger.UNKNOWN, onFinished: ((Boolean) -> Unit)? = null)

    /**
     * 从运行时推送中应用钱包字段。
     */
    fun applyWalletFromRuntimeNotice(data: JSONObject?)

    /**
     * 游戏设置界面是否可见。
     */
    var isGameSettingFragmentVisible: Boolean

    /**
     * Both runtime-notice appliers take a reason code and nullable JSON data, so implementations
     * must handle a null payload.
     */
    fun applyCurrentBillingAssetTypeFromRuntimeNotice(reason: Int, data: JSONObject?)
    fun applySessionStartFromRuntimeNotice(reason: Int, data: JSONObject?)
    fun resetSessionStart()
    /**
     * Has the same name as IServerMessageManager.resetOnLogout, so a logout flow can call both.
     */
    fun resetOnLogout()
}

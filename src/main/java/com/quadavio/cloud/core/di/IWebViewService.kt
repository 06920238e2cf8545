package com.quadavio.cloud.core.di

import android.app.Activity
import android.content.Context
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.ExtraGameData
import org.json.JSONArray

/**
 * Web page entry points. The u8Token, sessionToken and serverId setters accept null, but
 * setLanguage requires a value.
 */
interface IWebViewService {

    /** 云游开启游戏协议 */
    fun onCloudOpenGameProtocol(activity: Activity, commandModel: AppCommandModel<String>)

    /** 云游游戏未读消息计数 */
    fun onCloudGameUnReadMessageCount(commandModel: AppCommandModel<String>)

    /** 云游公告事件 */
    fun onCloudBulletinEvent(activity: Activity,commandModel: AppCommandModel<String>)

    fun onCloudWebPortalEvent(activity: Activity,commandModel: AppCommandModel<String>)

    /** 云游打开在线客服 */
    fun onCloudOpenCustomService(activity: Activity, commandModel: AppCommandModel<String>)

    /** 通用WebView */
    fun onCloudBrowserEvent(activity: Activity, commandModel: AppCommandModel<String>)

    /** 提交游戏数据 */
    fun submitGameData(commandModel: AppCommandModel<ExtraGameData>)

    fun init(context: Context)

    /** 同步 u8Token 到 WebService */
    fun setU8Token(token: String?)

    /** 同步 sessionToken 到 WebService */
    fun setSessionToken(sessionToken: String?)

    /**
     * 同步 serverId 到 WebService
     */
    fun setServerId(serverId: String?)

    /**
     * target may be null. onClose defaults to null, so closing the portal can go unobserved.
     */
    fun openWebPortal(activity: Activity,target:String?,onClose: (() -> Unit)? = null)

    /** 同步当前游戏选择的语言到 WebService */
    fun setLanguage(language: String)

    /**
     * 检查公告是否正在显示
     * @param activity 用于获取 FragmentManager
     * @return 公告是否正在显示
     */
    fun isBulletinOpening(activity: Activity): Boolean

    /**
     * 打开公告 WebView
     * @param activity 用于获取 FragmentManager
     * @param callback 回调 (resultCode, dataIsShow)
     */
    fun openBulletin(activity: Activity, callback: (resultCode: Int, dataIsShow: Int?) -> Unit)

    /**
     * The callback gets only a result code, unlike openBulletin, which also reports dataIsShow.
     */
    fun openWebApp(activity: Activity, url:String, callback: (resultCode: Int) -> Unit)

    fun openCustomService(activity: Activity)

    /**
     * 外部浏览器打开链接
     * @param url 链接 URL
     */
    fun openExternalBrowser(url: String)

    /**
     * 关闭已打开的页面
     */
    fun closeOpenedPages()

    /**
     * Pair this with closeMiniWebView. onClose is optional and defaults to null.
     */
    fun openMiniWebView(activity: Activity,url: String,onClose: (() -> Unit)? = null)

    fun closeMiniWebView()

    /**
     * Same listener shape as the cloud mask listener in ILoginService.
     */
    fun registerCloudMaskOpenListener(listener: (isOpen: Boolean) -> Unit)

    // ==================== 用户操作监听 ====================

    /**
     * 注册用户操作监听器
     * @param listener 监听器，参数为用户操作数据 JSONArray
     */
    fun registerUserActionListener(listener: (JSONArray) -> Unit)

    /**
     * 取消注册用户操作监听器
     */
    fun unregisterUserActionListener()

    /**
     * 注册 WebPage 打开监听器
     * @param listener 监听器
     */
    fun registerWebPageOpenListener(listener: () -> Unit)

    /**
     * 取消注册 WebPage 打开监听器
     */
    fun unregisterWebPageOpenListener()

    /**
     * 注册首页公告红点监听器
     */
    fun registerHomeBulletinRedDotListener(listener: (show: Boolean) -> Unit)
}

/*
 * Opens the customer service web page in a MiniWebView. It takes the URL template from
 * GlobalConfigManager.localConfig and fills its placeholders from the game name and from the
 * language, token and server id held in GlobalConfigManager. It opens the result only when given
 * an Activity. The page gets two JS methods routed to CustomerServiceJsBridge, and open failure or
 * close is reported through CustomerServiceSDK.customerServiceCallback. Local config must be
 * loaded first, otherwise both entry points return silently.
 */
package com.quadavio.customerservice.cn.core

import android.app.Activity
import android.content.Context
import com.quadavio.customerservice.cn.CustomerServiceSDK
import com.quadavio.customerservice.cn.SDK_CODE_CLOSE_SUCCESS
import com.quadavio.customerservice.cn.SDK_CODE_OPEN_FAILED_CONFIG_ERROR
import com.quadavio.customerservice.cn.config.GlobalConfigManager
import com.quadavio.customerservice.cn.jsbridge.CustomerServiceJsBridge
import com.quadavio.customerservice.cn.utils.ULog
import com.quadavio.webviewcore.bean.MiniWebViewExtraConfig
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail
import com.quadavio.webviewcore.bean.WebViewConfig
import com.quadavio.webviewcore.miniwebview.MiniWebView
import com.quadavio.webviewcore.miniwebview.MiniWebViewEventListener
import java.net.URLEncoder

object CustomerCenterManager {
    val TAG = "CustomerCenterManager"

    fun openCustomerService(context: Context) {
        // Returns with no callback if no config is loaded or gameName is null, but an empty
        // gameName still proceeds.
        val gameName = GlobalConfigManager.localConfig?.gameName ?: return
        openCustomerServiceWithGameName(context, gameName)
    }

    //打开自定义H5客服页面
    fun openCustomerServiceWithGameName(context: Context, gameName: String) {
        val url = GlobalConfigManager.localConfig?.customerServiceUrl ?: return

        try {
            ULog.d(TAG, "openCustomerService():gameName:$gameName")
            // Placeholders are replaced one at a time. For example, the template
            // .../{game_name}?lang={lang} with gameName "g1" and an empty language becomes
            // .../g1?lang=zh-cn.
            val customUrl: String = url.replace("{game_name}", gameName)
            val language: String = GlobalConfigManager.language.ifEmpty { GlobalConfigManager.DEFAULT_LANGUAGE }
            ULog.d(TAG, "openCustomerService():language:$language")

            val customUrlNew: String = customUrl.replace("{lang}", language)

            val u8Token = GlobalConfigManager.u8Token
            ULog.d(TAG, "openCustomerService():u8Token length:${u8Token.length}")

            // Only the token is URL-encoded, while gameName, language and serverId are inserted as
            // they are.
            val encodedU8Token = URLEncoder.encode(u8Token, "UTF-8")

            val customUrlNewToken = customUrlNew.replace("{u8token}", encodedU8Token)
            val serverId = GlobalConfigManager.serverId
            ULog.d(TAG, "openCustomerService():serverId:$serverId")

            val customUrlNewServerId = customUrlNewToken.replace("{serverId}", serverId)

            // A non-Activity context ends the call here with no page and no callback.
            if (context is Activity) {
                // 日志中不输出token
                val loggedUrl = if (encodedU8Token.isEmpty()) customUrlNewServerId
                else customUrlNewServerId.replace(encodedU8Token, "***")
                ULog.d(TAG, "openCustomerService():openMiniWebView:CustomUrl:$loggedUrl")

                openMiniWebView(context, customUrlNewServerId)
            }
        } catch (e: Exception) {
            ULog.e(TAG, "openCustomerService() error: $e")
        }

    }

    fun openMiniWebView(activity: Activity, url: String) {
        val config = WebViewConfig.MiniWebViewConfigBuilder()
            .setEnterAnimation(0)
            .setOrientation(1)
            .setThemeMode(0)
            .setTitleBarVisible(true)
            .build()

        val extConfig = MiniWebViewExtraConfig()
            .addJsMethod("openIM") { extInfoJson -> CustomerServiceJsBridge.openIM(extInfoJson) }
            .addJsMethod("getUnreadMessage") { extInfoJson -> CustomerServiceJsBridge.getUnreadMessage(extInfoJson) }

        MiniWebView.open(activity, url, config, extConfig, object : MiniWebViewEventListener {
            override fun onLoadSuccess() {
                ULog.d(TAG, "openMiniWebView():网页加载成功！")
            }

            override fun onLoadFailed(detail: MiniWebViewLoadFailedDetail) {
                ULog.d(TAG, "openMiniWebView():网页加载失败！")
            }

            override fun onOpenFailed(msg: String) {
                ULog.d(TAG, "openMiniWebView():打开失败（内部错误，还没有到加载网页）！")
                // Only open failure and close reach the callback, while load success and load
                // failure are only logged.
                CustomerServiceSDK.customerServiceCallback?.onResult(SDK_CODE_OPEN_FAILED_CONFIG_ERROR)
            }

            override fun onClose() {
                ULog.d(TAG, "openMiniWebView():MiniWeb关闭！")
                CustomerServiceSDK.customerServiceCallback?.onResult(SDK_CODE_CLOSE_SUCCESS)
            }
        })
    }
}

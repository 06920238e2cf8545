/*
 * Turns a configuration JSON object into read-only fields on a singleton: anti-addiction hours,
 * account URLs, agreement links, per-app switches and the scan-login URL. parseFromJson is the
 * single entry point. It runs one parser per section in a fixed order and also hands the payment
 * array to SDKConfig twice. Every section parser except the plain URL one wraps its work in its
 * own try/catch, so a missing or malformed section is logged through ULog and the parsers after it
 * still run. Fields have public getters and private setters, so only these parsers change them.
 */
package com.quadavio.platform.hgsdk.config

import com.quadavio.platform.hgsdk.config.model.AgreementUrls
import com.quadavio.platform.hgsdk.config.model.AppConfig
import com.quadavio.platform.hgsdk.config.model.GameAgreementItem
import com.quadavio.platform.hgsdk.config.model.ScanAppItem
import com.quadavio.platform.hgsdk.config.model.ScanUrls
import com.quadavio.platform.hgsdk.contants.SDKConfig
import com.quadavio.platform.hgsdk.utils.log.ULog
import org.json.JSONArray
import org.json.JSONObject

object HGConfig {
    private const val TAG = "HGConfig"

    /**
     * Minor-period bounds from the antiAddiction section; both fall back to 0 when the section or
     * either key is absent.
     */
    var minorPeriodEnd: Int = 0
        private set
    var minorPeriodStart: Int = 0
        private set
    var cancelDeactivateUrl: String = ""
        private set
    var userCenterUrl: String = ""
        private set
    /**
     * These defaults stay until a parse of their section succeeds, and a later failed parse keeps
     * the previous value rather than resetting it.
     */
    var agreementUrls: AgreementUrls = AgreementUrls()
        private set
    var appConfig: AppConfig = AppConfig()
        private set
    var scanUrls: ScanUrls = ScanUrls()
        private set

    fun parseFromJson(dataObject: JSONObject){
        try {
            parseAntiAddiction(dataObject)
            // optJSONArray gives null when payment is missing, and that null is what both
            // SDKConfig setters then receive.
            SDKConfig.getInstance()
                .setPayment(dataObject.optJSONArray("payment"))
            SDKConfig.getInstance()
                .setAppPayment(dataObject.optJSONArray("payment"))
            parseUrls(dataObject)
            parseAgreementUrls(dataObject)
            parseAppConfig(dataObject)
            parseScanUrls(dataObject)
        } catch (e: Exception) {
            // Reached only for errors outside the section parsers' own catches, such as from the
            // SDKConfig calls; any steps after the failing one are skipped.
            error("parseFromJson Exception", e)
        }
    }

    private fun parseAntiAddiction(dataObject: JSONObject){
        try {
            // optJSONObject yields null for a missing or non-object section, and the safe calls
            // then reset both bounds to 0 instead of keeping older values.
            dataObject.optJSONObject("antiAddiction").apply {
                minorPeriodEnd = this?.optInt("minorPeriodEnd") ?: 0
                minorPeriodStart =  this?.optInt("minorPeriodStart") ?: 0
            }
        } catch (e: Exception) {
            error("parseAntiAddiction Exception", e)
        }
    }

    private fun parseUrls(dataObject: JSONObject){
        // optString with a default does not throw on a missing key, which is why this step has no
        // try/catch; absent keys become empty strings.
        cancelDeactivateUrl = dataObject.optString("cancelDeactivateUrl","")
        userCenterUrl = dataObject.optString("userCenterUrl","")
    }

    private fun parseAgreementUrls(dataObject: JSONObject){
        try {
            // getJSONObject throws when agreementUrl is missing, which skips the assignment and
            // keeps the previously parsed links.
            with(dataObject.getJSONObject("agreementUrl")) {
                agreementUrls = AgreementUrls(
                    game = this.optString("game",""),
                    unbind = this.optString("unbind",""),
                    gameService = this.optString("gameService",""),
                    account = this.optString("account",""),
                    privacy = this.optString("privacy",""),
                    register = this.optString("register",""),
                    updateOverview = this.optString("updateOverview",""),
                    childrenPrivacy = this.optString("childrenPrivacy","")
                )
            }
        } catch (e: Exception) {
            error("parseAgreementUrls Exception", e)
        }
    }

    // 解析扫码应用列表
    fun parseScanAppList(scanAppArray: JSONArray?): List<ScanAppItem> {
        // A fresh list is built on every call and is empty when the array is null.
        val list = mutableListOf<ScanAppItem>()
        if (scanAppArray == null) {
            return list
        }

        for (i in 0 until scanAppArray.length()) {
            // An entry that is not a JSON object, e.g. a bare string at index 2, yields null here
            // and is skipped without stopping the loop.
            val scanAppObject = try {
                scanAppArray.getJSONObject(i)
            } catch (e: Exception) {
                null
            }
            scanAppObject?.let {
                // Missing fields become empty strings, so every object entry produces an item.
                val appCode = scanAppObject.optString("appCode", "")
                val name = scanAppObject.optString("name", "")
                val iconUrl =scanAppObject.optString("iconUrl", "")
                list.add(ScanAppItem(appCode, name, iconUrl))
            }
        }
        return list
    }

    private fun parseAppGameAgreement(appConfig: AppConfig, appObject: JSONObject) {
        try {
            // A missing gameAgreement key is treated like an empty array, which leaves the default
            // gameAgreement on AppConfig untouched.
            val gameAgreementArray = appObject.optJSONArray("gameAgreement") ?: JSONArray()
            if(gameAgreementArray.length() > 0){
                val agreementList = mutableListOf<GameAgreementItem>()
                for (j in 0 until gameAgreementArray.length()) {
                    // Unlike parseScanAppList, a non-object entry throws here and abandons the
                    // whole list, because the assignment below runs only after the loop finishes.
                    val agreementItem = gameAgreementArray.getJSONObject(j)
                    agreementList.add(
                        GameAgreementItem(
                            url = agreementItem.optString("url", ""),
                            name = agreementItem.optString("name", ""),
                            key = agreementItem.optString("key", "")
                        )
                    )
                }
                appConfig.gameAgreement = agreementList
            }
        } catch (e: Exception) {
            error("parseAppGameAgreement Exception", e)
        }
    }

    private fun parseAppConfig(dataObject: JSONObject){
        try {
            with(dataObject.getJSONObject("app")){
                // Only 1 is kept; any other value, e.g. 2 or -1, is stored as 0.
                var storeRatingMode = this.optInt("storeRatingDisplayMode", 0)
                if (storeRatingMode!=1){
                    storeRatingMode = 0
                }
                val config =   AppConfig(
                    enablePayment = this.optBoolean("enablePayment",false),
                    enableAutoLogin = this.optBoolean("enableAutoLogin", false),
                    enableAuthenticate  = this.optBoolean("enableAuthenticate", false),
                    enableAntiAddiction = this.optBoolean("enableAntiAddiction", false),
                    enableUnbindGrant = this.optBoolean("enableUnbindGrant", false),
                    wechatAppId = this.optString("wechatAppId", ""),
                    alipayAppId = this.optString("alipayAppId", ""),
                    oneLoginAppId = this.optString("oneLoginAppId", ""),
                    enablePaidApp   = this.optBoolean("enablePaidApp", false),
                    needShowName  = this.optBoolean("needShowName", false),
                    customerServiceUrl  = this.optString("customerServiceUrl", ""),
                    needAntiAddictionAlert = this.optBoolean("needAntiAddictionAlert", false),
                    enableScanLogin = this.optBoolean("enableScanLogin", false),
                    appPurchaseUrl  = this.optString("appPurchaseUrl", ""),
                    deviceCheckMode = this.optInt("deviceCheckMode", 0),
                    enableGiftCode = this.optBoolean("enableGiftCode", false),
                    giftCodeUrl  = this.optString("giftCodeUrl", ""),
                    enableScanCamera = this.optBoolean("enableScanCamera", false),
                    showCustomerService = this.optBoolean("showCustomerService", false),
                    showAccountAgreement = this.optBoolean("showAccountAgreement", false),
                    storeRatingDisplayMode = storeRatingMode
                )
                // Name and amount are forwarded only for paid apps; optString without a default
                // gives an empty string for a missing key.
                if (config.enablePaidApp) {
                    SDKConfig.getInstance().setAppName(this.optString("appName"))
                    SDKConfig.getInstance().setAppAmount(this.optString("appAmount"))
                }
                config.enableScanAppList = parseScanAppList(this.optJSONArray("enableScanAppList"))

                // Mutates config before it is published, and its own catch means a bad agreement
                // list does not block the assignment below.
                parseAppGameAgreement(config,this)

                // Assigned last, so an exception earlier in this block leaves the previous
                // appConfig in place.
                appConfig = config
            }
        } catch (e: Exception) {
            error("parseAppConfig Exception", e)
        }
    }

    private fun parseScanUrls(dataObject: JSONObject){
        try {
            // A missing scanUrl section throws here and keeps the prior scanUrls.
            with(dataObject.getJSONObject("scanUrl")) {
                scanUrls = ScanUrls(
                    login = this.optString("login","")
                )
            }
        } catch (e: Exception) {
            error("parseScanUrls Exception", e)
        }
    }

    private fun log(msg: String) {
        ULog.i(TAG, msg)
    }

    private fun error(msg: String, throwable: Throwable) {
        ULog.e(TAG, msg, throwable)
    }
}

/*
 * Declares the login-side contract shared across modules: account login and logout, oauth2 lookup,
 * user center, anti-addiction and mask listeners, account error dialogs, and payment. Login and
 * oauth2 queries answer through callbacks carrying a code, access token and language rather than
 * return values. The error handlers return a CommonDialogInfo or null, so callers decide whether a
 * dialog is shown.
 */
package com.quadavio.cloud.core.di

import android.app.Activity
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.quadavio.cloud.core.model.AppCommandModel
import com.quadavio.cloud.core.model.CommonDialogInfo
import com.quadavio.cloud.core.model.LoginOauth2Model
import com.quadavio.cloud.core.retrofit.response.ResponseErrorData
import org.json.JSONObject

interface ILoginService {

    /**
     * 初始化登录
     */
    fun init(activity: Activity, appCode: String)

    /**
     * 一键登录
     */
    fun login(activity: Activity, callback: (code: Int, accessToken: String, language: String) -> Unit)

    /**
     * 获取云游登录信息
     */
    val cloudLoginInfo: JSONObject

    /**
     * 退出登录
     * @param activity Activity
     * @param jumpToSplash 是否跳转启动页，默认 true
     */
    fun logout(activity: Activity, jumpToSplash:Boolean = true)

    /**
     * 扫码登录
     */
    fun scanLogin(activity: Activity, callback: ((code: Int) -> Unit)? = null)

    /**
     * 获取oauth2Model
     * @return LoginOauth2Model 缓存中的oauth2信息，获取不到返回空的 model
     */
    fun getCacheOauth2Model(): LoginOauth2Model

    /**
     * 查询并获取最新的oauth2Model
     */
    fun queryLastestOauth2Model(context: Context, callback: (code: Int, accessToken: String, language: String) -> Unit)

    /**
     * 打开用户中心
     * @param activity Activity 上下文
     * @param closeLoginVerifyFragment 关闭验证弹窗的时候触发
     */
    fun openUserCenter(activity: Activity,closeLoginVerifyFragment: () -> Unit): Int

    /**
     * 注册防沉迷状态监听器
     */
    fun registerHGAntiAddictionListener(listener: () -> Unit)

    /**
     * 取消注册防沉迷状态监听器
     */
    fun unregisterHGAntiAddictionListener()

    /**
     * Takes the FragmentActivity that hosts the toast.
     */
    fun showWelcomeToast(activity: FragmentActivity)

    /**
     * Hands a FragmentActivity to the verification flow, so that flow works with the activity
     * passed in.
     */
    fun rebindVerifyActivity(activity: FragmentActivity)

    /**
     * The listener gets a Boolean for the mask's open state; IWebViewService declares a method
     * with the same shape.
     */
    fun registerCloudMaskOpenListener(listener: (isOpen: Boolean) -> Unit)

    /**
     * rightOnClick is the action for the dialog's right button; the result is nullable, so callers
     * must handle the case where no dialog info comes back.
     */
    fun handleAccountCheckError(errorCode: Int,
                                rightOnClick: () -> Unit): CommonDialogInfo?

    fun handleCloudAccountError(
        errorCode: Int,
        responseErrorData: ResponseErrorData? = null,
        rightOnClick: () -> Unit
    ): CommonDialogInfo?

    // ==================== 充值服务 ====================

    /**
     * 云游调用充值服务
     */
    fun cloudPay(context: Context, model: AppCommandModel<String>)

    /**
     * 调用充值服务
     * @param context Context
     * @param productCode 产品编码
     * @param signParams 签名参数
     * @param revenue 金额
     * @param onPayResult 支付结果回调
     */
    fun pay(
            context: Context,
            productCode: String,
            signParams: String,
            revenue: Long,
            onPayResult: ((code: Int, reason: Int) -> Unit)? = null
    )

    // ==================== 用户中心服务 ====================

    /**
     * 云游调用打开用户中心
     */
    fun cloudOpenUserCenter(context: Context, commandModel: AppCommandModel<String>)

    /**
     * 云游登录
     */
    fun cloudLogin(activity: Activity, commandModel: AppCommandModel<String>)

}

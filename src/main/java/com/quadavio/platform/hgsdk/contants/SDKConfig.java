/*
 * Global holder for payment configuration. Static fields carry order and minor-payment state
 * shared across the SDK. A single eagerly created instance, returned by getInstance, holds the app
 * code, the payment method arrays, the amount and the name through plain getters and setters.
 */
package com.quadavio.platform.hgsdk.contants;

import com.quadavio.platform.hgsdk.module.pay.bean.MinorAppOrder;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

/**
 * SDK全局的配置文件
 */
public class SDKConfig {

    /**
     * 当前配置实例
     */
    private static SDKConfig s_Instance = new SDKConfig();

    public static double productPrice = 0.00;
    public static int sStartTime = 0;
    public static int sEndTime = 0;
    public static String sMinorOrderId = ""; //未成年人app订单id
    public static String sOrderDataMinor = "";
    public static String sMinorType = ""; //未成年人支付方式
    public static String sHgOrderId = ""; //hg订单号
    public static String mPayType = "";
    public static boolean sFoldWechat = false; //微信是否被折叠
    public static List<MinorAppOrder> mMinorAppOrderList = new ArrayList<>();

    /**
     * 获取当前配置实例，单例模式
     *
     * @return 当前配置实例
     */
    public static synchronized SDKConfig getInstance() {
        // The instance is created at class load, so getInstance never returns null; the lock only
        // guards this read.
        return s_Instance;
    }

    /**
     * Starts as an empty array, so getPayment returns a non-null value unless a setter passes
     * null.
     */
    private JSONArray payment = new JSONArray(); //支付方式

    private String appCode;

    private JSONArray appPayment = new JSONArray(); //支付方式

    private String appAmount; //金额 单位元

    private String appName;

    public void setAppCode(String appCode) {
        this.appCode = appCode;
    }

    public String getAppCode() {
        return this.appCode;
    }

    public void setPayment(JSONArray payment) {
        this.payment = payment;
    }

    public JSONArray getPayment() {
        return payment;
    }

    public void setAppPayment(JSONArray appPayment) {
        this.appPayment = appPayment;
    }

    public JSONArray getAppPayment() {
        return appPayment;
    }

    public String getAppAmount() {
        return appAmount;
    }

    public void setAppAmount(String appAmount) {
        this.appAmount = appAmount;
    }

    public String getAppName() {
        return appName;
    }

    /**
     * Parses appAmount, which is in yuan; null or unparsable text yields 0.0. For example, "12.5"
     * gives 12.5 and "abc" gives 0.0.
     */
    public double getAppAmountDouble() {
        try {
            return Double.parseDouble(getAppAmount());
        } catch (Throwable e) {
            return 0.0;
        }
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }
}

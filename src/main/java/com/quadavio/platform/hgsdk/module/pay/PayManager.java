/*
 * Opens the payment UI by showing HGSDKPayFragment, or HGSDKBridgeFragment for an order check,
 * with the request values in its arguments. The caller's result callback is kept in one slot on a
 * lazily built singleton, which other code reads through getPayResultCallback. Each new pay or
 * check call replaces that callback, so only the latest request's callback is reachable.
 */
package com.quadavio.platform.hgsdk.module.pay;

import android.content.Context;
import android.os.Bundle;

import com.quadavio.platform.hgsdk.callback.HGSDKPayResultCallback;
import com.quadavio.platform.hgsdk.contants.SDKConfig;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKBridgeFragment;
import com.quadavio.platform.hgsdk.module.pay.fragment.HGSDKPayFragment;
import com.quadavio.platform.hgsdk.utils.Utils;

/**
 * @功能描述：支付
 */
public class PayManager {

    private HGSDKPayResultCallback payResultCallback;

    private PayManager() {

    }

    public static PayManager getInstance() {
        return PayManager.Holder.INSTANCE;
    }

    /**
     * This overload passes both productCode and paymentParams, resets both SDKConst.PaidApp flags
     * and stores the price in SDKConfig.productPrice. The two shorter overloads reset only one
     * flag each and leave productPrice unchanged.
     */
    public boolean pay(Context context, String productName, String productCode, double price, String paymentParams, String customOrderNo, HGSDKPayResultCallback callback) {
        SDKConst.PaidApp.clickPayApp = false;
        SDKConst.PaidApp.clickSlitAppOrder = false;
        SDKConfig.productPrice = price;
        HGSDKPayFragment fragment = new HGSDKPayFragment();
        // With a null context no fragment is shown, yet the callback is still stored; every
        // overload returns true regardless.
        if (context != null) {
            Bundle args = new Bundle();
            args.putString("productName", productName);
            args.putDouble("productPrice", price);
            args.putString("productCode", productCode);
            args.putString("paymentParams", paymentParams);
            args.putString("orderId", customOrderNo);
            fragment.setArguments(args);
            Utils.showAndroidPackageFragment(context, fragment, "pay_fragment");
        }
        this.payResultCallback = callback;
        return true;
    }

    /**
     * Omits paymentParams and resets only clickPayApp.
     */
    public boolean pay(Context context, String productName, String productCode, double price, String customOrderNo, HGSDKPayResultCallback callback) {
        SDKConst.PaidApp.clickPayApp = false;
        HGSDKPayFragment fragment = new HGSDKPayFragment();
        if (context != null) {
            Bundle args = new Bundle();
            args.putString("productName", productName);
            args.putDouble("productPrice", price);
            args.putString("productCode", productCode);
            args.putString("orderId", customOrderNo);
            fragment.setArguments(args);
            Utils.showAndroidPackageFragment(context, fragment, "pay_fragment");
        }
        this.payResultCallback = callback;
        return true;
    }

    /**
     * Omits productCode and resets only clickSlitAppOrder.
     */
    public boolean pay(Context context, String productName, double price, String paymentParams, String customOrderNo, HGSDKPayResultCallback callback) {
        SDKConst.PaidApp.clickSlitAppOrder = false;
        HGSDKPayFragment fragment = new HGSDKPayFragment();
        if (context != null) {
            Bundle args = new Bundle();
            args.putString("productName", productName);
            args.putDouble("productPrice", price);
            args.putString("paymentParams", paymentParams);
            args.putString("orderId", customOrderNo);
            fragment.setArguments(args);
            Utils.showAndroidPackageFragment(context, fragment, "pay_fragment");
        }
        this.payResultCallback = callback;
        return true;
    }

    public void check(Context context, String orderId, HGSDKPayResultCallback callback) {
        // The callback is stored before the bridge fragment is shown, with the order id and isBox
        // true as its arguments.
        this.payResultCallback = callback;
        HGSDKBridgeFragment fragment = new HGSDKBridgeFragment();
        if (context != null) {
            Bundle args = new Bundle();
            args.putString("orderId", orderId);
            args.putBoolean("isBox",true);
            fragment.setArguments(args);
            Utils.showAndroidPackageFragment(context, fragment, "pay_bridge_fragment");
        }
    }

    public HGSDKPayResultCallback getPayResultCallback() {
        return payResultCallback;
    }

    /**
     * Holder defers creating the instance until getInstance first touches it, and JVM class
     * initialisation makes that creation happen once across threads.
     */
    private static class Holder {
        private static final PayManager INSTANCE = new PayManager();
    }
}

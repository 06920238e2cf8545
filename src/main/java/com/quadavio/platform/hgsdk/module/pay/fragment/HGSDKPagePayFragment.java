/*
 * Shows an Alipay web checkout full screen inside a dialog fragment and reports the outcome. The
 * WebView loads the gateway URL followed by the query string from AlipayManager's current pay
 * data, so that data must exist before the view is created. A page load whose URL contains
 * "/pay/success" sends code 0 to AlipayManager's result handler. The back key, the cancel button,
 * or back with no web history sends 2. Each of these also dismisses the fragment. Orientation and
 * multi-window changes skip the handler: they call PayManager's callback with 1 directly, then
 * dismiss.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.base.BaseFragment;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.pay.AlipayManager;
import com.quadavio.platform.hgsdk.module.pay.PayManager;

public class HGSDKPagePayFragment extends BaseFragment implements View.OnClickListener, DialogInterface.OnKeyListener {
    /**
     * The query string is appended straight after this, so the trailing "?" must stay.
     */
    private static final String aliPayURL = "https://openapi.alipay.com/gateway.do?";
    private WebView webView;
    private TextView titleTextWebView;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View view = new HGSDKPagePayView(getActivity());
        Dialog dialog = getDialog();

        // getDialog() is null when the fragment is not shown as a dialog; the window setup is then
        // skipped and only the view is built.
        if (dialog != null) {

            dialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            // The display-cutout mode field exists only from API 28, hence the version check.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
            // Immersive full screen: hide status and navigation bars
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }

        webView = view.findViewById(R.id.hg_page_pay_view_web_view_page_pay);
        titleTextWebView = view.findViewById(R.id.hg_page_pay_view_text_view_title);
        view.findViewById(R.id.hg_page_pay_view_button_back).setOnClickListener(this);
        view.findViewById(R.id.hg_page_pay_view_button_cancel).setOnClickListener(this);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                // This matches on any page start whose URL contains the path, so each such load
                // sends 0 and dismisses.
                if (url.contains("/pay/success")) {
                    notifyPayResult(0);
                }
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // Titles containing "http" are skipped, so a page whose title shows a URL does not
                // replace the header text.
                if (!view.getTitle().contains("http")) {
                    titleTextWebView.setText(view.getTitle());
                }

            }
        });
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadsImagesAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(aliPayURL + AlipayManager.getInstance().getAliPayData().getQs());
        return view;
    }


    /**
     * Returns false so the key is not consumed and the dialog's default handling of back still
     * runs after the cancel result is sent.
     */
    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            notifyPayResult(2);
        }
        return false;

    }


    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.hg_page_pay_view_button_back) {
            // Back steps through the web history first and only cancels the payment once no
            // earlier page is left.
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                notifyPayResult(2);
            }
        } else if (id == R.id.hg_page_pay_view_button_cancel) {
            notifyPayResult(2);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        destroyWebView();
    }

    /**
     * Blanks, detaches and destroys the WebView, then nulls the field so a second call does
     * nothing.
     */
    private void destroyWebView() {
        if (webView != null) {
            webView.clearHistory();
            webView.clearCache(true);
            webView.loadUrl("about:blank");
            webView.freeMemory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;

        }

    }

    /**
     * The result code travels in Message.what and obj tags the channel as "alipay".
     * dismissAllowingStateLoss lets this close even after the activity has saved its state.
     */
    private void notifyPayResult(int resultCode) {
        Message mMessage = new Message();
        mMessage.what = resultCode;
        mMessage.obj = "alipay";
        AlipayManager.getInstance().getPayResultHandler().sendMessage(mMessage);
        dismissAllowingStateLoss();

    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        // For any m, (o ^ m) equals m only when o is 0. So this returns early only for an
        // undefined orientation, and any defined orientation goes on to report 1 and close.
        if ((newConfig.orientation ^ SDKConst.mOrientation) != SDKConst.mOrientation) {
            return;
        }
        if (PayManager.getInstance().getPayResultCallback() != null) {
            PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
        }
        dismissAllowingStateLoss();
    }


    @Override
    public void onMultiWindowModeChanged(boolean isInMultiWindowMode) {
        super.onMultiWindowModeChanged(isInMultiWindowMode);
        // Only entering multi-window mode reports 1 and closes; leaving it does nothing.
        if (isInMultiWindowMode) {
            if (PayManager.getInstance().getPayResultCallback() != null) {
                PayManager.getInstance().getPayResultCallback().onHGSDKPayResult(1);
            }
            dismissAllowingStateLoss();
        }
    }
}

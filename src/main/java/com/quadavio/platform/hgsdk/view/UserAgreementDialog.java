/*
 * Shows a web page in a full-screen dialog, framed by a title bar, a loading view and a
 * network-error view that UserAgreementLayoutView builds. The constructor stores the title and URL
 * and logs an exposure event. onCreate builds the layout and wires the back, close and refresh
 * buttons. show() creates a new WebView, adds it to the layout and loads the URL; onStop destroys
 * that WebView and clears the field. The WebViewClient drives visibility: onPageStarted shows the
 * loading view, the error callbacks set hasError, and onPageFinished reveals either the page or
 * the error view. show() pushes "agreement" onto EventPageTracker and dismiss() pops it.
 */
package com.quadavio.platform.hgsdk.view;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.statistic.EventLogManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;

import java.util.HashMap;

@SuppressLint("SetJavaScriptEnabled")
public class UserAgreementDialog extends Dialog {
    private String s_webUrl;
    private String s_title;
    private RelativeLayout rlContent;
    private WebView webView;
    private UserAgreementLayoutView userAgreementLayoutView;
    /**
     * Set by the request-based error callbacks and read in onPageFinished to choose between the
     * page and the error view. Show, refresh and back each clear it before starting a new load, so
     * an old failure does not carry over.
     */
    private boolean hasError = false;
    /**
     * Null until onCreate looks them up by the ids that UserAgreementLayoutView assigns.
     */
    private LinearLayout loadingView, netWorkView;

    public UserAgreementDialog(Context context) {
        // Leaves the title and URL null and logs no exposure event.
        super(context, HGResource.getStyle(context, "HGSDKCustomDialog"));
    }

    public UserAgreementDialog(
        Context context, String title, String url, String fromPage, int agreementType) {
        super(context, HGResource.getStyle(context, "HGSDKCustomDialog"));
        s_title = title;
        s_webUrl = url;
        // The exposure event carries the fixed page name plus the caller's values. For example,
        // fromPage "login" and agreementType 1 give {page=agreement, from_page=login,
        // agreement_type=1} under category "ui".
        HashMap<String, Object> agreementProp = new HashMap<>();
        agreementProp.put("page", "agreement");
        agreementProp.put("from_page", fromPage);
        agreementProp.put("agreement_type", agreementType);
        EventLogManager.getInstance()
                       .track("hg_ui_agreement_exposure", agreementProp,
                           "ui");
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // On the first show webView is still null here, because super.show() runs onCreate before
        // show() creates the WebView. The layout therefore skips it, and the WebView is attached
        // later through addWebView.
        userAgreementLayoutView =
            new UserAgreementLayoutView(this.getContext(), s_title, webView);
        setContentView(userAgreementLayoutView);
        setCanceledOnTouchOutside(false);
        // An empty BitmapDrawable draws nothing, so no dialog background shows around the
        // full-screen layout.
        getWindow().setBackgroundDrawable(new BitmapDrawable());
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
            WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
            WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // From API 28 the window may extend into the display cutout on the short edges, so the
        // layout also covers the area beside a notch.
        if (Build.VERSION.SDK_INT >= 28) {
            WindowManager.LayoutParams lp = getWindow().getAttributes();
            lp.layoutInDisplayCutoutMode =
                WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
            getWindow().setAttributes(lp);
        }

        // These casts must match the view types that UserAgreementLayoutView gives these ids:
        // RelativeLayout for back and close, Button for refresh.
        RelativeLayout btnCancel = (RelativeLayout) findViewById(
            R.id.hg_user_agreement_dialog_view_button_cancel);
        Button btnRefresh = (Button) findViewById(
            R.id.hg_user_agreement_dialog_view_button_refresh);
        RelativeLayout btnClose = (RelativeLayout) findViewById(
            R.id.hg_user_agreement_dialog_view_button_close);
        rlContent = userAgreementLayoutView.getContent();
        loadingView =
            (LinearLayout) this.findViewById(R.id.hg_user_agreement_layout_loading_view);
        netWorkView =
            (LinearLayout) this.findViewById(R.id.hg_user_agreement_layout_network_error);

        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Back walks the WebView history first and dismisses only when there is nothing
                // left to go back to. hasError is cleared because goBack starts another load, and
                // that load's onPageFinished decides the views afresh.
                if (webView != null && webView.canGoBack()) {
                    hasError = false;
                    webView.goBack();
                } else {
                    dismiss();
                }
            }
        });
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        btnRefresh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry resets the error flag and swaps the error view for the loading view before
                // reloading, so onPageFinished judges only the new attempt.
                hasError = false;
                if (loadingView != null) {
                    loadingView.setVisibility(View.VISIBLE);
                }
                if (netWorkView != null) {
                    netWorkView.setVisibility(View.INVISIBLE);
                }
                if (webView != null) {
                    webView.reload();
                }
            }
        });
        hasError = false;
    }

    @Override
    public void onStop() {
        // Loading about:blank before destroy stops the current page. Nulling the field makes the
        // null checks in the callbacks and buttons skip the destroyed WebView, and the next show()
        // builds a new one.
        if (webView != null) {
            webView.clearHistory();
            webView.loadUrl("about:blank");
            webView.removeAllViews();
            webView.freeMemory();
            webView.destroy();
            webView = null;
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The immersive flags can be cleared while the user reveals the system bars, so they are
        // reapplied whenever the dialog regains focus.
        if (hasFocus) {
            hideUi();
        }
    }

    @Override
    public void show() {
        // The window is shown non-focusable, the immersive flags are applied, and only then is
        // focus allowed back. This keeps the dialog from taking focus while the system bars are
        // visible.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        super.show();
        hideUi();
        // A new WebView is needed on every show because onStop destroyed the previous one.
        webView = new WebView(getContext());
        if (userAgreementLayoutView != null) {
            userAgreementLayoutView.addWebView(webView);
        }
        // Stays hidden behind the loading view until onPageFinished finds no error.
        webView.setVisibility(View.INVISIBLE);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setTextZoom(100);
        webView.getSettings().setLoadsImagesAutomatically(true);

        // 0xFFFFFF has an alpha byte of zero, so the WebView background is fully transparent
        // rather than white.
        webView.setBackgroundColor(0xFFFFFF);
        webView.setWebViewClient(webViewClient);
        webView.setLayoutParams(
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                RelativeLayout.LayoutParams.MATCH_PARENT));
        hasError = false;
        webView.loadUrl(s_webUrl);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
        
        // Paired with popPage in dismiss(). Each show must be matched by a dismiss to keep the
        // tracker's page stack balanced.
        EventPageTracker.pushPage("agreement");
    }

    @Override
    public void dismiss() {
        super.dismiss();
        EventPageTracker.popPage();
    }

    private WebViewClient webViewClient = new WebViewClient() {
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            // This legacy callback matches "/favicon.ico" anywhere in the lower-cased URL, main
            // frame included. It answers with a PNG response that has no data, so the icon is not
            // fetched from the network.
            if (url.toLowerCase().contains("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(
            WebView view, WebResourceRequest request) {
            // This request-based callback skips main-frame loads and matches only paths that end
            // in "/favicon.ico", case-sensitively.
            if (!request.isForMainFrame() && request.getUrl().getPath().endsWith("/favicon.ico")) {
                try {
                    return new WebResourceResponse("image/png", null, null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            return null;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            // Each load begins by showing the loading view and the content layer and hiding both
            // the error view and the WebView until onPageFinished decides.
            if (loadingView != null) {
                loadingView.setVisibility(View.VISIBLE);
            }
            if (rlContent != null) {
                rlContent.setVisibility(View.VISIBLE);
            }
            if (netWorkView != null) {
                netWorkView.setVisibility(View.INVISIBLE);
            }
            if (webView != null) {
                webView.setVisibility(View.INVISIBLE);
            }
        }

        @Override
        public void onReceivedError(
            WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // An error counts when it is for the main frame or for any non-favicon resource, but
            // only if its URL contains "quadavio". Failures on other hosts never show the error
            // screen. The flag stays set until refresh, back, onCreate or show() clears it.
            if (request.isForMainFrame() ||
                !request.getUrl().getPath().endsWith("/favicon.ico")) {
                String url = request.getUrl().toString();
                if (url.contains("quadavio")) {
                    hasError = true;
                }
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
            // Only delegates to the base class; hasError is set solely by the request-based error
            // callbacks.
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        @Override
        public void onReceivedHttpError(
            WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            super.onReceivedHttpError(view, request, errorResponse);
            // Same filter as onReceivedError. For example, a 404 for a stylesheet at path
            // /css/a.css on a host containing "quadavio" is not main-frame, and its path does not
            // end in "/favicon.ico". Its URL contains "quadavio", so the error view replaces the
            // page when loading finishes.
            if (request.isForMainFrame() ||
                !request.getUrl().getPath().endsWith("/favicon.ico")) {
                String url = request.getUrl().toString();
                if (url.contains("quadavio")) {
                    hasError = true;
                }
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // The loading view is hidden in both outcomes. With an error the WebView stays hidden
            // under the error view; otherwise the WebView is revealed and the content layer is
            // hidden.
            if (loadingView != null) {
                loadingView.setVisibility(View.INVISIBLE);
            }
            if (hasError) {
                if (netWorkView != null) {
                    netWorkView.setVisibility(View.VISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.INVISIBLE);
                }
            } else {
                if (netWorkView != null) {
                    netWorkView.setVisibility(View.INVISIBLE);
                }
                if (webView != null) {
                    webView.setVisibility(View.VISIBLE);
                }
                if (rlContent != null) {
                    rlContent.setVisibility(View.INVISIBLE);
                }
            }
        }
    };

    /**
     * Hides the status and navigation bars and lays content out beneath them. With IMMERSIVE
     * rather than IMMERSIVE_STICKY, a swipe can bring the bars back and clear these flags.
     */
    private void hideUi() {
        View v = getWindow().getDecorView();
        v.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE |
            View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
            View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
    }
}

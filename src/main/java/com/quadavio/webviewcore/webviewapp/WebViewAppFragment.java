/*
 * Shows a web page from a supplied WebViewEngine in a full-screen dialog, first over a loading
 * animation and then on its own, and reports how the dialog ends. Setup runs through onCreate,
 * onCreateDialog, onCreateView and onViewCreated. The page's WebView is attached either at once,
 * with no loading style, or after loadingFinishWithBusiness slides the loading layers away. When
 * the host listener is registered, a WebInputRecorder sees every touch, motion and key event the
 * dialog dispatches and reports user actions to the engine. Error or timeout dismissals record an
 * exit detail first, and onDestroy turns that detail into a listener callback and a tracking
 * event.
 */
package com.quadavio.webviewcore.webviewapp;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.bean.ExitCode;
import com.quadavio.webviewcore.bean.WebViewAppExitDetail;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.engine.BaseDialogFragment;
import com.quadavio.webviewcore.engine.UserActionMonitor;
import com.quadavio.webviewcore.engine.WebInputRecorder;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.Android15Utils;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.Arrays;
import java.util.HashMap;

/**
 * Dialog fragment that owns the loading overlay, the WebView attachment and the file chooser round
 * trip for one page session; the engine itself must be handed in through setWebView.
 */
public class WebViewAppFragment extends BaseDialogFragment {
    private static final String TAG = "WebViewAppFragment";
    /**
     * Request code for the file chooser activity; onActivityResult only handles results that carry
     * this code.
     */
    private final int FILE_CHOOSE_REQUEST_CODE = 1001;
    private RelativeLayout bgLayout;
    private RelativeLayout animationBgLayout;
    private RelativeLayout animationLayout;
    private WebViewEngine mWebView;
    /**
     * Callback waiting for a file chooser result; it is set only after the chooser activity has
     * launched and is cleared once a result is delivered.
     */
    private ValueCallback<Uri[]> fileChooseCallback;
    /**
     * URL reported with every tracking event; a value set by refresh before onCreate takes
     * priority over the "url" argument.
     */
    private String targetUrl = "";
    /**
     * Starts as a manual close; the two dismissWith methods overwrite it before dismissing, and
     * onDestroy picks the listener callback from its exitCode.
     */
    private WebViewAppExitDetail exitDetail = new WebViewAppExitDetail(ExitCode.MANUAL, 0, null);
    /**
     * Stays true until the loading exit animation finishes, or is cleared at once for the NONE
     * loading style; onDestroy uses it to decide whether to log a loading end and to tell onClose
     * that the dialog closed mid-load.
     */
    private boolean isLoading = true;
    /**
     * Set in onResume and never cleared in this class, so isShown tells whether onResume has run
     * at least once.
     */
    private boolean isResumed = false;
    private long loadingStartTime;
    private int loadingStyle;
    private WebViewAppEventListener eventListener;
    /**
     * Kept so that cancelAnimation can stop a running exit animation.
     */
    private AnimatorSet loadingExitAnimator;
    /**
     * Kept so that cancelAnimation can remove a posted exit animation that has not started yet.
     */
    private Handler animHandler;
    /**
     * Only created when UserActionMonitor has a listener registered; otherwise every recording
     * call below is skipped.
     */
    private WebInputRecorder inputRecorder;

    public void setEventListener(WebViewAppEventListener eventListener) {
        this.eventListener = eventListener;
    }

    /**
     * Needs to be called before the fragment is created.
     */
    public void setWebView(WebViewEngine webView) {
        // onCreate reads this to connect the IME listener, and the view callbacks attach its
        // WebView, so setting it later leaves those steps without an engine.
        mWebView = webView;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A non-null state means the fragment is being recreated; returning here skips the style,
        // the recorder, the argument reads and the start event.
        if (savedInstanceState != null) {
            // 如果是重建，隐藏webviewApp界面
            ULog.e("rebuild fragment, dismiss");
            dismissAllowingStateLoss();
            if (eventListener != null) {
                eventListener.onClose(false);
            }
            return;
        }
        if (eventListener != null) {
            eventListener.onOpen();
        }
        // The style must be set here, before onCreateDialog builds the dialog with getTheme().
        setStyle(STYLE_NORMAL, R.style.HGWebViewTheme);

        // Two-way wiring: any input the recorder captures is forwarded to the engine as a user
        // action, and IME activity reported by the engine is passed back into the recorder.
        if (UserActionMonitor.isListenerRegister()) {
            inputRecorder = new WebInputRecorder(getActivity());
            inputRecorder.setListener((type, source, detail) -> {
                if(this.mWebView != null) {
                    this.mWebView.notifyUserAction();
                }
            });
            if(this.mWebView != null) {
                this.mWebView.setImeActivityListener(() -> {
                    if(inputRecorder != null) {
                        inputRecorder.onImeActivity();
                    }
                });
            }
        }

        // An empty targetUrl means refresh was not called first, so the "url" argument is used.
        if (TextUtils.isEmpty(targetUrl)) {
            targetUrl = getArguments().getString("url");
        }
        // Falls back to the globally configured loading style when the arguments carry none.
        loadingStyle = getArguments().getInt("loading_style", WebViewConfig.getWebViewAppConfig().loadingStyle);
        loadingStartTime = getArguments().getLong("loadingStartTime");
        trackEvent("app_wv_start", new HashMap<>());
    }

    /**
     * Only replaces the URL used for tracking, and the URL onCreate would otherwise read; it does
     * not reload the page.
     */
    public void refresh(String url) {
        this.targetUrl = url;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Anonymous Dialog subclass that hands each touch, generic motion and key event to the
        // recorder and then dispatches it normally, so recording never consumes input.
        Dialog dialog = new Dialog(getActivity(), getTheme()) {
            @Override
            public boolean dispatchTouchEvent(MotionEvent ev) {
                if(inputRecorder != null) {
                    inputRecorder.recordTouch(ev);
                }
                return super.dispatchTouchEvent(ev);
            }

            @Override
            public boolean dispatchGenericMotionEvent(MotionEvent event) {
                if(inputRecorder != null) {
                    inputRecorder.recordGenericMotion(event);
                }
                return super.dispatchGenericMotionEvent(event);
            }

            @Override
            public boolean dispatchKeyEvent(KeyEvent event) {
                if(inputRecorder != null) {
                    inputRecorder.recordKey(event);
                }
                return super.dispatchKeyEvent(event);
            }
        };

        Window window = dialog.getWindow();
        // Below Android P the window starts not focusable; the show listener clears that flag and
        // reposts the window setup to the decor view, so immersive settings are applied again once
        // the window can take focus.
        if (window != null && shouldApplyLegacyDialogImmersiveWorkaround()) {
            window.setFlags(
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                    WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
            );
        }
        dialog.setOnShowListener(dialogInterface -> {
            Window shownWindow = dialog.getWindow();
            if (shownWindow == null || !shouldApplyLegacyDialogImmersiveWorkaround()) {
                return;
            }
            shownWindow.clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            View decorView = shownWindow.getDecorView();
            if (decorView != null) {
                decorView.post(() -> setupWebViewAppWindow(shownWindow));
            }
        });
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout creates the containers with the ids that onViewCreated looks up; with the
        // NONE style only the page container exists.
        WebViewAppLayout rootView = new WebViewAppLayout(getActivity(), loadingStyle);
        ULog.d("onCreateView");
        Dialog dialog = getDialog();
        if (dialog != null) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Applied here on every API level; on older levels the show listener applies it a
                // second time.
                setupWebViewAppWindow(window);
            }
        }
        return rootView;
    }

    /**
     * Turns off dimming, enables hardware acceleration, applies the enter/exit animation style,
     * the cutout mode and hidden system UI to the dialog window.
     */
    private void setupWebViewAppWindow(Window window) {
        if (window == null) {
            return;
        }
        Activity activity = getActivity();
        window.setDimAmount(0f);
        window.setFlags(
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED,
                WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED
        );
        if (activity != null) {
            // Looks up the animation style by name in the host package at runtime; getIdentifier
            // returns 0 when no such resource exists.
            int animationId = getResources().getIdentifier("HGWebViewDialogAnimation", "style", activity.getPackageName());
            window.setWindowAnimations(animationId);
        }
        Android15Utils.setImmersiveDisplayCutoutMode(window);
        DisplayUtils.hideUi(window, false, false);
    }

    private boolean shouldApplyLegacyDialogImmersiveWorkaround() {
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.P;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bgLayout = view.findViewById(R.id.webview_app_layout);
        animationBgLayout = view.findViewById(R.id.webview_app_animation_bg);
        animationLayout = view.findViewById(R.id.webview_app_animation_content);

        // 无加载动画时直接展示网页
        if (loadingStyle == Constants.WebViewAppLoadingType.NONE) {
            isLoading = false;
            // The parent check stops the same WebView from being added twice, which a ViewGroup
            // rejects.
            if (mWebView != null && mWebView.getWebView().getParent() == null) {
                bgLayout.addView(mWebView.getWebView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            }
            // With no loading phase, the page counts as finished as soon as the view exists, so
            // recording and the finish notifications happen here.
            startInputRecorder();
            if(mWebView != null) {
                mWebView.notifyPageFinished();
            }
            if(eventListener != null) {
                eventListener.onPageLoadFinished();
            }
        }
    }

    /**
     * Ends the loading phase: on the main thread it slides both loading layers down by their own
     * heights in 230 ms, then hides them, logs the loading time, attaches the WebView and notifies
     * the listener.
     */
    public void loadingFinishWithBusiness() {
        ULog.d("finish loading with business");
        animHandler = new Handler(Looper.getMainLooper());
        animHandler.post(new Runnable() {
            @Override
            public void run() {
                // If the views do not exist yet, nothing runs and isLoading stays true.
                if (animationLayout == null || animationBgLayout == null) {
                    return;
                }
                animationLayout.clearAnimation();
                animationBgLayout.clearAnimation();
                loadingExitAnimator = new AnimatorSet();
                ObjectAnimator contentAnimator = ObjectAnimator.ofFloat(animationLayout,
                        View.TRANSLATION_Y, 0f, animationLayout.getHeight());
                ObjectAnimator bgAnimator = ObjectAnimator.ofFloat(animationBgLayout,
                        View.TRANSLATION_Y, 0, animationBgLayout.getHeight());
                loadingExitAnimator.playTogether(contentAnimator, bgAnimator);
                loadingExitAnimator.setDuration(230L);
                loadingExitAnimator.start();
                ULog.d("anim start");
                loadingExitAnimator.addListener(new AnimatorListenerAdapter() {
                    // Animator.cancel also triggers onAnimationEnd, so this flag keeps a cancelled
                    // exit from hiding layers or attaching the WebView.
                    private boolean isCanceled = false;

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        ULog.d("anim end");
                        if(isCanceled) {
                            return;
                        }
                        animationLayout.setVisibility(View.GONE);
                        animationBgLayout.setVisibility(View.GONE);
                        isLoading = false;
                        HashMap<String, Object> data = new HashMap<>();
                        // Example: a start time 1800 ms before this point logs dur as 1800.
                        data.put("dur", System.currentTimeMillis() - loadingStartTime);
                        trackEvent("wv_loading_end", data);
                        if (mWebView.getWebView() != null) {
                            if (mWebView.getWebView().getParent() == null) {
                                bgLayout.addView(mWebView.getWebView(), new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            }
                        }
                        startInputRecorder();
                        if(eventListener != null) {
                            eventListener.onPageLoadFinished();
                        }
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        ULog.d("anim cancel");
                        isCanceled = true;
                    }
                });
            }
        });
    }

    /**
     * Removes a posted but unstarted exit animation, clears view animations and cancels a running
     * exit, which marks it cancelled for its end callback.
     */
    private void cancelAnimation() {
        if(animHandler != null) {
            animHandler.removeCallbacksAndMessages(null);
        }
        if(animationLayout != null) {
            animationLayout.clearAnimation();
        }
        if(animationBgLayout != null) {
            animationBgLayout.clearAnimation();
        }
        if (loadingExitAnimator != null) {
            loadingExitAnimator.cancel();
        }
    }

    /**
     * Recording starts only after the WebView is on screen; the decor view passed in is null when
     * the dialog or its window is missing.
     */
    private void startInputRecorder() {
        if(!UserActionMonitor.isListenerRegister()) {
            return;
        }
        if(inputRecorder == null) {
            return;
        }
        Dialog dialog = getDialog();
        Window window = dialog != null ? dialog.getWindow() : null;
        View decorView = window != null ? window.getDecorView() : null;
        inputRecorder.start(decorView);
    }

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
    }

    public boolean isShown() {
        return isResumed;
    }

    /**
     * Order matters: recording and the IME hook are detached first, then the animation is
     * cancelled so its end callback cannot run during teardown, and only after that are the exit
     * callback and events sent.
     */
    @Override
    public void onDestroy() {
        ULog.d("onDestroy");
        if(inputRecorder != null) {
            inputRecorder.stop();
            inputRecorder = null;
        }
        if(mWebView != null) {
            mWebView.setImeActivityListener(null);
        }
        cancelAnimation();
        // A dialog closed before loading ended still logs the loading duration, measured up to
        // destruction.
        if(isLoading) {
            HashMap<String, Object> data = new HashMap<>();
            data.put("dur", System.currentTimeMillis() - loadingStartTime);
            trackEvent("wv_loading_end", data);
        }

        if (eventListener != null) {
            // 回调网页关闭事件
            switch (exitDetail.exitCode) {
                case MANUAL:
                    eventListener.onClose(isLoading);
                    break;
                case ERROR:
                case TIMEOUT:
                    eventListener.onPageLoadError(exitDetail);
                    break;
                case WEBVIEW_INIT_ERROR:
                    eventListener.onOpenFailed(exitDetail);
                    break;
            }
        }

        HashMap<String, Object> data = new HashMap<>();
        // The ordinal depends on the declaration order of ExitCode, so reordering that enum
        // changes the logged code.
        data.put("code", exitDetail.exitCode.ordinal());
        trackEvent("app_wv_exit", data);
        super.onDestroy();
    }

    /**
     * The callback is stored only if the chooser launched; if launching throws, the WebView gets
     * null at once so its file request does not stay pending.
     */
    public void showFileChooser(ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSE_REQUEST_CODE);
            this.fileChooseCallback = filePathCallback;
        } catch(Exception e) {
            ULog.e("start file chooser exception: " + ThrowableExt.stackTraceToString(e));
            filePathCallback.onReceiveValue(null);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSE_REQUEST_CODE) {
            // A single pick comes back as the data string and multiple picks as ClipData; for
            // example, three files with no data string give an array of three URIs. A cancelled or
            // empty result stays null.
            Uri[] result = null;
            if (resultCode == Activity.RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        result = new Uri[]{Uri.parse(dataString)};
                    } else if(data.getClipData() != null) {
                        result = new Uri[data.getClipData().getItemCount()];
                        for(int i = 0; i < result.length; i++) {
                            result[i] = data.getClipData().getItemAt(i).getUri();
                        }
                    }
                }
            }
            if (fileChooseCallback != null) {
                ULog.d("file select callback: " + Arrays.toString(result));
                fileChooseCallback.onReceiveValue(result);
            }
            // Cleared on every result with this request code, so a later result cannot reach an
            // old callback.
            fileChooseCallback = null;
        }
    }

    /**
     * The exit detail is filled in before dismissing so that onDestroy reports ERROR; for example,
     * errorCode 404 gives the detail "load error: 404".
     */
    public void dismissWithUrlLoadError(int errorCode) {
        exitDetail.exitCode = ExitCode.ERROR;
        exitDetail.errorCode = errorCode;
        exitDetail.errorDetail = "load error: " + errorCode;
        cancelAnimation();
        dismissAllowingStateLoss();
    }

    /**
     * Same as the error path but recorded as TIMEOUT with WebViewClient.ERROR_TIMEOUT, so
     * onDestroy sends onPageLoadError.
     */
    public void dismissWithUrlLoadTimeout() {
        exitDetail.exitCode = ExitCode.TIMEOUT;
        exitDetail.errorCode = WebViewClient.ERROR_TIMEOUT;
        exitDetail.errorDetail = "load timeout";
        cancelAnimation();
        dismissAllowingStateLoss();
    }

    /**
     * Events are dropped when no engine is set, and each one carries the current targetUrl.
     */
    private void trackEvent(String eventName, HashMap<String, Object> data) {
        if (mWebView != null) {
            mWebView.track(eventName, targetUrl, data);
        }
    }

    @Override
    public void onDialogPageResume() {
        super.onDialogPageResume();
        if(mWebView != null) {
            ULog.d(TAG, "onDialogPageResume:notify js: pageFocus");
            // Tells the page's JS API that the dialog page regained focus; the paired pause
            // handler below sends pageBlur.
            mWebView.evaluateJSSafely("window.WVSDK.API['pageFocus']()", null);
        }
    }

    @Override
    public void onDialogPagePause() {
        super.onDialogPagePause();
        if(mWebView != null) {
            ULog.d(TAG, "onDialogPagePause:notify js: pageBlur");
            mWebView.evaluateJSSafely("window.WVSDK.API['pageBlur']()", null);
        }
    }
}

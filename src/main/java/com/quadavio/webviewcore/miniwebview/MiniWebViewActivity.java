/*
 * Hosts a full-screen web page inside a WebViewEngine and wraps it in a native title bar plus
 * loading, no-network and error overlays whose colours follow a light, dark or system theme.
 * onCreate reads the launch extras, builds the engine and calls initView. initView binds the
 * layout, rebuilds the title bar through updateTitleBar, starts a load after checkLoadEnvironment
 * when asked, and applies safe-area margins and theme colours through initThemeView. Engine
 * callbacks (onPageStarted, onPageFinished, onPageError, onPageTimeout) choose which overlay is
 * visible and re-enable the refresh control. Gamepad connections change titleBarMode, and gamepad
 * buttons become presses and clicks on the title bar views. A package-scoped broadcast lets both
 * the static close() and the JS close method finish every open instance, and a configuration
 * change replaces the whole content view and runs initView again.
 */
package com.quadavio.webviewcore.miniwebview;

import android.app.UiModeManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.InsetDrawable;
import android.hardware.input.InputManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebHistoryItem;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

import com.quadavio.webviewcore.Constants;
import com.quadavio.webviewcore.R;
import com.quadavio.webviewcore.WebViewSdk;
import com.quadavio.webviewcore.bean.MiniWebViewLoadFailedDetail;
import com.quadavio.webviewcore.bean.SafeArea;
import com.quadavio.webviewcore.bean.WebViewConfig;
import com.quadavio.webviewcore.bean.WebViewInitError;
import com.quadavio.webviewcore.engine.BaseActivity;
import com.quadavio.webviewcore.engine.UserActionMonitor;
import com.quadavio.webviewcore.engine.WebInputRecorder;
import com.quadavio.webviewcore.engine.WebViewEngine;
import com.quadavio.webviewcore.engine.WebViewEngineEventListener;
import com.quadavio.webviewcore.jsbridge.JsMethodParam;
import com.quadavio.webviewcore.locale.LanguageType;
import com.quadavio.webviewcore.locale.LocaleManager;
import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.utils.DisplayUtils;
import com.quadavio.webviewcore.utils.GamepadUtils;
import com.quadavio.webviewcore.utils.NetWorkUtils;
import com.quadavio.webviewcore.utils.PackageUtils;
import com.quadavio.webviewcore.utils.ResourceUtils;
import com.quadavio.webviewcore.utils.ThrowableExt;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * MiniWebView 主Activity
 * 主要处理MiniWebView的UI控制，包括标题栏，loading页，错误页，方向跟随处理等
 */
public class MiniWebViewActivity extends BaseActivity implements WebViewEngineEventListener, InputManager.InputDeviceListener {
    /**
     * Log tag; only closeMiniWebView passes it explicitly, and the other log calls use the
     * single-argument ULog form.
     */
    private final String TAG = "MiniWebViewActivity";
    /**
     * 文件选择请求码
     */
    private final int FILE_CHOOSE_REQUEST_CODE = 1001;
    /**
     * 是否显示标题栏
     */
    private boolean isVisibleTitleBar = true;
    /**
     * 是否显示状态栏
     */
    private boolean isVisibleStatusBar = false;
    /**
     * 是否首次加载
     */
    private boolean isFirst = true;
    /**
     * MiniWebView 生命周期回调监听器
     */
    private static MiniWebViewEventListener eventListener;
    /**
     * MiniWebView 实例
     */
    private WebViewEngine mWebView;
    /**
     * 加载显示容器
     */
    private FrameLayout mWebViewContainer;
    /**
     * MiniWebView页面顶部标题
     */
    private TextView tvTitle;
    /**
     * 当前标题
     */
    private String currTitle = "";
    /**
     * 目标URL
     */
    private String mTargetUrl;
    /**
     * 刷新按钮
     */
    private View rlRefresh;
    /**
     * 关闭视图
     */
    private View rlClose;
    /**
     * 后退视图
     */
    private View rlBack;
    /**
     * 视图方向
     */
    private int mScreenOrientation;
    /**
     * 视图主题
     */
    private int mThemeMode;
    /**
     * 标题栏模式（默认、ps、xbox）
     */
    private TitleBarMode titleBarMode = TitleBarMode.NORMAL;
    /**
     * 是否由文件选择器启动
     */
    private boolean isFromFileChooser = false;
    /**
     * 进出场动画类型
     */
    private int mEnterAnimation;
    /**
     * 网络异常页
     */
    private RelativeLayout rlNetError;
    /**
     * 无网络异常页
     */
    private RelativeLayout rlNetNoConnect;
    /**
     * 除404报错外的其他异常页
     */
    private RelativeLayout rlNetOtherError;
    /**
     * 加载页
     */
    private RelativeLayout rlLoading;
    /**
     * Web content area; initThemeView sets its top margin to 0 when the title bar is hidden so the
     * page reaches the top edge.
     */
    private RelativeLayout rlWebViewContent;
    /**
     * Default background area, recoloured together with the other views by showDarkView and
     * showLightView.
     */
    private RelativeLayout rlWebViewDefault;
    /**
     * Bound to the same text view that showNetOtherErrorView fills with the formatted error code.
     */
    private TextView tvTips;
    /**
     * 标题栏容器
     */
    private RelativeLayout rlTitleBar;
    /**
     * Icon views inside the current title bar. Each updateTitleBar call inflates a new title bar
     * layout and reassigns them, so references from an earlier layout must not be kept.
     */
    private ImageView imClose;
    private ImageView imBack;
    private ImageView imRefresh;
    /**
     * Retry button on the no-network page; its click repeats checkLoadEnvironment and reload,
     * separately from the title bar refresh control.
     */
    private Button btnRefresh;
    /**
     * Text labels of the gamepad title bar. They are only assigned when a PS or XBOX layout is
     * inflated, so code that touches them must first check that titleBarMode is not NORMAL.
     */
    private TextView tvBtnClose;
    /**
     * Divider under the title bar; it is hidden together with the title bar and recoloured per
     * theme.
     */
    private View titleBarDivider;
    /**
     * Background bar of the title bar, recoloured by updateTitleBarThemeMode and hidden by
     * hideTitleBar.
     */
    private RelativeLayout rlNgBar;
    private TextView tvBtnBack;
    private TextView tvBtnRefresh;
    /**
     * Original margins in left, top, right, bottom order, captured by recordSafeAreaViewMargin
     * before any safe-area offset is applied. resetSafeAreaViewMargin writes them back, so an
     * offset from an earlier orientation does not survive when the new safe area has none.
     */
    private int[] rlCloseOriginMargin;
    private int[] rlBackOriginMargin;
    private int[] rlTitleBarOriginMargin;
    /**
     * Loading indicator; its background switches between the light and dark loading icons, and
     * onDestroy clears its animation.
     */
    private MiniLoadingView loadingView;
    /**
     * Created only when UserActionMonitor reports a registered listener and stays null otherwise;
     * every dispatch method null-checks it.
     */
    private WebInputRecorder inputRecorder;
    /** 是否需要鸿蒙兼容：PS5 手柄按键需按扫描码判断 */
    private boolean needHarmonySupport = false;

    /**
     * 标题栏模式
     */
    enum TitleBarMode {
        /**
         * Chooses which title bar layout and icon set is used: NORMAL inflates the plain layout,
         * while PS and XBOX inflate the gamepad layout with brand-specific icons.
         */
        NORMAL,
        PS,
        XBOX
    }

    /** 手柄按键事件 */
    enum GamePadAction {
        /**
         * Logical gamepad commands; checkGamePadKeyEvent maps each one to a physical button, and
         * each one drives the title bar view with the same role.
         */
        CLOSE,
        REFRESH,
        BACK
    }

    /**
     * 注册MiniWebView代理监听器，供业务方监听MiniWebView的生命周期回调
     * @param listener 需要注册的监听器
     */
    public static void setEventListener(MiniWebViewEventListener listener) {
        // Static, so one listener is shared by all instances and outlives them. A later call
        // replaces the previous listener, and null disables callbacks because every use
        // null-checks it.
        eventListener = listener;
    }

    /**
     * 向MiniWebView发出关闭通知
     */
    public static void close() {
        // The broadcast is restricted to this application's package. Every MiniWebViewActivity
        // that has registered closeReceiver finishes when it arrives, so this closes all open
        // instances rather than a single one.
        Intent intent = new Intent();
        intent.setPackage(WebViewSdk
                .getApplication()
                .getPackageName());
        intent.setAction("com.quadavio.webviewcore.CLOSE_MINI");
        WebViewSdk.getApplication().sendBroadcast(intent);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registered first, so back gestures on API level 36 and above reach handleBackPressed
        // from the start of the activity.
        registerAndroid16BackCallback();
        Intent intent = getIntent();
        // Each extra falls back to the shared mini WebView config. Without an intent the fields
        // keep their declared defaults and mTargetUrl stays null, so no page is loaded.
        if (intent != null) {
            mScreenOrientation = intent.getIntExtra("orientation", WebViewConfig.getMiniWebViewConfig().orientation);
            mThemeMode = intent.getIntExtra("theme_mode", WebViewConfig.getMiniWebViewConfig().themeMode);
            mEnterAnimation = intent.getIntExtra("animation", WebViewConfig.getMiniWebViewConfig().enterAnimation);
            isVisibleTitleBar = intent.getBooleanExtra("title_bar", WebViewConfig.getMiniWebViewConfig().isTitleBarVisible);
            mTargetUrl = intent.getStringExtra("url");
        }
        //状态栏根据配置及方向决定是否显示
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT
                && isVisibleTitleBar) {
            // The status bar is shown only in portrait with a title bar; landscape or a hidden
            // title bar keeps it hidden, and onConfigurationChanged applies the same rule.
            isVisibleStatusBar = true;
        }

        // Must run before any key event is handled, because checkGamePadKeyEvent reads
        // needHarmonySupport to choose between scan codes and key codes.
        confirmNeedHarmonySupport();

        // 监听外设连接变化
        InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        // A null handler delivers device callbacks on the calling thread's looper, here the main
        // thread, so they can touch views directly; onDestroy removes the listener.
        inputManager.registerInputDeviceListener(this, null);
        // Sets the mode before initView, because updateTitleBar inflates the layout that matches
        // titleBarMode.
        updateTitleBarMode(GamepadUtils.findLatestGamepad(this));

        // 初始化 WebViewEngine
        mWebView = new WebViewEngine(this, true, true);
        mWebView.putExtraData("type", "mini");
        mWebView.setEventListener(this);
        // 初始化监听器
        if (UserActionMonitor.isListenerRegister()) {
            // Any recorded touch, motion or key action is forwarded to the engine as user
            // activity; the type, source and detail arguments are not used here.
            inputRecorder = new WebInputRecorder(this);
            inputRecorder.setListener((type, source, detail) -> {
                if (mWebView != null) {
                    mWebView.notifyUserAction();
                }
            });
            // IME activity reported by the engine is passed back to the recorder, so keyboard
            // input inside the page also counts.
            mWebView.setImeActivityListener(() -> {
                if (inputRecorder != null) inputRecorder.onImeActivity();
            });
        }

        // 注册jssdk方法
        mWebView.registerJsMethod("openExternalBrowser", this::jumpSystemBrowser);
        mWebView.registerJsMethod("close", this::closeMiniWebView);
        if (!MiniWebView.currJsMethodMap.isEmpty()) {
            mWebView.registerJsMethods(MiniWebView.currJsMethodMap);
        }
        // Hardware acceleration is requested at window level before the content view is set, and
        // setContentView must come before initView, whose findViewById calls resolve against this
        // layout.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
        setContentView(R.layout.mini_webview_layout);
        initView(true);
        // 注册关闭视图广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On API 33 and above the receiver is registered as not exported, so only broadcasts
            // from inside the app reach it; on older versions only the package set in close()
            // narrows delivery.
            registerReceiver(closeReceiver, new IntentFilter("com.quadavio.webviewcore.CLOSE_MINI"), Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(closeReceiver, new IntentFilter("com.quadavio.webviewcore.CLOSE_MINI"));
        }

        if (UserActionMonitor.isListenerRegister() && inputRecorder != null) {
            // Recording starts on the decor view once the content view exists; onDestroy stops it.
            inputRecorder.start(getWindow().getDecorView());
        }
    }

    /** 确认是否需要鸿蒙兼容：鸿蒙4.0 或由 Droi 安装 */
    private void confirmNeedHarmonySupport() {
        // needHarmonySupport becomes true when either check passes, and both results are logged.
        boolean isHarmonyOs400 = PackageUtils.isHarmonyOs400();
        boolean isInstalledByDroi = PackageUtils.isInstalledByDroi(this);
        ULog.d("confirmNeedHarmonySupport: isHarmony400: " + isHarmonyOs400 + ", isInstalledByDroi: " + isInstalledByDroi);
        needHarmonySupport = isHarmonyOs400 || isInstalledByDroi;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Each touch is recorded before normal dispatch, so it is seen even when a child view
        // consumes it.
        if (inputRecorder != null) {
            inputRecorder.recordTouch(ev);
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public boolean dispatchGenericMotionEvent(MotionEvent ev) {
        // Joystick and other generic motion events are recorded the same way before dispatch.
        if (inputRecorder != null) {
            inputRecorder.recordGenericMotion(ev);
        }
        return super.dispatchGenericMotionEvent(ev);
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        if (inputRecorder != null) {
            // Keys are recorded before gamepad handling, so gamepad keys that are consumed below
            // still count as user activity.
            inputRecorder.recordKey(event);
        }
        InputDevice device = event.getDevice();
        if (GamepadUtils.isGamepad(device)) {
            // 使用手柄返回，其他快捷操作按钮处理
            GamepadUtils.Brand gamepadBrand = GamepadUtils.getGamepadBrand(device);
            // Returning true consumes every key from this brand, so none of them reach the page or
            // the default back handling.
            if (gamepadBrand == GamepadUtils.Brand.NINTENDO) {
                // 任天堂手柄的按键在此直接拦截
                return true;
            }
            // Press state is set on key down and the click fires on key up, like a touch press.
            // The checks run in CLOSE, REFRESH, BACK order and the first match wins.
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                if (checkGamePadKeyEvent(GamePadAction.CLOSE, event, gamepadBrand)) {
                    rlClose.setPressed(true);
                    return true;
                } else if (checkGamePadKeyEvent(GamePadAction.REFRESH, event, gamepadBrand)) {
                    // A disabled refresh control is not marked pressed, so the matching key up
                    // will not click it; the key is still consumed.
                    if (rlRefresh.isEnabled()) {
                        rlRefresh.setPressed(true);
                    }
                    return true;
                } else if (checkGamePadKeyEvent(GamePadAction.BACK, event, gamepadBrand)) {
                    rlBack.setPressed(true);
                    return true;
                }
            } else if (event.getAction() == KeyEvent.ACTION_UP) {
                if (checkGamePadKeyEvent(GamePadAction.CLOSE, event, gamepadBrand)) {
                    rlClose.setPressed(false);
                    rlClose.performClick();
                    return true;
                } else if (checkGamePadKeyEvent(GamePadAction.REFRESH, event, gamepadBrand)) {
                    // Because the click needs the pressed state, a refresh press that started
                    // while the control was disabled does nothing, even if loading finished before
                    // the key was released.
                    if (rlRefresh.isPressed()) {
                        rlRefresh.setPressed(false);
                        rlRefresh.performClick();
                    }
                    return true;
                } else if (checkGamePadKeyEvent(GamePadAction.BACK, event, gamepadBrand)) {
                    rlBack.setPressed(false);
                    rlBack.performClick();
                    return true;
                }
            }
        }

        // Non-gamepad keys, unmatched gamepad buttons and any other key action go through normal
        // dispatch, which includes the WebView.
        return super.dispatchKeyEvent(event);
    }

    /**
     * Returns whether the event is the button bound to action. With needHarmonySupport set and a
     * Brand.PS5 pad the raw scan code is compared; otherwise the Android key code is used, where
     * BUTTON_B closes, BUTTON_Y refreshes and BUTTON_L1 goes back. Any other brand, including
     * null, takes the key code path.
     */
    private boolean checkGamePadKeyEvent(GamePadAction action, KeyEvent event, GamepadUtils.Brand gamepadBrand) {
        switch (action) {
            case CLOSE:
                if (needHarmonySupport && gamepadBrand == GamepadUtils.Brand.PS5) {
                    return event.getScanCode() == 0x132;
                } else {
                    return event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_B;
                }
            case REFRESH:
                if (needHarmonySupport && gamepadBrand == GamepadUtils.Brand.PS5) {
                    return event.getScanCode() == 0x133;
                } else {
                    return event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_Y;
                }
            case BACK:
                if (needHarmonySupport && gamepadBrand == GamepadUtils.Brand.PS5) {
                    return event.getScanCode() == 0x134;
                } else {
                    return event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L1;
                }
        }
        return false;
    }

    @Override
    public void onInputDeviceAdded(int deviceId) {
        // Only gamepads trigger a rebuild, and the newly added device decides the title bar mode
        // even if another gamepad was already connected.
        InputDevice device = InputDevice.getDevice(deviceId);
        if (GamepadUtils.isGamepad(device)) {
            updateTitleBarMode(device);
            // updateTitleBar inflates new title bar views, so initThemeView must follow to apply
            // margins, safe area and colours to them.
            updateTitleBar();
            initThemeView();
        }
    }

    @Override
    public void onInputDeviceRemoved(int deviceId) {
        // The removed device can no longer be queried, so the mode comes from whichever gamepad
        // GamepadUtils still finds; with none left, landscape falls back to NORMAL.
        InputDevice device = GamepadUtils.findLatestGamepad(this);
        if (device != null) {
            updateTitleBarMode(device);
        } else {
            updateTitleBarMode(null);
        }
        updateTitleBar();
        initThemeView();
    }

    /**
     * Device changes are ignored; only additions and removals update the title bar.
     */
    @Override
    public void onInputDeviceChanged(int deviceId) {

    }

    private void updateTitleBarMode(InputDevice device) {
        // Portrait always uses the plain title bar, whatever gamepads are connected.
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            titleBarMode = TitleBarMode.NORMAL;
        } else {
            if (device != null) {
                GamepadUtils.Brand gamepadBrand = GamepadUtils.getGamepadBrand(device);
                // A null brand leaves titleBarMode unchanged. For example, in landscape a
                // Brand.PS4 pad gives PS, Brand.NINTENDO gives NORMAL, and XBOX or any unlisted
                // brand gives XBOX.
                if (gamepadBrand != null) {
                    switch (gamepadBrand) {
                        case NINTENDO:
                            titleBarMode = TitleBarMode.NORMAL;
                            break;
                        case PS4:
                        case PS5:
                        case PS:
                            titleBarMode = TitleBarMode.PS;
                            break;
                        case XBOX:
                            titleBarMode = TitleBarMode.XBOX;
                            break;
                        default:
                            titleBarMode = TitleBarMode.XBOX;
                            break;
                    }
                }
            } else {
                titleBarMode = TitleBarMode.NORMAL;
            }
        }
        ULog.d("updateTitleBarMode new titlebar mode: " + titleBarMode);
    }

    /**
     * 初始化视图
     * @param isReload 是否需要加载页面，否则仅重新显示WebView
     */
    private void initView(boolean isReload) {
        int color;
        // Detaches the WebView from the container of the previous layout. After setContentView in
        // onConfigurationChanged the WebView still has that old parent, and adding a view that
        // already has a parent fails.
        if (mWebViewContainer != null) {
            mWebViewContainer.removeAllViews();
        }

        // All views are looked up again because the caller may have replaced the content view.
        mWebViewContainer = findViewById(R.id.webview_container);
        rlNetNoConnect = findViewById(R.id.mini_web_net_no_connect_ll);
        rlLoading = findViewById(R.id.web_loading);
        rlNetError = findViewById(R.id.mini_web_net_error_ll);
        rlNetOtherError = findViewById(R.id.mini_web_net_other_error_ll);
        tvTips = findViewById(R.id.mini_web_net_other_error_text);
        rlWebViewContent = findViewById(R.id.web_view_content);
        rlWebViewDefault = findViewById(R.id.web_default);
        btnRefresh = findViewById(R.id.mini_web_refresh);
        titleBarDivider = findViewById(R.id.title_bar_divider);
        loadingView = findViewById(R.id.mini_web_loading);
        // Needs mWebViewContainer to be bound already, since updateTitleBar reads its visibility
        // to decide whether refresh is enabled.
        updateTitleBar();
        // The WebView fills the container; if the engine has no WebView, nothing is attached.
        WebView webView = mWebView.getWebView();
        if (webView != null) {
            FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            mWebViewContainer.addView(webView, params);
        }

        // 需要加载时检查环境后加载目标页面，否则直接显示已有的 WebView
        if (isReload) {
            // With an empty target URL, or when checkLoadEnvironment fails, nothing loads and no
            // loading overlay is shown here.
            if (!TextUtils.isEmpty(mTargetUrl) && checkLoadEnvironment()) {
                showLoading();
                // reload loads mTargetUrl only before the first onPageStarted. After that, for
                // example on a later rotation, it reloads the current page instead.
                reload();
            }
        } else {
            // Without a reload the existing page is shown as it is, so a page waiting for a file
            // chooser result is kept.
            mWebViewContainer.setVisibility(View.VISIBLE);
        }

        color = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_button_text_color"));
        btnRefresh.setTextColor(color);
        btnRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_refresh_button_bg"));
        // The no-network retry button calls reload directly, without the tracking and disabling
        // done by the title bar refresh control.
        btnRefresh.setOnClickListener(v -> {
            if (checkLoadEnvironment()) {
                reload();
            }
        });
        // Margins are recorded before initThemeView changes them, so the stored values are the
        // layout's originals.
        recordSafeAreaViewMargin();
        initThemeView();
    }

    private void initThemeView() {
        // 初始化样式
        resetSafeAreaViewMargin();
        SafeArea safeArea = DisplayUtils.getSafeArea(this, isVisibleStatusBar, false);
        // A null safe area leaves the original margins and skips the system UI update done in
        // layoutSafeArea.
        if (safeArea != null) {
            layoutSafeArea(safeArea);
        }
        if (!isVisibleTitleBar) {
            hideTitleBar();
            RelativeLayout.LayoutParams rlWebViewContentLp = (RelativeLayout.LayoutParams) rlWebViewContent.getLayoutParams();
            rlWebViewContentLp.topMargin = 0;
            rlWebViewContent.setLayoutParams(rlWebViewContentLp);
        }
        // 主题：0 跟随系统，1 深色，2 浅色
        int themeMode = mThemeMode;
        // Only MODE_NIGHT_YES resolves to dark; MODE_NIGHT_NO, MODE_NIGHT_AUTO and any other value
        // resolve to light.
        if (themeMode == Constants.ThemeMode.AUTO) {
            UiModeManager uiModeManager = (UiModeManager) getSystemService(Context.UI_MODE_SERVICE);
            int nightMode = uiModeManager.getNightMode();
            if (nightMode == UiModeManager.MODE_NIGHT_YES) {
                themeMode = Constants.ThemeMode.DARK;
            } else {
                themeMode = Constants.ThemeMode.LIGHT;
            }
        }
        // A themeMode that is neither DARK nor LIGHT after resolution leaves all colours
        // untouched.
        switch (themeMode) {
            case Constants.ThemeMode.DARK:
                showDarkView();
                break;
            case Constants.ThemeMode.LIGHT:
                showLightView();
                break;
        }
    }

    private void updateTitleBar() {
        // 设置标题栏
        rlTitleBar = findViewById(R.id.title_bar);
        rlTitleBar.removeAllViews();
        View rootView;
        // PS and XBOX share one gamepad layout whose text labels are localised here;
        // updateTitleBarButtonThemeMode sets their icons later.
        if (titleBarMode == TitleBarMode.PS || titleBarMode == TitleBarMode.XBOX) {
            rootView = getLayoutInflater().inflate(R.layout.mini_webview_gamepad_titlebar, rlTitleBar, false);
            tvBtnClose = rootView.findViewById(R.id.tv_gamepad_close);
            tvBtnClose.setText(LocaleManager.getString(this, R.string.mini_web_btn_close));
            tvBtnBack = rootView.findViewById(R.id.tv_gamepad_back);
            tvBtnBack.setText(LocaleManager.getString(this, R.string.mini_web_btn_back));
            tvBtnRefresh = rootView.findViewById(R.id.tv_gamepad_refresh);
            tvBtnRefresh.setText(LocaleManager.getString(this, R.string.mini_web_btn_refresh));
            rlTitleBar.addView(rootView);
        } else {
            rootView = getLayoutInflater().inflate(R.layout.mini_webview_nomal_titlebar, rlTitleBar, false);
            rlTitleBar.addView(rootView);
        }
        // Both layouts must provide these ids, because they are used without null checks.
        rlClose = rootView.findViewById(R.id.rl_close);
        rlBack = rootView.findViewById(R.id.rl_back);
        rlRefresh = rootView.findViewById(R.id.rl_refresh);
        imClose = rootView.findViewById(R.id.bt_close);
        imBack = rootView.findViewById(R.id.bt_back);
        imRefresh = rootView.findViewById(R.id.refresh);
        tvTitle = rootView.findViewById(R.id.title);
        // Restores the last page title, since a freshly inflated title view starts without it.
        if (!TextUtils.isEmpty(currTitle)) {
            tvTitle.setText(currTitle);
        }
        rlNgBar = rootView.findViewById(R.id.web_view_ng_bar);

        // 页面显示时才允许刷新按钮可用
        rlRefresh.setEnabled(mWebViewContainer.getVisibility() == View.VISIBLE);

        // Close reports the entry URL and the current URL, then finishes.
        rlClose.setOnClickListener(v -> {
            // 上报关闭按钮点击
            HashMap<String, Object> map = new HashMap<>();
            map.put("entry_url", mWebView.getOriginUrl());
            map.put("cur_url", mWebView.getCurrUrl());
            mWebView.track("mini_wv_nav_close", mWebView.getCurrUrl(), map);
            finish();
        });

        // The map stores the URL from before going back, but the track call's second argument is
        // read after goBack and so names the destination page. A null history item means there is
        // nothing to go back to, and the activity finishes.
        rlBack.setOnClickListener(v -> {
            // 上报返回按钮点击
            HashMap<String, Object> map = new HashMap<>();
            map.put("entry_url", mWebView.getOriginUrl());
            map.put("cur_url", mWebView.getCurrUrl());
            WebHistoryItem backItem = mWebView.goBack();
            if (backItem != null) {
                map.put("target_url", backItem.getUrl());
                // 更新已有标题
                if (tvTitle != null && !TextUtils.isEmpty(backItem.getTitle())) {
                    currTitle = backItem.getTitle();
                    tvTitle.setText(backItem.getTitle());
                }
            } else {
                finish();
            }
            mWebView.track("mini_wv_nav_back", mWebView.getCurrUrl(), map);
        });

        // The control is disabled only when a reload actually starts. onPageFinished, onPageError
        // and onPageTimeout enable it again, and checkLoadEnvironment enables it when offline.
        rlRefresh.setOnClickListener(v -> {
            // 上报刷新按钮点击
            HashMap<String, Object> map = new HashMap<>();
            map.put("entry_url", mWebView.getOriginUrl());
            map.put("cur_url", mWebView.getCurrUrl());
            mWebView.track("mini_wv_nav_refresh", mWebView.getCurrUrl(), map);
            if (checkLoadEnvironment()) {
                // 刷新时禁用刷新按钮，防止连续点击
                rlRefresh.setEnabled(false);
                reload();
            }
        });
    }

    private void recordSafeAreaViewMargin() {
        // Must run after updateTitleBar has bound rlClose, rlBack and rlTitleBar and before any
        // safe-area change; the casts assume RelativeLayout parents.
        RelativeLayout.LayoutParams rlCloseLp = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        rlCloseOriginMargin = new int[]
                {rlCloseLp.leftMargin, rlCloseLp.topMargin, rlCloseLp.rightMargin, rlCloseLp.bottomMargin};
        RelativeLayout.LayoutParams rlBackLp = (RelativeLayout.LayoutParams) rlBack.getLayoutParams();
        rlBackOriginMargin = new int[]
                {rlBackLp.leftMargin, rlBackLp.topMargin, rlBackLp.rightMargin, rlBackLp.bottomMargin};
        RelativeLayout.LayoutParams rlTitleBarLp = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        rlTitleBarOriginMargin = new int[]
                {rlTitleBarLp.leftMargin, rlTitleBarLp.topMargin, rlTitleBarLp.rightMargin, rlTitleBarLp.bottomMargin};
    }

    private void resetSafeAreaViewMargin() {
        // Writes the recorded originals back; recordSafeAreaViewMargin must have run first, or the
        // arrays are null.
        RelativeLayout.LayoutParams rlCloseLp = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
        rlCloseLp.setMargins(rlCloseOriginMargin[0], rlCloseOriginMargin[1], rlCloseOriginMargin[2], rlCloseOriginMargin[3]);
        rlClose.setLayoutParams(rlCloseLp);

        RelativeLayout.LayoutParams rlBackLp = (RelativeLayout.LayoutParams) rlBack.getLayoutParams();
        rlBackLp.setMargins(rlBackOriginMargin[0], rlBackOriginMargin[1], rlBackOriginMargin[2], rlBackOriginMargin[3]);
        rlBack.setLayoutParams(rlBackLp);

        RelativeLayout.LayoutParams rlTitleBarLp = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
        rlTitleBarLp.setMargins(rlTitleBarOriginMargin[0], rlTitleBarOriginMargin[1], rlTitleBarOriginMargin[2], rlTitleBarOriginMargin[3]);
        rlTitleBar.setLayoutParams(rlTitleBarLp);
    }

    /**
     * 隐藏标题栏
     */
    private void hideTitleBar() {
        // The title bar row stays, but only its buttons remain visible. They get the light icon
        // variant and the mini_web_icon_tr_bg background. Because updateTitleBarThemeMode does
        // nothing without a visible title bar, these light icons are kept in either theme.
        rlNgBar.setVisibility(View.GONE);
        tvTitle.setVisibility(View.GONE);
        titleBarDivider.setVisibility(View.GONE);
        updateTitleBarButtonThemeMode(false);
        Drawable bgDrawable = ResourceUtils.getInstance().getDrawable(this, "mini_web_icon_tr_bg");
        // In NORMAL mode the background is inset by 5 dp on every side, while gamepad modes use it
        // without inset. newDrawable gives each button its own drawable instance instead of one
        // object shared by three views.
        Drawable insetDr = new InsetDrawable(bgDrawable, DisplayUtils.dp2px(this, 5));
        if (titleBarMode == TitleBarMode.NORMAL) {
            rlClose.setBackground(insetDr.getConstantState().newDrawable());
            rlRefresh.setBackground(insetDr.getConstantState().newDrawable());
            rlBack.setBackground(insetDr.getConstantState().newDrawable());
        } else {
            rlClose.setBackground(bgDrawable.getConstantState().newDrawable());
            rlRefresh.setBackground(bgDrawable.getConstantState().newDrawable());
            rlBack.setBackground(bgDrawable.getConstantState().newDrawable());
        }
    }

    private void layoutSafeArea(SafeArea safeArea) {
        // 按状态栏可见性重新设置系统UI
        DisplayUtils.hideUi(getWindow(), isVisibleStatusBar, false);
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // In landscape both insets must be positive. For example, left 80 and right 80 give
            // rlBack a left margin of 80 and rlClose a right margin of 80, while left 80 and right
            // 0 change neither. The values replace the original margins rather than adding to
            // them.
            if (safeArea.left > 0 && safeArea.right > 0) {
                RelativeLayout.LayoutParams rlCloseLp = (RelativeLayout.LayoutParams) rlClose.getLayoutParams();
                rlCloseLp.rightMargin = safeArea.right;
                rlClose.setLayoutParams(rlCloseLp);

                RelativeLayout.LayoutParams rlBackLp = (RelativeLayout.LayoutParams) rlBack.getLayoutParams();
                rlBackLp.leftMargin = safeArea.left;
                rlBack.setLayoutParams(rlBackLp);
            }
        } else if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            // In portrait the whole title bar moves down by the top inset, even when that inset is
            // 0.
            RelativeLayout.LayoutParams rlTitleBarLp = (RelativeLayout.LayoutParams) rlTitleBar.getLayoutParams();
            rlTitleBarLp.topMargin = safeArea.top;
            rlTitleBar.setLayoutParams(rlTitleBarLp);
        }
    }

    /**
     * Runs only the base class handling, skipping the content rebuild done by this class's
     * override.
     */
    protected void superOnConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Replacing the content view discards the old title bar and overlays; initView then moves
        // the WebView into the new container.
        super.onConfigurationChanged(newConfig);
        ULog.d("onConfigurationChanged orientation: " + newConfig.orientation);
        setContentView(R.layout.mini_webview_layout);
        // 方向变化，重新判断状态栏是否可见
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            // Landscape never shows the status bar; any other orientation shows it only when the
            // title bar is visible, as in onCreate.
            isVisibleStatusBar = false;
        } else {
            if (isVisibleTitleBar) {
                isVisibleStatusBar = true;
            } else {
                isVisibleStatusBar = false;
            }
        }
        updateTitleBarMode(GamepadUtils.findLatestGamepad(this));
        // While isFromFileChooser is set the page is not reloaded, so a configuration change
        // during or just after file selection keeps the page that is waiting for the chosen files.
        initView(!isFromFileChooser);
    }

    /**
     * 接收关闭广播并关闭页面
     */
    private final BroadcastReceiver closeReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only the close action finishes the activity; any other intent is ignored.
            if ("com.quadavio.webviewcore.CLOSE_MINI".equals(intent.getAction())) {
                finish();
            }
        }
    };


    @Override
    public void onBackPressed() {
        // Both this path and the dispatcher callback end in handleBackPressed.
        handleBackPressed();
    }

    /**
     * Android 16 及以上通过 OnBackInvokedDispatcher 处理返回事件。
     */
    private OnBackInvokedCallback backInvokedCallback;
    /**
     * Android 16 版本号
     */
    private static final int ANDROID_16_API_LEVEL = 36;

    private void handleBackPressed() {
        // Same steps as the title bar back button but without tracking: go back in page history
        // when possible and take the title from the history item, otherwise finish.
        if (mWebView != null) {
            WebHistoryItem backItem = mWebView.goBack();
            if (backItem == null) {
                finish();
            } else {
                // 更新已有标题
                if (tvTitle != null && !TextUtils.isEmpty(backItem.getTitle())) {
                    currTitle = backItem.getTitle();
                    tvTitle.setText(backItem.getTitle());
                }
            }
        } else {
            finish();
        }
    }

    private void registerAndroid16BackCallback() {
        // Registered at most once, because the null check on backInvokedCallback blocks a second
        // registration; onDestroy unregisters it.
        if (Build.VERSION.SDK_INT >= ANDROID_16_API_LEVEL && backInvokedCallback == null) {
            backInvokedCallback = this::handleBackPressed;
            getOnBackInvokedDispatcher().registerOnBackInvokedCallback(OnBackInvokedDispatcher.PRIORITY_DEFAULT, backInvokedCallback);
        }
    }

    private void unregisterAndroid16BackCallback() {
        if (Build.VERSION.SDK_INT >= ANDROID_16_API_LEVEL && backInvokedCallback != null) {
            getOnBackInvokedDispatcher().unregisterOnBackInvokedCallback(backInvokedCallback);
            backInvokedCallback = null;
        }
    }

    /**
     * 检查加载条件是否具备
     */
    private boolean checkLoadEnvironment() {
        boolean canReload;
        // Offline: the no-network page is shown and refresh is enabled so the user can retry.
        if (!NetWorkUtils.isNetConnection(this)) {
            // 无网络连接时显示无网络视图
            showNetNoConnectView();
            rlRefresh.setEnabled(true);
            canReload = false;
        } else {
            canReload = true;
            int orientation = getResources().getConfiguration().orientation;
            // Online but in the wrong orientation, loading is skipped silently and no overlay
            // changes. For example, a LANDSCAPE config on a device currently in portrait returns
            // false, and the load happens on the later rotation, when onConfigurationChanged calls
            // initView(true) again. Any other configured orientation always allows loading.
            if (mScreenOrientation == Constants.ScreenOrientation.LANDSCAPE) {
               if (orientation == Configuration.ORIENTATION_PORTRAIT) {
                   // 配置为横屏时，竖屏状态下不加载
                   canReload = false;
               }
            } else if (mScreenOrientation == Constants.ScreenOrientation.PORTRAIT) {
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    // 配置为竖屏时，横屏状态下不加载
                    canReload = false;
                }
            }
        }
        return canReload;
    }

    /**
     * 重新加载页面
     * <p>
     * 首次加载目标URL，之后刷新当前页面
     */
    private void reload() {
        // isFirst stays true until onPageStarted; before then an empty mTargetUrl loads nothing
        // and shows no loading page.
        if (isFirst) {
            if (!TextUtils.isEmpty(mTargetUrl)) {
                showLoading();
                mWebView.loadUrl(mTargetUrl);
            }
        } else {
            showLoading();
            mWebView.reload();
        }
    }

    /**
     * 显示错误页
     */
    private void showNetErrorView() {
        // Each overlay method hides the page and every other overlay so that exactly one is
        // visible, and it reloads its text from LocaleManager so the current language is used.
        if (mWebViewContainer != null) {
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setVisibility(View.GONE);
        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setVisibility(View.GONE);
        }
        // 404错误页
        if (rlNetError != null) {
            // Used only for HTTP 404, which onPageError chooses.
            rlNetError.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mini_web_net_error_text)).setText(LocaleManager.getString(this, R.string.mini_web_net_error));
        }
    }

    /**
     * 显示无网络连接页面
     */
    private void showNetNoConnectView() {
        if (mWebViewContainer != null) {
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
        if (rlNetNoConnect != null) {
            // The retry button text on this page is localised here as well.
            rlNetNoConnect.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mini_web_net_no_connect_text)).setText(LocaleManager.getString(this, R.string.mini_web_net_no_connect));
            ((TextView) findViewById(R.id.mini_web_refresh)).setText(LocaleManager.getString(this, R.string.mini_web_refresh));
        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setVisibility(View.GONE);
        }
        if (rlNetError != null) {
            rlNetError.setVisibility(View.GONE);
        }
    }



    /**
     * 其他网络异常（除404、无网错误外）
     * @param errorCode 错误码
     */
    private void showNetOtherErrorView(int errorCode) {
        if (mWebViewContainer != null) {
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) {
            rlLoading.setVisibility(View.GONE);
        }
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setVisibility(View.GONE);
        }
        if (rlNetOtherError != null) {
            // The localised string is used as a format pattern for the int code. For example, a
            // timeout passes WebViewClient.ERROR_TIMEOUT, which is -8, and -8 appears in the
            // message.
            rlNetOtherError.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.mini_web_net_other_error_text)).setText(
                    String.format(LocaleManager.getString(this, R.string.mini_web_other_net_error), errorCode));
        }
        if (rlNetError != null) {
            rlNetError.setVisibility(View.GONE);
        }
    }


    /**
     * 显示加载页面
     */
    private void showLoading() {
        // The page container stays hidden while loading; onPageFinished shows it again.
        if (mWebViewContainer != null) {
            mWebViewContainer.setVisibility(View.GONE);
        }
        if (rlLoading != null) {
            rlLoading.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.tv_web_loading)).setText(LocaleManager.getString(this, R.string.mini_web_loading));
        }
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setVisibility(View.GONE);
        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setVisibility(View.GONE);
        }
        if (rlNetError != null) {
            rlNetError.setVisibility(View.GONE);
        }
    }



    private void showDarkView() {
        int dialogBgColor, descTextColor;
        int icon;

        // Dark backgrounds come from mini_web_primary_color_dark; the description text colour is
        // the same resource in both themes.
        dialogBgColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_primary_color_dark"));
        descTextColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_desc_text_color"));
        if (mWebViewContainer != null) {
            mWebViewContainer.setBackgroundColor(dialogBgColor);
        }
        // Title bar colours and icons are handled separately because they also depend on
        // titleBarMode.
        updateTitleBarThemeMode(true);
        if (rlLoading != null) {
            rlLoading.setBackgroundColor(dialogBgColor);
            ((TextView) findViewById(R.id.tv_web_loading)).setTextColor(descTextColor);
            if (loadingView != null) {
                icon = ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_loading_dark");
                loadingView.setBackgroundResource(icon);
            }
        }
        if (rlNetNoConnect != null) {
            rlNetNoConnect.setBackgroundColor(dialogBgColor);
            findViewById(R.id.mini_web_net_no_connect).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_no_connect_dark"));
            ((TextView) findViewById(R.id.mini_web_net_no_connect_text)).setTextColor(descTextColor);

        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setBackgroundColor(dialogBgColor);
            findViewById(R.id.mini_web_net_other_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_other_net_error_dark"));
            ((TextView) findViewById(R.id.mini_web_net_other_error_text)).setTextColor(descTextColor);
        }
        if (rlNetError != null) {
            rlNetError.setBackgroundColor(dialogBgColor);
            findViewById(R.id.mini_web_net_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_error_dark"));
            ((TextView) findViewById(R.id.mini_web_net_error_text)).setTextColor(descTextColor);
        }
        if (rlWebViewContent != null) {
            rlWebViewContent.setBackgroundColor(dialogBgColor);
        }
        if (rlWebViewDefault != null) {
            rlWebViewDefault.setBackgroundColor(dialogBgColor);
        }
    }

    /**
     * Mirrors showDarkView with the light resources; both methods must update the same set of
     * views.
     */
    private void showLightView() {
        int dialogBgColor, descTextColor;
        int icon;

        // 背景色
        dialogBgColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_primary_color"));
        // 描述文字颜色
        descTextColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_desc_text_color"));
        if (mWebViewContainer != null) {
            mWebViewContainer.setBackgroundColor(dialogBgColor);
        }
        updateTitleBarThemeMode(false);
        if (rlLoading != null) {
            // 设置Loading视图主题色
            rlLoading.setBackgroundColor(dialogBgColor);
            ((TextView) findViewById(R.id.tv_web_loading)).setTextColor(descTextColor);
            if (loadingView != null) {
                // 设置loading为浅色
                icon = ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_loading");
                loadingView.setBackgroundResource(icon);
            }
        }

        if (rlNetNoConnect != null) {
            rlNetNoConnect.setBackgroundColor(dialogBgColor);
            findViewById(R.id.mini_web_net_no_connect).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_no_connect"));
            ((TextView) findViewById(R.id.mini_web_net_no_connect_text)).setTextColor(descTextColor);
        }
        if (rlNetOtherError != null) {
            rlNetOtherError.setBackgroundColor(dialogBgColor);
            findViewById(R.id.mini_web_net_other_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_other_net_error"));
            ((TextView) findViewById(R.id.mini_web_net_other_error_text)).setTextColor(descTextColor);
        }
        if (rlNetError != null) {
            rlNetError.setBackgroundColor(dialogBgColor);
            findViewById(R.id.mini_web_net_error).setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_net_error"));
            ((TextView) findViewById(R.id.mini_web_net_error_text)).setTextColor(descTextColor);
        }
        if (rlWebViewContent != null) {
            rlWebViewContent.setBackgroundColor(dialogBgColor);
        }
        if (rlWebViewDefault != null) {
            rlWebViewDefault.setBackgroundColor(dialogBgColor);
        }
    }

    private void updateTitleBarThemeMode(boolean isDarkMode) {
        // 标题栏主题色
        int titleBarColor;
        // Title bar colours apply only when the title bar is visible; a hidden title bar keeps
        // what hideTitleBar set.
        if (isDarkMode) {
            titleBarColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_title_bar_color_dark"));
        } else {
            titleBarColor = getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_title_bar_color"));
        }
        if (isVisibleTitleBar) {
            rlNgBar.setBackgroundColor(titleBarColor);
            updateTitleBarButtonThemeMode(isDarkMode);
            if (isDarkMode) {
                // 设置标题字体颜色
                tvTitle.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_text_color_dark")));
                titleBarDivider.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_title_bar_divider_bg_dark"));
                // The gamepad labels exist only in the PS and XBOX layout, so they are recoloured
                // only in those modes.
                if (titleBarMode != TitleBarMode.NORMAL) {
                    tvBtnClose.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color_dark")));
                    tvBtnBack.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color_dark")));
                    tvBtnRefresh.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color_dark")));
                }
            } else {
                // 设置标题字体颜色
                tvTitle.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_text_color")));
                titleBarDivider.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_title_bar_divider_bg"));
                if (titleBarMode != TitleBarMode.NORMAL) {
                    tvBtnClose.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color")));
                    tvBtnBack.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color")));
                    tvBtnRefresh.setTextColor(getResources().getColor(ResourceUtils.getInstance().getColorId(this, "mini_web_gamepad_button_text_color")));
                }
            }
        }
    }

    private void updateTitleBarButtonThemeMode(boolean isDarkMode) {
        // Only NORMAL mode has dark and light icon variants; PS and XBOX icons are the same in
        // both themes.
        if (titleBarMode == TitleBarMode.NORMAL) {
            if (isDarkMode) {
                imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_back_dark"));
                imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_close_dark"));
                imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_refresh_dark"));
            } else {
                imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_back"));
                imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_close"));
                imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_refresh"));
            }
        } else if (titleBarMode == TitleBarMode.PS) {
            imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_ps_back"));
            imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_ps_close"));
            imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_ps_refresh"));
        } else if (titleBarMode == TitleBarMode.XBOX){
            imBack.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_xbox_back"));
            imClose.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_xbox_close"));
            imRefresh.setBackgroundResource(ResourceUtils.getInstance().getDrawableId(this, "mini_web_icon_xbox_refresh"));
        }
    }

    @Override
    protected void onPause() {
        // These overrides add only logging to the base class behaviour.
        super.onPause();
        ULog.d("onPause");
    }

    @Override
    protected void onResume() {
        super.onResume();
        ULog.d("onResume");
    }

    @Override
    public boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg) {
        // 新窗口请求直接在当前 WebView 中打开
        WebView.WebViewTransport transport = (WebView.WebViewTransport) resultMsg.obj;
        // A new window gets a throwaway WebView. Its first navigation is loaded into the main
        // engine instead, and the throwaway view is destroyed through a post, so the destroy runs
        // after shouldOverrideUrlLoading has returned.
        if(transport != null){
            // 让URL加载到当前WebView
            WebView popup = new WebView(view.getContext());
            popup.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView v, String url) {
                    mWebView.loadUrl(url);
                    view.post(v::destroy);
                    return true;
                }
            });
            transport.setWebView(popup);
            // 发送到消息队列等待响应
            resultMsg.sendToTarget();
        }
        // true is returned even when no transport was provided.
        return true;
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        // 设置页面标题
        if (tvTitle != null) {
            // Empty titles are ignored so the previous title stays; currTitle lets rebuilt title
            // bars show it again.
            if (!TextUtils.isEmpty(title)) {
                currTitle = title;
                tvTitle.setText(title);
            }
        }
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url, Boolean isRedirect) {
        // Returning false keeps every navigation inside the WebView.
        return false;
    }

    /**
     * Pending file chooser callback; it must receive exactly one value, and onActivityResult
     * clears it afterwards.
     */
    private ValueCallback<Uri[]> fileChooseCallback;

    @Override
    public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback, WebChromeClient.FileChooserParams fileChooserParams) {
        try {
            // The callback is stored only after the chooser activity starts. If starting fails,
            // the catch answers the callback with null at once and isFromFileChooser stays false.
            // Returning true tells the WebView that this activity will answer the callback.
            startActivityForResult(fileChooserParams.createIntent(), FILE_CHOOSE_REQUEST_CODE);
            fileChooseCallback = filePathCallback;
            isFromFileChooser = true;
        } catch (Exception e) {
            ULog.e( "start file chooser exception: " + ThrowableExt.stackTraceToString(e));
            filePathCallback.onReceiveValue(null);
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == FILE_CHOOSE_REQUEST_CODE) {
            // The flag stays set for 300 ms after the result arrives, so a configuration change
            // delivered right after the chooser closes still re-lays out without reloading the
            // page.
            Uri[] results = null;
            // 延时重置文件选择标记
            (new Handler()).postDelayed(() -> {
                ULog.d("reset orientation");
                isFromFileChooser = false;
            }, 300);
            // A cancelled or empty result passes null. A single selection arrives as the data URI,
            // and multiple selections arrive as clip data; for example, three picked files give an
            // array of three URIs.
            if (resultCode == RESULT_OK) {
                if (data != null) {
                    String dataString = data.getDataString();
                    if (dataString != null) {
                        results = new Uri[]{Uri.parse(dataString)};
                        ULog.d( "file select " + results[0]);
                    } else if (data.getClipData() != null) {
                        int clipLength = data.getClipData().getItemCount();
                        results = new Uri[clipLength];
                        for (int i = 0; i < clipLength; i++) {
                            results[i] = data.getClipData().getItemAt(i).getUri();
                            ULog.d( "file select " + results[i]);
                        }
                    }
                }
            }
            // 无论结果如何都回调一次，结果可为 null
            if (fileChooseCallback != null) {
                fileChooseCallback.onReceiveValue(results);
            }
            // Cleared after use so a later result with this request code does not call it again.
            fileChooseCallback = null;
        }
    }

    @Override
    public void onPageStarted(WebView webView, String url, Bitmap favicon) {
        // 注册安全区
        SafeArea safeArea = DisplayUtils.getSafeArea(this, isVisibleStatusBar, false);
        // The safe area is converted to dp units before the engine receives it.
        if (safeArea != null) {
            safeArea.toDpUnit(this);
            mWebView.registerSafeArea(safeArea);
        }
        // 注冊Web與Native之間的語言映射
        String locale = LanguageType.transLanStr2WebLan(LocaleManager.getInstance().getCurLanguage());
        // The app's current language is mapped to the web language code and sent on every page
        // start. After this point reload refreshes the current page instead of loading mTargetUrl.
        mWebView.changeWebViewLanguage(locale);
        // 标记已非首次加载
        isFirst = false;
    }

    @Override
    public void onPageError(WebView webView, int errorCode, String description) {
        // Only 404 gets the dedicated error page; any other code, including the negative
        // WebViewClient error codes, goes to the generic page that shows the number. Refresh is
        // enabled again for a retry, and the listener receives the code.
        rlLoading.setVisibility(View.GONE);
        if (errorCode == 404) {
            showNetErrorView();
        } else {
            showNetOtherErrorView(errorCode);
        }
        rlRefresh.setEnabled(true);
        if (eventListener != null) {
            eventListener.onLoadFailed(new MiniWebViewLoadFailedDetail(errorCode, null));
        }
    }

    /**
     * 内核初始化错误回调
     */
    @Override
    public void onInitWebViewError(WebViewInitError error, String errorDesc) {
        // An engine initialisation failure is reported to the listener and ends the activity; no
        // error page is shown.
        if (eventListener != null) {
            eventListener.onOpenFailed(errorDesc);
        }
        finish();
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The container is made visible before the check below, so the loading overlay is hidden
        // for every finished page.
        mWebViewContainer.setVisibility(View.VISIBLE);
        rlRefresh.setEnabled(true);

        if (mWebViewContainer.getVisibility() == View.VISIBLE) {
            rlLoading.setVisibility(View.GONE);
        }
        if (eventListener != null) {
            eventListener.onLoadSuccess();
        }
    }

    @Override
    public void onPageTimeout(WebView view, String url) {
        // A timeout is handled like a generic error with WebViewClient.ERROR_TIMEOUT as the code,
        // both on screen and for the listener.
        rlLoading.setVisibility(View.GONE);
        showNetOtherErrorView(WebViewClient.ERROR_TIMEOUT);
        rlRefresh.setEnabled(true);
        if (eventListener != null) {
            eventListener.onLoadFailed(new MiniWebViewLoadFailedDetail(WebViewClient.ERROR_TIMEOUT, null));
        }
    }


    @Override
    public void finish() {
        // overridePendingTransition is called right after super.finish so the exit animation
        // applies to this finish. DEFAULT turns the animation off, SLIDE_UP uses
        // hg_wv_activity_fake and hg_wv_activity_exit, and any other value keeps the system
        // default.
        super.finish();
        // 动画类型：0 无动画，1 退出动画
        switch (mEnterAnimation) {
            case Constants.EnterAnimation.DEFAULT:
                overridePendingTransition(0, 0);
                break;
            case Constants.EnterAnimation.SLIDE_UP:
                overridePendingTransition(R.anim.hg_wv_activity_fake, R.anim.hg_wv_activity_exit);
                break;
        }
    }

    @Override
    public void onDestroy() {
        // Teardown runs in this order: back callback, input recorder, engine, loading animation,
        // the listener's onClose, and then the device listener and broadcast receiver registered
        // in onCreate, all before the base class.
        unregisterAndroid16BackCallback();
        if (inputRecorder != null) {
            inputRecorder.stop();
            inputRecorder = null;
        }
        if (mWebView != null) {
            mWebView.clean();
        }
        if (loadingView != null) {
            loadingView.clearAnimation();
        }
        if (eventListener != null) {
            eventListener.onClose();
        }
        InputManager inputManager = (InputManager) getSystemService(Context.INPUT_SERVICE);
        inputManager.unregisterInputDeviceListener(this);
        unregisterReceiver(closeReceiver);

        super.onDestroy();
    }

    public void jumpSystemBrowser(JsMethodParam jsMethodParam) {
        ULog.d("miniweb: jumpSystemBrowser(): " + jsMethodParam);
        try {
            // jsMethodParam.data must be a JSON object with a url field. A missing field or bad
            // JSON throws and is only logged, and an empty url is ignored.
            JSONObject jsonObject = new JSONObject(jsMethodParam.data);
            String browserUrl = jsonObject.getString("url");
            if (!TextUtils.isEmpty(browserUrl)) {
                Uri url = Uri.parse(browserUrl);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(url);
                // NEW_TASK opens the viewer in its own task; if no app handles the URI, the
                // exception is caught and logged.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        } catch (Exception e) {
            ULog.e( "jumpSystemBrowser exception: " + ThrowableExt.stackTraceToString(e));
        }
    }

    public void closeMiniWebView(JsMethodParam jsMethodParam) {
        // 收到jssdk中的关闭通知时，发送关闭广播
        ULog.d(TAG, "miniweb: closeMiniWebView()");
        try {
            // 发送关闭小程序的通知
            MiniWebViewActivity.close();
        } catch (Exception e) {
            ULog.printStackTrace(e);
        }
    }

}

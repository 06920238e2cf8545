/*
 * A base class for full-screen dialog pages that the back key and outside touches cannot cancel.
 * Each new instance registers a receiver for an exit broadcast scoped to its package, and close()
 * sends that broadcast, so every registered page in the app dismisses itself. Window flags and
 * system-bar hiding are applied in turn in onCreateView, a one-shot layout listener, onStart and
 * onResume. Resume, pause and destroy are reported to a static DialogFragmentStack that all pages
 * share, and page names are pushed to and popped from EventPageTracker. It also ignores rapid
 * repeat clicks, manages a loading dialog and resolves resources through HGResource.
 */
package com.quadavio.platform.hgsdk.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import com.quadavio.platform.hgsdk.callback.LoginProxy;
import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.login.LoginManager;
import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.utils.DevicesUtils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.lang.reflect.Field;
import java.util.ArrayList;

@SuppressWarnings({"CanBeFinal", "unused"})
public abstract class BaseFragment extends DialogFragment implements View.OnClickListener,
        DialogInterface.OnKeyListener,
        PageRouter,
        LoginProxy {

    public static final String TAG = "BaseFragment";
    // The field is static, so every subclass instance reports to the same stack.
    private static final DialogFragmentStack mFragmentStack = new DialogFragmentStack();
    // Clicks that come within this many milliseconds of the previous click are ignored.
    private final long MIN_CLICK_DELAY_TIME = 500L;
    protected BroadcastReceiver broadcastReceiver;
    // This is updated on every click, including ignored ones, so a steady run of rapid clicks
    // keeps being ignored.
    private long mLastClickTime = 0;
    public int mScreenHeight;
    public int mScreenWidth;
    // Set to false by hide() and to true by show(), but only when a dialog exists.
    public boolean isShow = true;
    private DisplayMetrics mDisplayMetrics;
    private BaseFragmentLoadingDialog loadingDialog;
    private boolean isClose = false;
    // Device models whose soft keyboard mode is ADJUST_RESIZE instead of ADJUST_PAN; onStart
    // checks against this list.
    private ArrayList<String> whiteListForAdjustResize = new ArrayList<>();

    // Set from onDialogPageName in onCreateView and pushed to EventPageTracker when the page
    // resumes. The base implementation returns "".
    public String mCurrentPageName = "";

    @Override
    public String onDialogPageName() {
        return "";
    }

    protected void log(String msg) {
        ULog.i("[Dialog]", getClass().getSimpleName() + "=" + msg);
    }

    protected void error(String msg, Throwable e) {
        ULog.e("[Dialog]", getClass().getSimpleName() + "=" + msg, e);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        //使用 ADJUST_RESIZE 软键盘模式的机型
        whiteListForAdjustResize.add("ALN-AL00");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A fragment restored from saved state is dismissed at once, and it gets no receiver
        // because the block below runs only for new instances.
        dismissIfSavedInstanceState(savedInstanceState);
        if (savedInstanceState == null) {
            broadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    String action = intent.getAction();
                    if (!TextUtils.isEmpty(action)) {
                        // Any close() call in the same app sends this action, so all registered
                        // pages dismiss together.
                        if (action.equals("ExitFragment_" + context.getPackageName()))
                            dismissAllowingStateLoss();
                    }
                }
            };
            IntentFilter intentFilter = new IntentFilter();
            // With no activity, no receiver is registered, and the null check in onDestroy then
            // skips unregistering.
            if(getActivity()!=null){
                intentFilter.addAction("ExitFragment_" + getActivity().getPackageName());
                if (Build.VERSION.SDK_INT  >= 33) {
                    // On API 33 and above the receiver is registered as not exported, so it only
                    // gets broadcasts from inside the app.
                    getActivity().registerReceiver(broadcastReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
                } else {
                    getActivity().registerReceiver(broadcastReceiver, intentFilter);
                }
            }

        }
    }



    private void dismissIfSavedInstanceState(Bundle savedInstanceState) {
        //fragment重启
        if (savedInstanceState != null) {
            try {
                //这个dismiss会跑onDestroy，表现为fragment销毁
                dismissAllowingStateLoss();
                //代码执行到这里表示游戏回调未触发，需要通知游戏
                notifyGameCallBackIfUnexpectedFinish("dismissIfSavedInstanceState");
            } catch (Exception e) {
                error("dismissIfSavedInstanceState", e);
            }
        }
    }

    /**
     * SDK被回收，需要通知游戏侧，游戏侧才能正常退出游戏
     */
    protected void notifyGameCallBackIfUnexpectedFinish(String from) {
        log("notifyGameCallBackIfUnexpectedFinish:" + from);
        //留空，待外部SDK实现
    }

    // Returns the host activity, which is null while the fragment is detached; the resource
    // helpers below pass this value straight to HGResource.
    public Context requireContext() {
        return getActivity();
    }

    public boolean isHostAlive() {
        // True only when the fragment is added, not detached, and its activity exists and is
        // neither finishing nor destroyed.
        return !(!isAdded() || isDetached() || getActivity() == null || getActivity().isFinishing() || getActivity().isDestroyed());
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The window is made non-focusable here; onResume, hideStatus and hideUI clear the flag
        // again.
        getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @SuppressWarnings("RedundantThrows")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        log("onCreateView");

        final Dialog dialog = getDialog();
        if (null != dialog) {
            // A BitmapDrawable with no bitmap draws nothing, so the area behind the page content
            // stays see-through.
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            dialog.setOnKeyListener(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setCanceledOnTouchOutside(false);
            dialog.setCancelable(false);
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
            // Keeps the fragment instance across configuration changes.
            setRetainInstance(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final View decorView = dialog.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
            ViewTreeObserver decorViewTreeObserver = decorView.getViewTreeObserver();
            if (decorViewTreeObserver.isAlive()) {
                // The listener removes itself at the first global layout, so hideStatus runs once
                // per created view.
                decorViewTreeObserver.addOnGlobalLayoutListener(
                        new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                if (decorView.getViewTreeObserver() != null) {
                                    decorView.getViewTreeObserver()
                                            .removeOnGlobalLayoutListener(this);
                                }
                                hideStatus();
                            }
                        });
            }

            mCurrentPageName = onDialogPageName();
        }
        return super.onCreateView(inflater, container, savedInstanceState);
    }
    @SuppressWarnings("ConstantConditions")
    public void hideStatus() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            int uiOption = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
            uiOption |= View.SYSTEM_UI_FLAG_IMMERSIVE;
            uiOption |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
            dialog.getWindow().getDecorView().setSystemUiVisibility(uiOption);
                    }
    }

    // Applies the same cutout, translucency and immersive settings as onCreateView, but leaves the
    // key listener and the cancelable flags alone.
    public void hideUI() {
        final Dialog dialog = getDialog();
        if (dialog != null) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
            setRetainInstance(true);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final View decorView = dialog.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        log("onResume");

        final Dialog dialog = getDialog();
        if (null != dialog) {
            getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            final View decorView = dialog.getWindow().getDecorView();
            int uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE;
            decorView.setSystemUiVisibility(uiOptions);
        }
        // The shared stack is told of the resume only after the window flags have been set again.
        mFragmentStack.onFragmentResume(this);
    }


    public void close() {
        Intent intent = new Intent();
        Activity activity = getActivity();
        if (activity != null) {
            // setPackage keeps the broadcast inside this app; the receiver registered in onCreate
            // dismisses every open page, this one included.
            intent.setPackage(activity.getPackageName());
            intent.setAction("ExitFragment_" + activity.getPackageName());
            activity.sendBroadcast(intent);
        }
        // Set even when there is no activity, in which case no broadcast is sent.
        isClose = true;
    }

    @Override
    public void onStart() {
        super.onStart();
        final Dialog dialog = getDialog();
        if (null != dialog) {
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = ViewGroup.LayoutParams.MATCH_PARENT;
            // The dialog window is centered and fills the whole screen in both directions.
            params.height = ViewGroup.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(params);
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (Build.VERSION.SDK_INT >= 28) {
                WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                dialog.getWindow().setAttributes(lp);
            }
            String model = DevicesUtils.getInstance().getCurrentDeviceModel();
            int softInputModel = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN;
            // For example, a model that is in the list gets ADJUST_RESIZE, while a null, empty or
            // unlisted model keeps ADJUST_PAN.
            if (!TextUtils.isEmpty(model) && whiteListForAdjustResize.contains(model)) {
                log("softInputModel:ADJUST_RESIZE");
                softInputModel = WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE;
            } else {
                log("softInputModel:ADJUST_PAN");
            }
            dialog.getWindow().setSoftInputMode(softInputModel);
        }
    }

    @Override
    public Dialog getHostDialog() {
        return getDialog();
    }

    @Override
    public void onDialogPageResume() {
        log("onDialogPageResume");
        // Pushes the page name together with the class name; onDismiss pops this page again.
        EventPageTracker.pushPage(this.mCurrentPageName, this.getClass().getSimpleName());
    }

    @Override
    public void onDialogPagePause() {
        log("onDialogPagePause");
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        // sp2Pixel depends on these metrics, so it can only be used after this onAttach overload
        // has run.
        mDisplayMetrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        mScreenHeight = mDisplayMetrics.heightPixels;
        mScreenWidth = mDisplayMetrics.widthPixels;

        SDKConst.mWidth = mScreenWidth;
        SDKConst.mHeight = mScreenHeight;
        SDKConst.mWidth = Math.max(SDKConst.mWidth, SDKConst.mHeight);
        SDKConst.mHeight = Math.max(SDKConst.mWidth, SDKConst.mHeight);
        // The orientation is stored globally next to the screen size for other SDK code to read.
        SDKConst.mOrientation = activity.getResources().getConfiguration().orientation;
    }

    @Override
    public void onPause() {
        super.onPause();
        log("onPause");
        mFragmentStack.onFragmentPause(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        log("onDestroy");
        // The page leaves the shared stack, and its loading dialog is hidden and dropped, before
        // the receiver is unregistered.
        mFragmentStack.onFragmentDestroy(this);
        loadingHide();
        loadingDialog = null;
        try {
            if (getActivity() != null && broadcastReceiver != null) {
                getActivity().unregisterReceiver(broadcastReceiver);
                broadcastReceiver = null;
            }
        } catch (Throwable throwable) {
            throwable.printStackTrace();
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // 反射修复
            Field mChildFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            mChildFragmentManager.setAccessible(true);
            mChildFragmentManager.set(this, null);
        } catch (Throwable e) {
            error("onDestroyView", e);
        }
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        super.onDismiss(dialogInterface);
        log("onDismiss");
        // Pops what onDialogPageResume pushed, so every dismissal removes this page from the
        // tracker.
        EventPageTracker.popPage(this);

    }

    @Override
    public void onClick(View view) {
        long currentTimeMills = System.currentTimeMillis();
        // Example: the first click at 1000 ms runs because 1000 − 0 > 500. A click at 1400 is
        // ignored because the gap is 400, and one at 1800 is ignored too, since the timestamp
        // moved to 1400. A click at 1950 runs.
        if ((currentTimeMills - mLastClickTime) > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(view);
        }
        mLastClickTime = currentTimeMills;
    }

    /**
     * 避免按钮点击两次出现问题，子类重写
     */
    public void onNoDoubleClick(View view) {

    }

    @Override
    public Context ctx() {
        return requireContext();
    }

    @Override
    public void loadingShow() {
        // Does nothing once the host is gone. The dialog is created on first use and reused after
        // that, and the class name is used as its tag.
        if (!isHostAlive()) {
            return;
        }
        if (loadingDialog == null) {
            loadingDialog = new BaseFragmentLoadingDialog();
        }
        loadingDialog.show(getActivity(), getClass().getSimpleName());
    }

    @Override
    public void loadingHide() {
        // Safe to call before any show; onDestroy calls it and then drops the reference.
        if (loadingDialog != null) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void routeToLoginPage() {
        // The exit broadcast goes out first, then login restarts with the callback LoginManager
        // already holds.
        close();
        LoginManager.INSTANCE.login(ctx(), LoginManager.INSTANCE.getLoginCallback());
    }

    @Override
    public void hide() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            isShow = false;
            // Only the decor view becomes invisible; the dialog stays attached and showing.
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void show() {
        Dialog dialog = getDialog();
        if (null != dialog) {
            isShow = true;
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    public boolean isHide() {
        return !isShow;
    }

    public int sp2Pixel(float spValue) {
        // Adds 0.5 before truncating, so the result is rounded: 14 sp at a scaled density of 2.0
        // gives 28.5, which becomes 28.
        return (int) (spValue * mDisplayMetrics.scaledDensity + 0.5F);
    }

    protected int dp(float dp) {
        return HGResource.getDisplaySize(requireContext(), dp);
    }

    protected int getDrawableId(String name) {
        return HGResource.getDrawableId(requireContext(), name);
    }

    public String getString(String name) {
        return HGResource.getString(requireContext(), name);
    }

    protected Drawable getDrawable(String name) {
        return HGResource.getDrawable(requireContext(), name);
    }

    protected int getColor(String name) {
        return HGResource.getColor(requireContext(), name);
    }

    @Override
    public boolean onKey(DialogInterface dialogInterface, int keyCode,
            KeyEvent keyEvent) {
        // Back and Escape are consumed and never dismiss the page; all other keys get default
        // handling.
        if (keyCode == KeyEvent.KEYCODE_BACK || keyCode == KeyEvent.KEYCODE_ESCAPE) {
            return true;
        }
        return false;
    }

}

/*
 * Base for full-screen dialogs. onCreate picks the theme, onCreateDialog applies the dismissal
 * flag, and onCreateView inflates the subclass layout and routes taps on its root to
 * onRootViewClick. onViewCreated then runs initView, initData and initListener in that order.
 * onStart stretches the window, applies the activity's immersive setup and fades in the
 * dialog_content view. show adds the fragment by transaction and blocks a second add while one is
 * pending; results go out through the OnDialogClick set by setOnDialogClick.
 */
package com.quadavio.cloud.coreui.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;

import com.quadavio.cloud.coreui.R;
import com.quadavio.cloud.coreui.architecture.BaseActivity;

/**
 * 基础对话框：以 getLayoutId() 填充根视图，依次 initView / initData / initListener；
 * 点击根视图（内容以外）回调 onRootViewClick；按钮结果经 mOnDialogClick 回传。
 *
 * @param <T> 确认按钮回传的结果类型
 */
public abstract class BaseDialogFragment<T> extends SolveLeakDialogFragment {

    /**
     * Set only when the attaching context is an Activity; otherwise it stays null.
     */
    protected Activity mActivity;

    protected View mRootView;

    protected OnDialogClick<T> mOnDialogClick;

    /** 返回键 / 点击外部是否关闭 */
    public boolean canOutSideBackDismiss = true;

    /** 显示时内容是否淡入 */
    public boolean enableShowDismissAnimation = true;

    private static final long SHOW_ANIMATION_MS = 200L;

    /**
     * True from show until onCreate runs, which covers the gap where the add is committed but not
     * yet executed and isAdded is still false.
     */
    private boolean showPending = false;

    protected abstract int getLayoutId();

    protected abstract int getStyleId();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initListener();

    /** 点击内容以外的区域：允许外部关闭时关闭对话框 */
    protected void onRootViewClick() {
        if (canOutSideBackDismiss) {
            dismiss();
        }
    }

    /** 动画作用的内容视图，默认是布局中的 dialog_content */
    @Nullable
    protected View getDialogContentView() {
        // Returns null before onCreateView and for layouts without a dialog_content view; onStart
        // then skips the fade.
        return mRootView == null ? null : mRootView.findViewById(R.id.dialog_content);
    }

    /** Whether this dialog's window is on screen. */
    public boolean isShowing() {
        return getDialog() != null && getDialog().isShowing();
    }

    public void setOnDialogClick(@Nullable OnDialogClick<T> onDialogClick) {
        mOnDialogClick = onDialogClick;
    }

    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        if (context instanceof Activity) {
            mActivity = (Activity) context;
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        // Reset here because the add has now executed and isAdded takes over guarding show; after
        // dismissal both checks are clear, so the same instance can be shown again.
        showPending = false;
        super.onCreate(savedInstanceState);
        // STYLE_NO_TITLE drops the dialog's title area, and the theme comes from the subclass's
        // getStyleId.
        setStyle(STYLE_NO_TITLE, getStyleId());
    }

    @NonNull
    @Override
    public Dialog onCreateDialog(@Nullable Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        // The flag is read only once here, so changing canOutSideBackDismiss after the dialog
        // exists leaves these settings as they were; onRootViewClick still reads the current value
        // at each tap.
        dialog.setCancelable(canOutSideBackDismiss);
        dialog.setCanceledOnTouchOutside(canOutSideBackDismiss);
        // DialogFragment keeps its own cancelable flag as well, so it is set to the same value.
        setCancelable(canOutSideBackDismiss);
        return dialog;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        // attachToRoot is false because the DialogFragment places the returned view in the dialog
        // itself.
        mRootView = inflater.inflate(getLayoutId(), container, false);
        // The lambda calls onRootViewClick, so a subclass changes tap handling by overriding that
        // method rather than by replacing the listener.
        mRootView.setOnClickListener(v -> onRootViewClick());
        return mRootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after mRootView is set, so the init hooks can look up views in it.
        initView();
        initData();
        initListener();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();
        Window window = dialog == null ? null : dialog.getWindow();
        if (window != null) {
            // MATCH_PARENT in both directions lets the root view cover the screen, so taps outside
            // the content land on the root.
            window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
            BaseActivity.applyImmersiveToWindow(window);
        }
        View content = getDialogContentView();
        if (enableShowDismissAnimation && content != null) {
            // Alpha is reset to 0 first, so every onStart, including a return from the background,
            // replays the 200 ms fade.
            content.setAlpha(0f);
            content.animate().alpha(1f).setDuration(SHOW_ANIMATION_MS).start();
        }
    }

    /** 对话框窗口的对齐方式 */
    protected void initGravity(int gravity) {
        // The dialog exists only from onCreateDialog on; if this is called earlier, nothing
        // happens.
        Dialog dialog = getDialog();
        if (dialog != null && dialog.getWindow() != null) {
            dialog.getWindow().setGravity(gravity);
        }
    }

    /**
     * 已添加、添加尚未执行或宿主已销毁时不再显示；状态保存后仍可提交。
     */
    @Override
    public void show(@NonNull FragmentManager manager, @Nullable String tag) {
        // For example, with two quick show calls the first sets showPending and commits; the
        // second returns here even though isAdded is still false.
        if (isAdded() || showPending || manager.isDestroyed()) return;
        showPending = true;
        // commitAllowingStateLoss lets the add go through even after the host has saved its state.
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }
}

/*
 * Base dialog fragment that turns its dialog into a transparent, full-screen, immersive window
 * that neither the back key nor an outside tap can close. The window setup is spread over
 * lifecycle callbacks. onCreateView prepares the dialog and registers a layout listener,
 * onViewCreated then adds FLAG_NOT_FOCUSABLE, and the listener's hideStatus clears it again on
 * layout passes. onStart and onResume re-apply the size and system UI flags. onAttach captures the
 * display metrics that the screen size fields and the dp and sp helpers depend on, and onClick and
 * clickShare share one timestamp for a 500 ms tap throttle.
 */
package com.quadavio.platform.sharesdk.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.app.Fragment;
import android.content.DialogInterface;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;

import java.lang.reflect.Field;

public class BaseFragment extends DialogFragment implements View.OnClickListener, DialogInterface.OnKeyListener {

    /**
     * Cleared by show(); nothing else in this class reads or sets it.
     */
    public boolean isAutoOneLogin = false;
    private DisplayMetrics mDisplayMetrics;
    /**
     * Screen size in pixels, filled in onAttach from the default display; 0 until the fragment is
     * attached.
     */
    public int mScreenHeight;
    public int mScreenWidth;
    private final long MIN_CLICK_DELAY_TIME = 500;
    /**
     * Time of the last tap seen by onClick or accepted by clickShare, in System.currentTimeMillis
     * units; the starting value 0 lets the first tap through.
     */
    private long mLastClickTime = 0;
    public boolean isShow = true;   //默认显示，隐藏设置为false
    private boolean isClose = false;
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs after onCreateView has registered the layout listener, whose hideStatus clears this
        // flag on layout passes, so the window is non-focusable only until then.
        this.getDialog().getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // getDialog is null when the fragment is not shown as a dialog; then all window setup is
        // skipped and only the super view is returned.
        Dialog dialog = this.getDialog();
        if (dialog != null){
            //设置透明背景
            dialog.getWindow().setBackgroundDrawable(new BitmapDrawable());
            //设置拦截返回键事件
            dialog.setOnKeyListener(this);
            // 设置无标题
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            //点击外部不消失
            dialog.setCanceledOnTouchOutside(false);
            //点返回键不消失
            dialog.setCancelable(false);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = dialog
                        .getWindow()
                        .getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams
                                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; //适配刘海屏
                dialog.getWindow().setAttributes(lp);
            }

            this.setRetainInstance(true); //保证屏幕旋转的时候不会重新初始化Fragment
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            // Replaces the whole visibility flag set; onResume and hideUI apply this same set.
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
            // Fires on every layout pass of the decor view, reapplying hideStatus each time.
            dialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    hideStatus();
                }
            });


        }
        // Fragment's default returns null, so subclasses call this for the window setup and then
        // return their own view.
        return super.onCreateView(inflater, container, savedInstanceState);

    }

    /**
     * Unlike onResume, its flag set leaves out LAYOUT_FULLSCREEN and LAYOUT_STABLE, and because
     * setSystemUiVisibility replaces the whole set, each layout pass drops those two.
     */
    public void hideStatus(){
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            //修复在系统对话框存在的情况下全屏遮罩消失
            this.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            // FLAG_FULLSCREEN is passed as both the value and the mask.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                    View.SYSTEM_UI_FLAG_FULLSCREEN |
                    View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    /**
     * Repeats onCreateView's cutout, translucency and system UI setup, but leaves alone the key
     * listener, title, cancel rules and layout listener.
     */
    public void hideUI(){
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            //修复在系统对话框存在的情况下全屏遮罩消失
            this.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = dialog
                        .getWindow()
                        .getAttributes();
                lp.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams
                                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; //适配刘海屏
                dialog.getWindow().setAttributes(lp);
            }

            this.setRetainInstance(true); //保证屏幕旋转的时候不会重新初始化Fragment

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on each return to the foreground, so the full immersive flag set is restored every
        // time the fragment comes back.
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            //修复在系统对话框存在的情况下全屏遮罩消失
            this.getDialog().getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);

            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            dialog.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
            dialog.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE);

        }
    }

    /**
     * dismissAllowingStateLoss still dismisses after onSaveInstanceState, where plain dismiss
     * would throw; the cost is that the dismissal may not be restored with saved state.
     */
    public void close() {

        this.dismissAllowingStateLoss();
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            // Removes the decor's default padding so the MATCH_PARENT size below reaches the
            // screen edges.
            dialog.getWindow().getDecorView().setPadding(0, 0, 0, 0);
            WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
            lp.gravity = Gravity.CENTER;
            // MATCH_PARENT for both width and height, so the dialog fills the screen.
            lp.width = WindowManager.LayoutParams.MATCH_PARENT;
            lp.height = WindowManager.LayoutParams.MATCH_PARENT;
            dialog.getWindow().setAttributes(lp);
            // Value and mask are the same flag, so only hardware acceleration is switched on and
            // other flags stay as they are.
            dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED, WindowManager.LayoutParams.FLAG_HARDWARE_ACCELERATED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp1 = dialog
                        .getWindow()
                        .getAttributes();
                lp1.layoutInDisplayCutoutMode =
                        WindowManager.LayoutParams
                                .LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES; //适配刘海屏
                dialog.getWindow().setAttributes(lp1);
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // mDisplayMetrics is first set here and is what dip2Pixel and sp2Pixel read, so those must
        // not be called before attach.
        mDisplayMetrics = activity.getResources().getDisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getMetrics(mDisplayMetrics);
        // ADJUST_PAN is set on the host activity's window, not the dialog's, so the activity pans
        // instead of resizing when the keyboard opens.
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        mScreenHeight = mDisplayMetrics.heightPixels;
        mScreenWidth = mDisplayMetrics.widthPixels;

    }

    @Override
    public void onStop() {
        super.onStop();


    }

    @Override
    public void onDestroy() {
        super.onDestroy();


    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        try {
            // Sets the framework Fragment's private mChildFragmentManager field to null by
            // reflection after each view teardown; if the field is missing or inaccessible, the
            // wrapped RuntimeException is thrown out of onDestroyView.
            Field childFragmentManager = Fragment.class.getDeclaredField("mChildFragmentManager");
            childFragmentManager.setAccessible(true);
            childFragmentManager.set(this, null);

        } catch (NoSuchFieldException e) {
            throw new RuntimeException(e);
        } catch (IllegalAccessException e) {
            throw new RuntimeException(e);
        }
    }

    @Override
    public void onClick(View v) {
        long currentTime = System.currentTimeMillis();
        // The gap must be strictly greater than 500 ms, so a second tap exactly 500 ms later is
        // dropped.
        if (currentTime - mLastClickTime > MIN_CLICK_DELAY_TIME) {
            onNoDoubleClick(v);
        }
        // Updated even for dropped taps, so a run of taps under 500 ms apart runs only the first;
        // e.g. taps at 0, 400 and 800 ms run only the one at 0, since 800 - 400 = 400.
        mLastClickTime = currentTime;

    }

    /**
     * 不是连续点击的View事件处理方法
     *
     * @param v OnClick（）中的 v
     */
    public void onNoDoubleClick(final View v) {

    }

    /**
     * Needs onAttach first. Rounds to nearest: density 2.0 and 1.5 dp give 3, and density 1.5 and
     * 1 dp give round(1.5) = 2.
     */
    public int dip2Pixel(float dp) {
        return Math.round(mDisplayMetrics.density * dp);
    }

    /**
     * Adding 0.5 and then truncating rounds half up for positive values: scaledDensity 2.0 and
     * 10.3 sp give (int) 21.1 = 21.
     */
    public int sp2Pixel(float sp){
        return (int) (sp * mDisplayMetrics.scaledDensity + 0.5f);
    }

    /**
     * Makes the decor invisible while the dialog stays showing; isShow changes only when a dialog
     * exists, so without one isHide stays false.
     */
    public void hide(){
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            isShow = false;
            dialog.getWindow().getDecorView().setVisibility(View.INVISIBLE);
        }
    }

    public void show(){
        // Reset before the null check, so it is cleared even when there is no dialog.
        isAutoOneLogin = false;
        Dialog dialog = this.getDialog();
        if (dialog != null) {
            isShow = true;
            dialog.getWindow().getDecorView().setVisibility(View.VISIBLE);
        }
    }

    public boolean isHide(){
        return !isShow;
    }


    /**
     * Shares mLastClickTime with onClick but moves it only when the tap is accepted; a tap within
     * 500 ms of the last recorded tap just returns.
     */
    public void clickShare(int shareCode, int shareIndex){
        long currentTime = System.currentTimeMillis();
        if (currentTime - mLastClickTime <= MIN_CLICK_DELAY_TIME) {
            return;
        }
        mLastClickTime = currentTime;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
        // Consumes both the down and up events of back, so the back key never reaches the dialog;
        // other keys return false and get default handling.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            return true;
        }
        return false;
    }


}

/*
 * Dialog fragment base that reports resume and destroy to an optional listener set on each
 * instance. It also reports resume, pause and destroy to one stack object shared by all instances.
 * The two page hooks at the end only log the concrete subclass name, so subclasses can override
 * them.
 */
package com.quadavio.webviewcore.engine;

import android.app.DialogFragment;

import com.quadavio.webviewcore.log.ULog;
import com.quadavio.webviewcore.webviewapp.DialogFragmentStack;

public class BaseDialogFragment extends DialogFragment {

    private static final String TAG = "BaseDialogFragment";

    private WebViewLifeCycleListener lifeCycleListener;

    public void setLifeCycleListener(WebViewLifeCycleListener lifeCycleListener) {
        this.lifeCycleListener = lifeCycleListener;
    }

    /**
     * The field is static, so every dialog fragment in the process feeds the same stack.
     */
    public static final DialogFragmentStack mFragmentStack = new DialogFragmentStack();

    @Override
    public void onResume() {
        super.onResume();

        WebViewLifeCycleListener lifeCycleListener = this.lifeCycleListener;
        if (lifeCycleListener != null) {
            lifeCycleListener.onResume();
        }
        // The stack is told only after super.onResume and the listener have run.
        mFragmentStack.onFragmentResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        mFragmentStack.onFragmentPause(this);
    }

    @Override
    public void onDestroy() {
        // The listener and the stack are both notified before super.onDestroy starts the platform
        // teardown.
        WebViewLifeCycleListener lifeCycleListener = this.lifeCycleListener;
        if (lifeCycleListener != null) {
            lifeCycleListener.onDestroy();
        }
        mFragmentStack.onFragmentDestroy(this);
        super.onDestroy();
    }

    public void onDialogPageResume() {
        ULog.d(TAG, getClass().getSimpleName() + ":" + "onDialogPageResume");
    }

    public void onDialogPagePause() {
        ULog.d(TAG, getClass().getSimpleName() + ":" + "onDialogPagePause");
    }
}

/*
 * Tracks which dialog fragment is in front and turns the fragments' own resume and pause events
 * into onDialogPageResume and onDialogPagePause calls. The top of the stack is the current page. A
 * newly resumed fragment pauses the old top and is pushed. A top fragment whose dialog is no
 * longer showing is popped, and the fragment beneath it resumes. Every fragment reaching the
 * resume or pause callbacks is cast to BaseDialogFragment, so other DialogFragment types throw
 * ClassCastException there.
 */
package com.quadavio.webviewcore.webviewapp;

import android.app.DialogFragment;

import com.quadavio.webviewcore.engine.BaseDialogFragment;
import com.quadavio.webviewcore.log.ULog;

import java.util.Stack;

public class DialogFragmentStack {
    private static final String TAG = "DialogFragmentStack";
    private final Stack<DialogFragment> mFragmentStack = new Stack<>();

    /**
     * 调试日志
     */
    private void debugLog(String msg) {
        ULog.d(TAG, msg);
    }


    public void onFragmentResume(DialogFragment newFragment) {
        DialogFragment curTopFragment = getCurrentFragment();
        debugLog("onFragmentResume start newFragment:" + newFragment);
        if (curTopFragment != null) {
            debugLog("onFragmentResume curTopFragment:" + curTopFragment);
            // When the top fragment resumes again, for example after the whole screen returns, it
            // only gets the page resume callback and the stack is unchanged.
            if (curTopFragment == newFragment) {
                ((BaseDialogFragment) curTopFragment).onDialogPageResume();
                debugLog("onFragmentResume newFragment == curTopFragment, curTopFragment.onDialogPageResume");
            } else if (!isExist(newFragment)) {
                ((BaseDialogFragment) curTopFragment).onDialogPagePause();
                mFragmentStack.push(newFragment);
                ((BaseDialogFragment) newFragment).onDialogPageResume();
                debugLog("onFragmentResume newFragment no exist, curTopFragment.onDialogPagePause, newFragment addStack, newFragment.onDialogPageResume");
            } else {
                // A fragment that is already deeper in the stack and resumes is ignored, so it is
                // neither pushed twice nor moved.
                debugLog("onFragmentResume newFragment != curTopFragment, newFragment.exist, no handle");
            }
        } else {
            debugLog("onFragmentResume curTopFragment == null, newFragment addStack, newFragment.onDialogPageResume");
            mFragmentStack.push(newFragment);
            ((BaseDialogFragment) newFragment).onDialogPageResume();
        }
    }

    public void onFragmentPause(DialogFragment currentFragment) {
        debugLog("onFragmentPause currentFragment:" + currentFragment);
        DialogFragment curTopFragment = getCurrentFragment();
        if (curTopFragment != null && curTopFragment == currentFragment) {
            debugLog("onFragmentPause curTopFragment == currentFragment");
            // A dialog that is still showing means the whole screen paused, so the fragment stays
            // on top. A null or hidden dialog means it was dismissed, so it is popped and the
            // fragment beneath becomes current.
            if (currentFragment.getDialog() != null && currentFragment.getDialog().isShowing()) {
                ((BaseDialogFragment) curTopFragment).onDialogPagePause();
                debugLog("onFragmentPause currentFragment.onDialogPagePause");
            } else {
                DialogFragment oldFragment = mFragmentStack.pop();
                ((BaseDialogFragment) oldFragment).onDialogPagePause();
                debugLog("onFragmentPause oldFragment.onDialogPagePause " + oldFragment);
                DialogFragment newTopFragment = getCurrentFragment();
                if (newTopFragment != null) {
                    ((BaseDialogFragment) newTopFragment).onDialogPageResume();
                }
                debugLog("onFragmentPause newTopFragment.onDialogPageResume " + newTopFragment);
            }
        } else {
            debugLog("onFragmentPause curTopFragment != newFragment, no handle");
        }
    }

    public void onFragmentDestroy(DialogFragment fragment) {
        debugLog("onFragmentDestroy fragment:" + fragment);
        // Removes the fragment wherever it sits, without pause or resume callbacks, so a fragment
        // destroyed below the top does not stay in the stack.
        mFragmentStack.remove(fragment);
    }

    public boolean isExist(DialogFragment fragment) {
        return mFragmentStack.contains(fragment);
    }

    /**
     * Unlike onFragmentResume and onFragmentPause, push and pop change the stack without firing
     * any page callbacks.
     */
    public void push(DialogFragment fragment) {
        mFragmentStack.push(fragment);
    }

    public DialogFragment pop() {
        if (!mFragmentStack.isEmpty()) {
            return mFragmentStack.pop();
        }
        return null;
    }

    public DialogFragment getCurrentFragment() {
        if (!mFragmentStack.isEmpty()) {
            return mFragmentStack.peek();
        }
        return null;
    }

    public boolean isEmpty() {
        return mFragmentStack.isEmpty();
    }

    public void clear() {
        mFragmentStack.clear();
    }

    public int size() {
        return mFragmentStack.size();
    }
}

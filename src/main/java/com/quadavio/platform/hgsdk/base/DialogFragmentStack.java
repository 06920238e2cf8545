/*
 * Keeps a stack of dialog pages so that only the top one is treated as active. A resume event
 * pushes a new page and pauses the previous top, a pause event on the top pops it and resumes the
 * page below, and a destroy event drops a page wherever it sits. Pages whose simple class name is
 * in the exclusion set skip all three event methods. Callers drive it through onFragmentResume,
 * onFragmentPause and onFragmentDestroy; the push, pop and peek helpers act on the same stack
 * without sending any of these notifications.
 */
package com.quadavio.platform.hgsdk.base;

import com.quadavio.platform.hgsdk.statistic.EventPageTracker;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.HashSet;
import java.util.Stack;

public class DialogFragmentStack {
    /**
     * The top of the stack is the active page; pop and getCurrentFragment return null rather than
     * throw when it is empty.
     */
    private final Stack<PageRouter> mFragmentStack = new Stack<>();

    private static final String TAG = "DialogFragmentStack";

    /**
     * Names are matched against getSimpleName, so the package is ignored and a subclass with a
     * different name is not excluded.
     */
    private static final HashSet<String> excludeClasses = new HashSet<>();

    static {
        excludeClasses.add("LoadingFragment");
        excludeClasses.add("WelcomeFragment");
        excludeClasses.add("ToastFragment");
    }

    public static boolean checkExcludeClass(String fragmentName) {
        return excludeClasses.contains(fragmentName);
    }

    private void log(String msg) {
        ULog.i(TAG, msg);
    }

    public void onFragmentResume(PageRouter newFragment) {
        if (checkExcludeClass(newFragment.getClass().getSimpleName())) {
            log("onFragmentResume excludeClass, no handle");
            return;
        }

        PageRouter curTopFragment = getCurrentFragment();
        log("onFragmentResume start newFragment:" + newFragment);
        if (curTopFragment != null) {
            log("onFragmentResume curTopFragment:" + curTopFragment);
            if (curTopFragment == newFragment) {
                curTopFragment.onDialogPageResume();
                log("onFragmentResume newFragment == curTopFragment, curTopFragment.onDialogPageResume");
            } else if (!isExist(newFragment)) {
                curTopFragment.onDialogPagePause();
                this.push(newFragment);
                newFragment.onDialogPageResume();
                log("onFragmentResume newFragment no exist, curTopFragment.onDialogPagePause, newFragment addStack, newFragment.onDialogPageResume");
            } else {
                log("onFragmentResume newFragment != curTopFragment, newFragment.exist, no handle");
            }
        } else {
            log("onFragmentResume curTopFragment == null, newFragment addStack, newFragment.onDialogPageResume");
            this.push(newFragment);
            newFragment.onDialogPageResume();
        }
    }

    public void onFragmentPause(PageRouter pausedFragment) {
        if (checkExcludeClass(pausedFragment.getClass().getSimpleName())) {
            log("onFragmentResume excludeClass, no handle");
            return;
        }
        log("onFragmentPause currentFragment:" + pausedFragment);
        PageRouter curTopFragment = getCurrentFragment();
        if (curTopFragment != null && curTopFragment == pausedFragment) {
            log("onFragmentPause curTopFragment == currentFragment");
            // If the host dialog is missing or still showing, the page is popped and the one below
            // resumes. If the dialog is hidden, the page is only paused and stays on top, so a
            // later resume of the same instance takes the first branch of onFragmentResume.
            if (pausedFragment.getHostDialog() == null || pausedFragment.getHostDialog().isShowing()) {
                PageRouter oldTopFragment = this.pop();
                oldTopFragment.onDialogPagePause();
                log("onFragmentPause oldFragment.onDialogPagePause " + oldTopFragment);
                PageRouter newTopFragment = getCurrentFragment();
                if (newTopFragment != null) {
                    newTopFragment.onDialogPageResume();
                }
                log("onFragmentPause newTopFragment.onDialogPageResume " + newTopFragment);
            } else {
                curTopFragment.onDialogPagePause();
                log("onFragmentPause currentFragment.onDialogPagePause");
            }
        } else {
            log("onFragmentPause curTopFragment != pausedFragment, no handle");
        }
    }

    public void onFragmentDestroy(PageRouter fragment) {
        if (checkExcludeClass(fragment.getClass().getSimpleName())) {
            log("onFragmentResume excludeClass, no handle");
            return;
        }
        log("onFragmentDestroy fragment:" + fragment);
        // Removes the page at any depth; a page that is not in the stack leaves it unchanged but
        // still reaches the empty check below.
        mFragmentStack.remove(fragment);
        if (mFragmentStack.isEmpty()) {
            EventPageTracker.clearStack();
        }
    }

    public boolean isExist(PageRouter fragment) {
        return mFragmentStack.contains(fragment);
    }

    public void push(PageRouter fragment) {
        mFragmentStack.push(fragment);
    }

    public PageRouter pop() {
        if (!mFragmentStack.isEmpty()) {
            return mFragmentStack.pop();
        }
        return null;
    }

    public PageRouter getCurrentFragment() {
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

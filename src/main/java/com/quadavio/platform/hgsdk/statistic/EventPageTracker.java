/*
 * Keeps a static, process-wide stack of page names so that events can report the current page and
 * the page before it. Pages are pushed as screens open and popped as they close; the overloads
 * that take a class name or a PageRouter first ask DialogFragmentStack whether that class is
 * excluded, and ignore it if so. Adjacent duplicates are suppressed, so pushing the same top page
 * twice keeps a single entry.
 */
package com.quadavio.platform.hgsdk.statistic;

import android.text.TextUtils;

import com.quadavio.platform.hgsdk.base.DialogFragmentStack;
import com.quadavio.platform.hgsdk.base.PageRouter;
import com.quadavio.platform.hgsdk.utils.log.ULog;

import java.util.ArrayList;

public class EventPageTracker {
    public static final String TAG = "EventPageTracker";
    public static final String PAGE_UNKNOWN = "";
    /**
     * The last element is the top, that is, the current page.
     */
    private static final ArrayList<String> mPageStack = new ArrayList<String>();

    public static void init() {
        clearStack();
    }

    private static void log(String message) {
        ULog.i(TAG, message);
    }

    public static void pushPage(String pageName, String classSimpleName) {
        log("pushPage(): pageName=" + pageName + " classSimpleName=" + classSimpleName);
        if (DialogFragmentStack.checkExcludeClass(classSimpleName)) {
            log("pushPage(): excludeClass, no handle");
            return;
        }
        pushPage(pageName);
    }

    /**
     * 手动调用，将指定页面入栈
     */
    public static void pushPage(String pageName) {
        log("pushPage pageName=" + pageName);
        // Null or empty names map to PAGE_UNKNOWN, which is itself empty, so the check below
        // rejects them and such pushes are ignored.
        if (pageName == null || pageName.isEmpty()) {
            pageName = PAGE_UNKNOWN;
        }
        if (pageName.isEmpty()) {
            log("pushPage failed by pageName empty");
            return;
        }
        String curPage = getCurrentPage();
        // Only the top entry is compared, so [A, B] plus A gives [A, B, A], while [A] plus A stays
        // [A].
        if (!TextUtils.equals(curPage, pageName)) {
            mPageStack.add(pageName);
            log("pushPage add into stack, mPageStack=" + mPageStack);
        } else {
            log("pushPage getCurrentPage == pageName, no need to add into stack, mPageStack=" + mPageStack);
        }
    }

    /**
     * 弹出当前显示页面
     */
    public static void popPage(PageRouter pageRouter) {
        // The exclusion check uses the runtime simple class name of the router.
        if (DialogFragmentStack.checkExcludeClass(pageRouter.getClass().getSimpleName())) {
            log("popPage(): excludeClass, no handle");
            return;
        }
        popPage();
    }

    /**
     * 手动调用，将当前页面出栈
     */
    public static void popPage() {
        // Popping an empty stack does nothing and returns quietly.
        if (isEmpty()) {
            log("popPage PageStack is empty");
            return;
        }
        String popPage = mPageStack.remove(mPageStack.size() - 1);
        log("popPage popPageName=" + popPage + ",mPageStack=" + mPageStack);
    }

    /**
     * 获取当前页面
     */
    public static String getCurrentPage() {
        if (isEmpty()) {
            return PAGE_UNKNOWN;
        }
        return mPageStack.get(mPageStack.size() - 1);
    }

    /**
     * 获取上一个页面
     */
    public static String getLastPage() {
        // For example, [Home, Pay] returns Home, while a stack with one entry returns the empty
        // string.
        if (mPageStack.size() < 2) {
            return PAGE_UNKNOWN;
        }
        return mPageStack.get(mPageStack.size() - 2);
    }

    /**
     * 堆栈是否空
     */
    public static boolean isEmpty() {
        return mPageStack.isEmpty();
    }

    /**
     * 获取堆栈大小
     */
    public static int getSize() {
        return mPageStack.size();
    }

    /**
     * 清空堆栈
     */
    public static void clearStack() {
        if (mPageStack != null) {
            mPageStack.clear();
        }
    }
}

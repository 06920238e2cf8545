/*
 * WebView subclass that wraps the platform input connection so that each edit, editor action or
 * key-down from the keyboard first fires a callback that carries no data. The listener field is
 * volatile and is read once per notification, so it can be replaced from another thread.
 * Exceptions from the listener are swallowed, so the edit still reaches the wrapped connection.
 */
package com.quadavio.webviewcore.engine;

import android.content.Context;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.view.inputmethod.InputConnectionWrapper;
import android.webkit.WebView;

/**
 * 捕获输入法交互的 WebView
 *
 * <p>用于监听 IME 与 WebView 的交互行为，在检测到用户主动文本输入相关事件时
 * 通知外部，不携带任何输入内容。
 *
 * <p>实现原理：
 * <ul>
 *   <li>覆写 {@link #onCreateInputConnection(EditorInfo)} 返回自定义的
 *       {@link ActivityTrackingInputConnection} 包装类
 *   <li>所有文本编辑相关方法 ({@code commitText}、{@code setComposingText}、
 *       {@code finishComposingText}、{@code deleteSurroundingText} 等)
 *       在调用父类逻辑前先触发 {@link ImeActivityListener#onImeActivity()}
 * </ul>
 *
 * <p><strong>注意：</strong>本类只负责感知"IME 与 WebView 互动"这一事件，
 * 不获取、不记录、不上报任何输入内容。
 */
public class InputAwareWebView extends WebView {

    public interface ImeActivityListener {
        /** IME 与 WebView 发生任何输入互动时回调，不含任何数据 */
        void onImeActivity();
    }

    private volatile ImeActivityListener imeActivityListener;

    public InputAwareWebView(Context context) {
        super(context);
    }

    public void setImeActivityListener(ImeActivityListener listener) {
        this.imeActivityListener = listener;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        // If the base view returns null, nothing is wrapped, and no notifications can happen for
        // that input session.
        InputConnection original = super.onCreateInputConnection(outAttrs);
        if (original == null) {
            return null;
        }
        return new ActivityTrackingInputConnection(original);
    }

    private void notifyImeActivity() {
        // Copying the field to a local means a concurrent call to setImeActivityListener(null)
        // cannot cause a null call between the check and the invoke.
        ImeActivityListener l = imeActivityListener;
        if (l != null) {
            try {
                l.onImeActivity();
            } catch (Exception ignored) {
                // 防御性吞掉外部回调抛出的异常，避免影响 IME 正常流程
            }
        }
    }

    private class ActivityTrackingInputConnection extends InputConnectionWrapper {

        ActivityTrackingInputConnection(InputConnection target) {
            super(target, /* mutable= */ false);
        }

        @Override
        public boolean commitText(CharSequence text, int newCursorPosition) {
            // Each override notifies before it delegates, so the listener runs even when the
            // wrapped connection later rejects the edit.
            notifyImeActivity();
            return super.commitText(text, newCursorPosition);
        }

        @Override
        public boolean setComposingText(CharSequence text, int newCursorPosition) {
            notifyImeActivity();
            return super.setComposingText(text, newCursorPosition);
        }

        @Override
        public boolean finishComposingText() {
            notifyImeActivity();
            return super.finishComposingText();
        }

        @Override
        public boolean deleteSurroundingText(int beforeLength, int afterLength) {
            notifyImeActivity();
            return super.deleteSurroundingText(beforeLength, afterLength);
        }

        @Override
        public boolean deleteSurroundingTextInCodePoints(int beforeLength, int afterLength) {
            notifyImeActivity();
            return super.deleteSurroundingTextInCodePoints(beforeLength, afterLength);
        }

        @Override
        public boolean sendKeyEvent(KeyEvent event) {
            // Only the down half of a key press counts, so one physical press notifies once rather
            // than twice. A null event is still forwarded unchanged.
            if (event != null && event.getAction() == KeyEvent.ACTION_DOWN) {
                notifyImeActivity();
            }
            return super.sendKeyEvent(event);
        }

        @Override
        public boolean performEditorAction(int actionCode) {
            notifyImeActivity();
            return super.performEditorAction(actionCode);
        }
    }
}

/*
 * Callback that receives the pages recorded during one timer tick.
 */
package com.quadavio.webviewcore.engine;

import com.quadavio.webviewcore.bean.ActivePage;

import java.util.List;

/**
 * 用户行为监听器
 */
public interface UserActionListener {
    void onTime(List<ActivePage> ticked);
}

package com.quadavio.platform.hgsdk.callback;

/**
 * 跳转Fragment 监听器
 */
public interface FragmentStartListener {

    /**
     * 成功回掉
     */
    void onSuccess();

    /**
     * 失败
     *
     * @param tag       标识
     * @param throwable 错误
     */
    void onFailed(String tag, Throwable throwable);
}

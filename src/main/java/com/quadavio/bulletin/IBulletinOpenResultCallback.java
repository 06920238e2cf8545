package com.quadavio.bulletin;

/**
 * 打开电子公告结果回调
 */
public interface IBulletinOpenResultCallback {

    /**
     * 电子公告打开回调
     * @param result 加载结果（0：成功，1：失败）
     * @param code 错误码
     * @param msg 错误信息
     */
    void onResult(int result, Integer code, String msg);
}

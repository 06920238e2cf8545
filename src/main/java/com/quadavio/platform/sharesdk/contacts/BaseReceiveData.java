package com.quadavio.platform.sharesdk.contacts;

/**
 * 转发给渠道的回调数据基类
 */
public class BaseReceiveData {
}

/*
 * Abstract contract that every share channel extends: share sends one request and reports its
 * outcome through the callback, getPlatformId lists the ids a channel answers to.
 */
package com.quadavio.platform.sharesdk.platform;

import android.content.Context;

import com.quadavio.platform.sharesdk.HGShareApiCallback;
import com.quadavio.platform.sharesdk.contacts.BaseReceiveData;
import com.quadavio.platform.sharesdk.contacts.HGShareData;

import java.util.ArrayList;

/**
 * 渠道基类
 *
 */
public abstract class BasePlatform {
    public abstract void share(Context context, String shareType, HGShareData data, HGShareApiCallback hgShareApiCallback);//应包含渠道自己处理图片
    public abstract String getPlatformName();
    public abstract ArrayList<Integer> getPlatformId();
    /**
     * Channels that don't override this get ShareCapability.defaults() for every media id.
     */
    public ShareCapability getShareCapability(int mediaId) {
        return ShareCapability.defaults();
    };
    public abstract void receiveResult(int type, BaseReceiveData baseReceiveData);
}

/*
 * Holds four integer edge insets, can convert them in place with DisplayUtils.px2dp, and prints
 * them as a JSON object string.
 */
package com.quadavio.webviewcore.bean;

import android.content.Context;

import com.quadavio.webviewcore.utils.DisplayUtils;

import org.json.JSONObject;

public class SafeArea {

    public int left;

    public int top;

    public int right;

    public int bottom;

    public SafeArea(int left, int top, int right, int bottom) {
        this.left = left;
        this.top = top;
        this.right = right;
        this.bottom = bottom;
    }

    /**
     * Each field is overwritten with its converted value, so a second call converts the already
     * converted numbers again.
     */
    public void toDpUnit(Context context) {
        left = DisplayUtils.px2dp(context, left);
        top = DisplayUtils.px2dp(context, top);
        right = DisplayUtils.px2dp(context, right);
        bottom = DisplayUtils.px2dp(context, bottom);
    }

    @Override
    public String toString() {
        try {
            JSONObject j = new JSONObject();
            j.put("left", left);
            j.put("top", top);
            j.put("right", right);
            j.put("bottom", bottom);
            return j.toString();
        } catch (Exception e) {
            // Returns an empty string rather than throwing if building the JSON fails.
            return "";
        }
    }

}

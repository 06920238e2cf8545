/*
 * Decides whether the WeChat payment option should be folded, from a page-level display flag and
 * the list of offered payment channels. readFoldWechat reads that flag from a page-detail object.
 * shouldFoldWechat combines a flag with the channel array and returns true only when WeChat and an
 * Alipay-type channel are both present.
 */
package com.quadavio.platform.hgsdk.module.pay;

import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public final class WechatFoldPolicy {
    private static final String KEY = "key";
    private static final String DISPLAY_MODE = "displayMode";

    private WechatFoldPolicy() {
    }

    public static boolean readFoldWechat(JSONObject pageDetail) {
        if (pageDetail == null) {
            return false;
        }
        try {
            // optInt yields 0 when displayMode is missing or not numeric, so only an exact value
            // of 1 turns folding on; the catch covers any other runtime failure of the lookup.
            return pageDetail.optInt(DISPLAY_MODE) == 1;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /**
     * Worked example: [{key:"wechat"},{key:"alipay"}] gives a count of 2 with both flags set, so
     * the result is true; with isForeign true, [{key:"wechat"},{key:"pcredit"}] skips pcredit,
     * leaves the count at 1, and returns false.
     */
    public static boolean shouldFoldWechat(JSONArray payData, boolean isForeign, boolean foldWechat) {
        if (!foldWechat || payData == null) {
            return false;
        }
        Set<String> seenKeys = new HashSet<>();
        int eligibleCount = 0;
        boolean hasWechat = false;
        boolean hasDisplayedAlipayGroup = false;

        for (int i = 0; i < payData.length(); i++) {
            Object optValue = payData.opt(i);
            if (!(optValue instanceof JSONObject)) {
                continue;
            }
            Object jsonKey = ((JSONObject) optValue).opt(KEY);
            // Entries that are not objects, or whose key is absent, not a string, or empty, are
            // ignored rather than failing the check.
            if (!(jsonKey instanceof String) || ((String) jsonKey).isEmpty()) {
                continue;
            }

            String key = (String) jsonKey;
            boolean isWechat = "wechat".equals(key);
            boolean isAlipay = "alipay".equals(key);
            boolean isPcredit = "pcredit".equals(key);
            if (!(isWechat || isAlipay || isPcredit)) {
                continue;
            }
            if (isForeign && isPcredit) {
                continue;
            }
            // Repeated keys count once, so two "wechat" entries still leave the count at 1.
            if (!seenKeys.add(key)) {
                continue;
            }
            eligibleCount++;
            if (isWechat) {
                hasWechat = true;
            } else {
                // Both alipay and pcredit count toward the Alipay group.
                hasDisplayedAlipayGroup = true;
            }
        }

        return eligibleCount > 1 && hasWechat && hasDisplayedAlipayGroup;
    }
}

/*
 * Holds the three string fields of a raw payment result map and classifies its status code against
 * fixed constants. The Check methods compare that code as a string, so a missing status never
 * matches any of them.
 */
package com.quadavio.platform.hgsdk.module.pay.alipay;

import android.text.TextUtils;

import java.util.Map;

public class AliPayResult {
    public final static String RESULT_STATUS_SUC = "9000";
    public final static String RESULT_STATUS_CANCEL = "6001";
    public final static String PAGEPAY_RESULT_ACTION="alipage_pay";

    /**
     * Codes for which CheckIfNeedConfirmOrder returns true; the success code is included.
     */
    private final static String[] RESULT_STATUS_CONTINUE = new String[]{"9000", "8000", "6004"};

    private String resultStatus;
    private String memo;
    private String result;

    public AliPayResult(Map<String, String> rawResult) {
        // A null map leaves every field null, so every Check method returns false.
        if (rawResult == null) {
            return;
        }

        // Only the keys resultStatus, result and memo are read; any other key is ignored.
        for (String key : rawResult.keySet()) {
            if (TextUtils.equals(key, "resultStatus")) {
                resultStatus = rawResult.get(key);
            } else if (TextUtils.equals(key, "result")) {
                result = rawResult.get(key);
            } else if (TextUtils.equals(key, "memo")) {
                memo = rawResult.get(key);
            }
        }
    }

    @Override
    public String toString() {
        return "resultStatus={" + resultStatus + "};memo={"
                + memo + "};result={" + result + "}";
    }

    /**
     * Example: a resultStatus of "8000" returns true, "6001" returns false, and null returns false
     * because the constant is the receiver of equals.
     */
    public boolean CheckIfNeedConfirmOrder()
    {
       for(String res:RESULT_STATUS_CONTINUE)
       {
           if(res.equals(resultStatus))
               return true;
       }
       return false;
    }

    public boolean CheckIfUserCancel()
    {
       return RESULT_STATUS_CANCEL.equals(resultStatus);
    }

    public boolean CheckEnsuredSuc()
    {
        return RESULT_STATUS_SUC.equals(resultStatus);
    }

    public String getResultStatus() {
        return resultStatus;
    }

    public String getMemo() {
        return memo;
    }

    public String getResult() {
        return result;
    }
}

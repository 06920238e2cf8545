/*
 * Holds the SDK's current phase in the mutable static State, which is compared against the
 * numbered constants NONE through SCAN_LOGIN_ING.
 */
package com.quadavio.platform.hgsdk.contants;

public class SDKState {
    /**
     * SDK状态，默认为0
     */
    public static int State = 0;

    /**
     * 默认无状态
     */
    public static final int NONE = 0;

    public static final int INIT_ING = 1;

    public static final int INIT_FINISH = 2;

    public static final int LOGIN_ING = 3;

    public static final int LOGIN_FINISH = 4;

    public static final int OPEN_VERIFY_PAGE = 5;

    public static final int OPEN_USER_CENTER = 6;

    public static final int PAY_ING = 7;

    public static final int QUERY_DLC = 8;

    public static final int SCAN_LOGIN_ING = 9;
}

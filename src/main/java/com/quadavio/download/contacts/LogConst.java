/*
 * Integer log levels passed to LogHelper.Log, plus a shared message string.
 */
package com.quadavio.download.contacts;

public class LogConst {
    public static final int DLOG = 0;
    public static final int WLOG = 1;
    public static final int ELOG = 2;
    
    public static String NEED_BE_INITIALIAZTION = "need be Initialization";
}

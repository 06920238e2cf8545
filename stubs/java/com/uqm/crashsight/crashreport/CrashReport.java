/*
 * Records, under one class-wide lock, what the app hands the crash reporter: the setters and
 * initCrashReport overwrite static fields, postException appends an entry holding its own copy of
 * the extra map, and getUserData and getPostedExceptions return copies, so changes to a returned
 * map or list do not reach the stored ones.
 */
package com.uqm.crashsight.crashreport;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the CrashSight crash reporter (not served on Maven Central); not the vendor's code.
 * It uploads nothing: it keeps, in memory, the settings, user data and exceptions it is given,
 * with only the members this project calls.
 */
public final class CrashReport {

    /** One exception handed to {@link #postException}. */
    public static final class PostedException {
        public final int category;
        public final String name;
        public final String message;
        public final String stack;
        public final Map<String, String> extra;

        PostedException(int category, String name, String message, String stack, Map<String, String> extra) {
            this.category = category;
            this.name = name;
            this.message = message;
            this.stack = stack;
            this.extra = extra == null ? Collections.emptyMap() : new HashMap<>(extra);
        }
    }

    private static final Map<String, String> USER_DATA = new HashMap<>();
    private static final List<PostedException> POSTED = new ArrayList<>();
    private static String serverUrl;
    private static String appId;
    private static String userId;

    private CrashReport() {
    }

    public static synchronized void setServerUrl(String url) {
        serverUrl = url;
    }

    public static synchronized void initCrashReport(Context context, String crashSightAppId, boolean debug) {
        appId = crashSightAppId;
    }

    public static synchronized void putUserData(Context context, String key, String value) {
        USER_DATA.put(key, value);
    }

    public static synchronized void setUserId(String id) {
        userId = id;
    }

    public static synchronized void postException(int category, String name, String message, String stack,
                                                  Map<String, String> extraInfo) {
        POSTED.add(new PostedException(category, name, message, stack, extraInfo));
    }

    public static synchronized Map<String, String> getUserData() {
        return new HashMap<>(USER_DATA);
    }

    public static synchronized String getUserId() {
        return userId;
    }

    public static synchronized List<PostedException> getPostedExceptions() {
        return new ArrayList<>(POSTED);
    }
}

/*
 * Pulls pieces out of URL strings with the platform Uri parser: the last two labels of the host,
 * and the final path segment as a file name.
 */
package com.quadavio.webviewcore.utils;

import android.net.Uri;
import android.text.TextUtils;

public class FormatUtils {

    /**
     * The last two labels of the URL's host: "https://a.b.example.com/x" gives "example.com".
     * Null when the URL has no host.
     */
    public static String getTopDomain(String url) {
        if (TextUtils.isEmpty(url)) {
            return null;
        }
        String host = Uri.parse(url).getHost();
        if (TextUtils.isEmpty(host)) {
            return null;
        }
        String[] labels = host.split("\\.");
        // A single-label host, such as one with no dot at all, is returned whole.
        if (labels.length < 2) {
            return host;
        }
        // Host "x.y.z" splits into three labels and gives "y.z".
        return labels[labels.length - 2] + "." + labels[labels.length - 1];
    }

    /**
     * The last path segment of the URL: "https://cdn.example/font/a.ttf?v=1" gives "a.ttf".
     */
    public static String getFileName(String url) {
        String name = Uri.parse(url).getLastPathSegment();
        // Null, as for a URL with no path, becomes an empty string so callers need no null check.
        return name != null ? name : "";
    }
}

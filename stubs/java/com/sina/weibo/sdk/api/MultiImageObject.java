/* Stand-in for the Weibo open SDK (com.sina.weibo.sdk), whose native part does not load here.
 * Not the vendor's code: only the members the share SDK calls, written from its callers. */
package com.sina.weibo.sdk.api;

import android.net.Uri;

import java.util.ArrayList;

public class MultiImageObject {
    public ArrayList<Uri> imageList;
}

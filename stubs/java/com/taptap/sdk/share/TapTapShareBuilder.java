/* Stand-in for the TapTap SDK (com.taptap.sdk), which Maven Central does not serve.
 * Not the vendor's code: only the members this project calls, written from its callers. */
package com.taptap.sdk.share;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import com.taptap.sdk.core.TapTapSdk;
import com.taptap.sdk.share.utils.TapTapShareUtil;

import java.util.ArrayList;
import java.util.List;

public class TapTapShareBuilder {
    private String title = "";
    private String contents = "";
    private final ArrayList<Uri> footerImages = new ArrayList<>();

    public TapTapShareBuilder addTitle(String title) {
        this.title = title;
        return this;
    }

    public TapTapShareBuilder addContents(String contents) {
        this.contents = contents;
        return this;
    }

    public TapTapShareBuilder addFooterImageUrls(List<Uri> uris) {
        footerImages.addAll(uris);
        return this;
    }

    public Request build() {
        return new Request(this);
    }

    /** A built post; share hands it to the TapTap app by an ACTION_SEND intent. */
    public static class Request {
        private final TapTapShareBuilder builder;

        Request(TapTapShareBuilder builder) {
            this.builder = builder;
        }

        /** 0 handed over, -1 TapTap missing, 1 SDK not initialised. */
        public int share(Activity activity) {
            if (TapTapSdk.getOptions() == null) {
                return 1;
            }
            Intent intent = new Intent(Intent.ACTION_SEND).setPackage(TapTapShareUtil.TAPTAP_PACKAGE).setType("text/plain")
                    .putExtra(Intent.EXTRA_TITLE, builder.title).putExtra(Intent.EXTRA_TEXT, builder.contents)
                    .putExtra("client_id", TapTapSdk.getOptions().clientId);
            if (!builder.footerImages.isEmpty()) {
                intent.setAction(Intent.ACTION_SEND_MULTIPLE).setType("image/*")
                        .putParcelableArrayListExtra(Intent.EXTRA_STREAM, builder.footerImages)
                        .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            }
            try {
                activity.startActivity(intent);
                return 0;
            } catch (ActivityNotFoundException e) {
                return -1;
            }
        }
    }
}

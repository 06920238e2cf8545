/*
 * Builds the popup's visuals in code. A full-size RelativeLayout centers a grey box with rounded
 * corners (radius 10, colour "color_FF575757") that holds a centered white TextView. The text
 * width and margins are derived from SDKConst.mWidth. Only the two-argument constructor runs
 * _init; the one-argument form yields an empty layout.
 */
package com.quadavio.platform.hgsdk.view.toast;

import android.content.Context;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.contants.SDKConst;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class ToastLayoutView extends RelativeLayout {
    public ToastLayoutView(Context context) {
        super(context);
    }

    public ToastLayoutView(Context context, String msg) {
        super(context);
        // The view fills its parent and centers itself, so the box built in _init lands in the
        // middle of the fragment's root.
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        params.addRule(CENTER_IN_PARENT);
        setLayoutParams(params);
        _init(context, msg);
    }

    private void _init(Context context, String msg) {
        RelativeLayout containerParent = new RelativeLayout(context);
        LayoutParams containerParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        containerParams.addRule(CENTER_IN_PARENT);
        containerParent.setLayoutParams(containerParams);
        containerParent.setBackground(ViewHelper.getRoundDrawable(10, HGResource.getColor(context, "color_FF575757")));

        TextView tvMsg = new TextView(context);
        tvMsg.setGravity(Gravity.CENTER);
        LayoutParams tvParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // Long messages get a fixed width so they wrap
        if (!TextUtils.isEmpty(msg) && msg.length() > 30) {
            // Messages longer than 30 characters get 51% of SDKConst.mWidth. For example, mWidth
            // 1080 gives (int) 550.8 = 550 px. Shorter messages keep WRAP_CONTENT.
            tvParams = new LayoutParams((int) (SDKConst.mWidth * 0.51), LayoutParams.WRAP_CONTENT);

        }
        tvParams.addRule(CENTER_HORIZONTAL);
        // The horizontal margin is mWidth*0.41*0.05 and the vertical margin is mWidth*0.41*0.03.
        // With mWidth 1080 these are (int) 22.14 = 22 px and (int) 13.284 = 13 px, which pad the
        // text inside the grey box.
        tvParams.setMargins((int) (SDKConst.mWidth * 0.41 * 0.05), (int) (SDKConst.mWidth * 0.41 * 0.03), (int) (SDKConst.mWidth * 0.41 * 0.05), (int) (SDKConst.mWidth * 0.41 * 0.03));
        tvMsg.setLayoutParams(tvParams);

        // A null or empty msg leaves the TextView blank, so only the padded box shows.
        if (!TextUtils.isEmpty(msg)) {
            tvMsg.setText(msg);
        }
        tvMsg.setTextColor(HGResource.getColor(context, "color_FFFFFF"));
        // sp2Pixel has already converted 16sp to pixels, so COMPLEX_UNIT_PX applies that value
        // without scaling it again.
        tvMsg.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 16f));
        containerParent.addView(tvMsg);

        addView(containerParent);
    }

}

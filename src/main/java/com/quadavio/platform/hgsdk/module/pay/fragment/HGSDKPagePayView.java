/*
 * Builds, in code, a full-screen white page: a vertical LinearLayout holding a header bar with a
 * WebView below it, added as the only child of this RelativeLayout. The header centers a title
 * TextView and puts a back area at the left and a cancel area at the right, each wrapping a small
 * icon. The title, back area, cancel area and WebView get resource ids so that other code can look
 * them up to set the title, load a page and attach click handlers. This class sets no text, URL or
 * listener itself. Every size comes from bgViewLayout, so _init must assign it before it calls
 * getTopView.
 */
package com.quadavio.platform.hgsdk.module.pay.fragment;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.quadavio.platform.hgsdk.R;
import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;
import com.quadavio.platform.hgsdk.utils.Utils;

public class HGSDKPagePayView extends RelativeLayout {

    /**
     * Only its width is ever read, as the base for header height and icon sizes. It is never set
     * on a view as layout params.
     */
    private LinearLayout.LayoutParams bgViewLayout;

    public HGSDKPagePayView(Context context) {
        super(context);
        _init(context);
    }

    /**
     * 初始化
     */
    private void _init(Context context) {
        LinearLayout linearLayout = new LinearLayout(context);
        linearLayout.setOrientation(LinearLayout.VERTICAL);
        linearLayout.setBackgroundColor(Color.WHITE);
        // Must be assigned before getTopView runs, because the header reads bgViewLayout.width for
        // all its sizes.
        bgViewLayout = new LinearLayout.LayoutParams(ViewHelper.getWidth(context, 1.0f), ViewHelper.getHeight(context, 1.0f));
        linearLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));

        RelativeLayout topRelativeLayout = getTopView(context, linearLayout);
        // Added before the WebView, so in the vertical layout the header sits on top and the page
        // fills what is left below it.
        linearLayout.addView(topRelativeLayout);

        WebView webView = new WebView(context);
        webView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        // The id is what lets code outside this class find the WebView and load content into it.
        webView.setId(R.id.hg_page_pay_view_web_view_page_pay);
        linearLayout.addView(webView);

        addView(linearLayout);
    }

    /**
     * 获取头部view
     */
    private RelativeLayout getTopView(Context context, LinearLayout linearLayout) {
        RelativeLayout topRelativeLayout = new RelativeLayout(context);
        // Header height is 5% of the base width. For example, a width of 1080 gives a header 54 px
        // tall.
        topRelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (bgViewLayout.width * 0.05)));
        topRelativeLayout.setBackgroundColor(HGResource.getColor(context, "color_FFFFFF"));

        //标题
        TextView textView = new TextView(context);
        RelativeLayout.LayoutParams textViewLayoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        textViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        textView.setLayoutParams(textViewLayoutParams);
        // The title has an id but no text here; the text has to be set through that id.
        textView.setId(R.id.hg_page_pay_view_text_view_title);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, Utils.sp2Pixel(context, 18));
        textView.setTextColor(HGResource.getColor(context, "color_000000"));
        topRelativeLayout.addView(textView);

        //左上角的退出按钮
        RelativeLayout layoutBackView = new RelativeLayout(context);
        // The back area is 10% of the width (1080 → 108 px) and spans the full header height. It
        // has no alignment rule, so it sits at the left edge.
        RelativeLayout.LayoutParams layoutBackViewLayoutParams = new RelativeLayout.LayoutParams((int)(bgViewLayout.width * 0.1),RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutBackView.setLayoutParams(layoutBackViewLayoutParams);
        // The click target is this whole area, found by its id, not just the small icon inside it.
        layoutBackView.setId(R.id.hg_page_pay_view_button_back);

        ImageView imageView1 = new ImageView(context);
        // The icon is a square 3% of the width: 1080 × 0.03 = 32.4, which is cut to 32 px by the
        // int cast.
        RelativeLayout.LayoutParams rlImageViewParams1 = new RelativeLayout.LayoutParams((int)(bgViewLayout.width * 0.03), (int)(bgViewLayout.width * 0.03));
        rlImageViewParams1.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlImageViewParams1.setMargins(0, 0, 0, 0);
        imageView1.setLayoutParams(rlImageViewParams1);
        imageView1.setBackgroundResource( HGResource.getDrawableId(context, "hg_sdk_icon_back_sel"));

        layoutBackView.addView(imageView1);
        topRelativeLayout.addView(layoutBackView);

        //右上角的退出按钮
        RelativeLayout layoutCancelView = new RelativeLayout(context);
        RelativeLayout.LayoutParams layoutCancelViewLayoutParams = new RelativeLayout.LayoutParams((int)(bgViewLayout.width * 0.1),RelativeLayout.LayoutParams.MATCH_PARENT);
        // ALIGN_PARENT_RIGHT pins the cancel area to the right edge, mirroring the back area on
        // the left.
        layoutCancelViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutCancelView.setLayoutParams(layoutCancelViewLayoutParams);
        layoutCancelView.setId(R.id.hg_page_pay_view_button_cancel);

        ImageView imageView2 = new ImageView(context);
        RelativeLayout.LayoutParams rlImageViewParams2 = new RelativeLayout.LayoutParams((int)(bgViewLayout.width * 0.03), (int)(bgViewLayout.width * 0.03));
        rlImageViewParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        rlImageViewParams2.setMargins(0, 0, 0, 0);
        imageView2.setLayoutParams(rlImageViewParams2);
        imageView2.setBackgroundResource( HGResource.getDrawableId(context, "hg_sdk_icon_close_light"));

        layoutCancelView.addView(imageView2);
        topRelativeLayout.addView(layoutCancelView);
        return topRelativeLayout;
    }
}

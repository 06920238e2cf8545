/*
 * Builds, entirely in code, a full-screen share panel: a transparent mask that closes the fragment
 * when tapped, above a bottom strip holding a horizontally scrolling row of platform icons and a
 * separate download icon. The constructor derives one reference length, defaultWidth, from the
 * display and then calls _init, which sizes the strip and icons as fractions of it. Each requested
 * platform name adds one or two icons whose clicks pass a numeric share id, and usually the icon's
 * current position in the row, to the BaseFragment; the download icon passes id 0. Animations from
 * AnimationManager fade in the strip and slide in the icons.
 */
package com.quadavio.platform.sharesdk.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.quadavio.platform.sharesdk.fragment.BaseFragment;
import com.quadavio.platform.sharesdk.util.AnimationManager;

import java.util.ArrayList;

public class HGSDKShareView extends LinearLayout {
    /**
     * Platform names in display order; they are read only once, in _init, so later changes to this
     * list do not alter the row already built.
     */
    private final ArrayList<String> platformStr;
    private final BaseFragment baseFragment;
    /**
     * Reference length in pixels: the longer screen side, capped near 1.77 times the shorter side;
     * strip and icon sizes are fractions of it.
     */
    private int defaultWidth;

    public HGSDKShareView(Context context, ArrayList<String> platformStr, BaseFragment baseFragment) {
        super(context);
        this.platformStr = platformStr;
        this.baseFragment = baseFragment;
        defaultWidth = Math.max(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        int minWindowSide = Math.min(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().heightPixels);
        double windowsRatio = defaultWidth * 1.0 / minWindowSide;
        // On wider screens the long side is cut back to about 1.77 times the short side, e.g.
        // 2400x1080 gives ratio ≈ 2.222, a cut of (0.452*1080) = 488 and defaultWidth 1912;
        // 1920x1080 (ratio ≈ 1.778) also ends at 1912, while a 4:3 screen keeps its long side.
        if (windowsRatio > 1.77) {
            defaultWidth -= (int) ((windowsRatio - 1.77) * minWindowSide);
        }
        // _init must run after defaultWidth is set, since its sizes are derived from that value.
        _init(context);
    }

    private void _init(Context context) {
        this.setBackgroundColor(Color.TRANSPARENT);
        LinearLayout.LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        this.setLayoutParams(layoutParams);
        this.setOrientation(LinearLayout.VERTICAL);
        // Children stack vertically and are pushed to the bottom, so the share strip sits at the
        // lower edge.
        this.setGravity(Gravity.BOTTOM);

        RelativeLayout mask = new RelativeLayout(context);
        RelativeLayout.LayoutParams maskParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Tapping the mask closes the hosting fragment.
        mask.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseFragment.close();
            }
        });
        mask.setLayoutParams(maskParams);
        this.addView(mask);

        RelativeLayout divide = new RelativeLayout(context);
        // 展示动画
        divide.setAnimation(AnimationManager.getInstance().getAlphaAnimation(480L));
        // Strip height is a tenth of defaultWidth, e.g. 191 px when defaultWidth is 1912.
        LinearLayout.LayoutParams divideParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (defaultWidth * 0.1));
        GradientDrawable gradient = new GradientDrawable();
        // Opaque black at the bottom fades to transparent at the top, and alpha 204 of 255 dims
        // the whole gradient to about 80%.
        gradient.setOrientation(GradientDrawable.Orientation.BOTTOM_TOP);
        int[] color = {Color.argb(255, 0, 0, 0), Color.argb(0, 0, 0, 0)};
        gradient.setAlpha(204);
        gradient.setColors(color);
        gradient.setShape(GradientDrawable.RECTANGLE);
        divide.setBackground(gradient);
        divide.setGravity(Gravity.END);
        divide.setLayoutParams(divideParams);

        RelativeLayout iconRelativeLayout = new RelativeLayout(context);
        // The icon area is 80% of defaultWidth wide and centred in the strip.
        RelativeLayout.LayoutParams iconParams = new RelativeLayout.LayoutParams((int) (defaultWidth * 0.8), ViewGroup.LayoutParams.MATCH_PARENT);
        iconParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        iconRelativeLayout.setLayoutParams(iconParams);

        HorizontalScrollView horizontalScrollView = new HorizontalScrollView(context);
        horizontalScrollView.setHorizontalFadingEdgeEnabled(true);
        RelativeLayout.LayoutParams scrollViewIConParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        scrollViewIConParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        horizontalScrollView.setLayoutParams(scrollViewIConParams);
        horizontalScrollView.setHorizontalScrollBarEnabled(false);

        LinearLayout shareIconsContainer = new LinearLayout(context);
        // The icon row is fixed at 70% of defaultWidth, with its icons centred in it.
        shareIconsContainer.setLayoutParams(new LayoutParams((int) (defaultWidth * 0.7), ViewGroup.LayoutParams.MATCH_PARENT));
        shareIconsContainer.setOrientation(LinearLayout.HORIZONTAL);
        // A transparent drawable shown only between icons acts as a gap of 3% of defaultWidth,
        // e.g. 57 px for 1912.
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(Color.TRANSPARENT);
        drawable.setSize((int) (defaultWidth * 0.03), LayoutParams.MATCH_PARENT);
        shareIconsContainer.setDividerDrawable(drawable);
        shareIconsContainer.setShowDividers(LinearLayout.SHOW_DIVIDER_MIDDLE);
        shareIconsContainer.setGravity(Gravity.CENTER);
        // Icons are square, 6% of defaultWidth per side, e.g. 114 px for 1912; the same side is
        // reused for the download button.
        int buttonSide = (int) (defaultWidth * 0.06);
        LayoutParams iconLayoutParams = new LayoutParams(buttonSide, buttonSide);
        iconLayoutParams.gravity = Gravity.CENTER;
        // Names are matched case-sensitively; an unlisted name adds nothing and a repeated name
        // adds its icons again. weChat and qq each add two icons (ids 1-2 and 3-4), the others one
        // each, ids 5 to 9.
        for (String element : platformStr) {
            switch (element) {
                case "weChat":
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_wechat_friend", 1, iconLayoutParams, shareIconsContainer));
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_wechat_zone", 2, iconLayoutParams, shareIconsContainer));
                    break;
                case "qq":
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_qq_friend", 3, iconLayoutParams, shareIconsContainer));
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_qq_zone", 4, iconLayoutParams, shareIconsContainer));
                    break;
                case "weibo":
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_weibo", 5, iconLayoutParams, shareIconsContainer));
                    break;
                case "douyin":
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_douying", 6, iconLayoutParams, shareIconsContainer));
                    break;
                case "taptap":
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_taptap", 7, iconLayoutParams, shareIconsContainer));
                    break;
                case "bilibili":
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_bilibili", 8, iconLayoutParams, shareIconsContainer));
                    break;
                case "skLand":
                    // skLand uses the overload without a parent, so its click reports index -1
                    // rather than its position.
                    shareIconsContainer.addView(getShareIcon(context, "hg_platform_shar_skland", 9, iconLayoutParams));
                    break;
            }
        }
        horizontalScrollView.addView(shareIconsContainer);
        ImageView scrollLeft = new ImageView(context);
        RelativeLayout.LayoutParams scrollLeftParams = new RelativeLayout.LayoutParams((int) (defaultWidth * 0.1), ViewGroup.LayoutParams.MATCH_PARENT);
        scrollLeftParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        scrollLeft.setLayoutParams(scrollLeftParams);
        scrollLeft.setBackground(new GradientDrawable(GradientDrawable.Orientation.LEFT_RIGHT, new int[]{Color.argb(255, 0, 0, 0), Color.argb(0, 0, 0, 0)}));
        scrollLeft.setAlpha(0.3f);
        iconRelativeLayout.addView(horizontalScrollView);
        divide.addView(iconRelativeLayout);

        RelativeLayout download = new RelativeLayout(context);
        // The download slot is 10% of defaultWidth wide and pinned to the strip's right edge, with
        // the button centred in it.
        RelativeLayout.LayoutParams downloadParams = new RelativeLayout.LayoutParams((int) (defaultWidth * 0.1), ViewGroup.LayoutParams.MATCH_PARENT);
        downloadParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        download.setLayoutParams(downloadParams);

        RelativeLayout.LayoutParams downloadButtonParams = new RelativeLayout.LayoutParams(buttonSide, buttonSide);
        downloadButtonParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        // Share id 0 marks the download action; this overload makes its click report index -1.
        download.addView(getShareIcon(context, "hg_platform_shar_download", 0, downloadButtonParams));
        divide.addView(download);
        // The icon row and the download slot both slide in using the same 480 value as the strip's
        // fade.
        shareIconsContainer.startAnimation(AnimationManager.getInstance().getTranslateAnimation(480L));
        download.startAnimation(AnimationManager.getInstance().getTranslateAnimation(480L));
        this.addView(divide);
    }

    /**
     * Looks up the background by name among the app's mipmap resources; a name not found yields id
     * 0, which leaves the icon with no background. A click calls clickShare with the given id and
     * index -1.
     */
    private ImageView getShareIcon(Context context, String shareIconStr, final int shareId, MarginLayoutParams iconLayoutParams) {
        ImageView shareIcon = new ImageView(context);
        shareIcon.setBackgroundResource(context.getResources().getIdentifier(shareIconStr, "mipmap", context.getPackageName()));
        shareIcon.setLayoutParams(iconLayoutParams);
        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                baseFragment.clickShare(shareId, -1);
            }
        });
        return shareIcon;
    }

    /**
     * Like the other overload, but the index is read from parent at click time, so it counts only
     * icons before this one (dividers are not children), e.g. 0 for the WeChat friend icon when
     * weChat is listed first.
     */
    private ImageView getShareIcon(Context context, String shareIconStr, final int shareId, MarginLayoutParams iconLayoutParams, final LinearLayout parent) {
        final ImageView shareIcon = new ImageView(context);
        shareIcon.setBackgroundResource(context.getResources().getIdentifier(shareIconStr, "mipmap", context.getPackageName()));
        shareIcon.setLayoutParams(iconLayoutParams);
        shareIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int index = parent.indexOfChild(shareIcon);
                baseFragment.clickShare(shareId, index);
            }
        });
        return shareIcon;
    }
}

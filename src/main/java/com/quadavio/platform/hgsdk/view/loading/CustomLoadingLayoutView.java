/*
 * Builds a loading indicator view in code: a full-size inner RelativeLayout holding a square,
 * centered box with rounded corners and an animated icon in its middle. The constructor runs the
 * whole build and takes the box side from the screen's pixel metrics and orientation at that
 * moment, so a later rotation does not resize it. Layout and numbers match LoadingLayoutView.
 */
package com.quadavio.platform.hgsdk.view.loading;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.util.DisplayMetrics;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.quadavio.platform.hgsdk.module.HGResource;
import com.quadavio.platform.hgsdk.module.ViewHelper;

public class CustomLoadingLayoutView extends RelativeLayout {

    public CustomLoadingLayoutView(Context context) {
        super(context);
        _init(context);
    }

    private void _init(Context context) {
        RelativeLayout rlRoot = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout round_rl = new RelativeLayout(context);

        DisplayMetrics metric = context.getResources().getDisplayMetrics();

        RelativeLayout.LayoutParams round_rlp;
        int width = metric.widthPixels;
        int height = metric.heightPixels;

        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Portrait uses 9.5% of the screen height and landscape 9.5% of the width; a 1080x2400
            // portrait screen gives (int)(2400*0.095) = 228 px.
            int length = (int) (height * 0.095);
            round_rlp = new RelativeLayout.LayoutParams(length, length);
        } else {
            int length = (int) (width * 0.095);
            round_rlp = new RelativeLayout.LayoutParams(length, length);
        }
        round_rl.setLayoutParams(round_rlp);

        // Adding the rule after setLayoutParams still takes effect because the view holds this
        // same params object.
        round_rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The corner radius is 4% of the side, truncated: a 228 px box gets radius 9.
        round_rl.setBackground(ViewHelper.getRoundDrawable((int)(round_rl.getLayoutParams().width*0.04), HGResource.getColor(context,"color_282828")));
        // If the lookup throws or returns something other than an AnimationDrawable, the exception
        // is only printed and the box shows without an icon.
        try {
            AnimationDrawable animationDrawable = (AnimationDrawable) HGResource.getDrawable(context, "hg_sdk_loading");
            ImageView ivLoadingIcon = new ImageView(context);
            // The icon is 62.5% of the box side, so 142 px in a 228 px box.
            RelativeLayout.LayoutParams ivLoadinglp = new RelativeLayout.LayoutParams((int)(round_rl.getLayoutParams().width*0.625), (int)(round_rl.getLayoutParams().width*0.625));
            ivLoadinglp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivLoadingIcon.setImageDrawable(animationDrawable);
            ivLoadingIcon.setLayoutParams(ivLoadinglp);
            round_rl.addView(ivLoadingIcon);
            animationDrawable.start();
        }catch (Exception e){
            e.printStackTrace();
        }
        rlRoot.addView(round_rl);
        CustomLoadingLayoutView.this.addView(rlRoot, rlpRoot);
    }
}

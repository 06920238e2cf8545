/*
 * Draws the loading indicator that LoadingFragment places in its dialog: a full-size inner
 * RelativeLayout holding a centered square box with rounded corners and an animated icon. The
 * constructor computes every size once, from the screen's pixel metrics and the orientation at
 * that moment.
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

public class LoadingLayoutView extends RelativeLayout {

    public LoadingLayoutView(Context context) {
        super(context);
        _init(context);
    }

    private void _init(Context context) {
        RelativeLayout rlRoot = new RelativeLayout(context);
        RelativeLayout.LayoutParams rlpRoot = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        RelativeLayout round_rl = new RelativeLayout(context);

        DisplayMetrics metric = context.getResources().getDisplayMetrics();
        int width = metric.widthPixels;
        int height = metric.heightPixels;

        RelativeLayout.LayoutParams round_rlp;
        if(context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT){
            // Landscape example: a 2400x1080 screen gives (int)(2400*0.095) = 228 px, the same
            // side as the matching portrait case.
            int length = (int) (height * 0.095);
            round_rlp = new RelativeLayout.LayoutParams(length, length);
        } else {
            int length = (int) (width * 0.095);
            round_rlp = new RelativeLayout.LayoutParams(length, length);
        }

        round_rl.setLayoutParams(round_rlp);
        // The rule lands in the params the view already holds, because they are the same object.
        round_rlp.addRule(RelativeLayout.CENTER_IN_PARENT);
        // The radius is 4% of the side (9 px for 228), and the colour is looked up by its resource
        // name.
        round_rl.setBackground(ViewHelper.getRoundDrawable((int)(round_rl.getLayoutParams().width*0.04), HGResource.getColor(context,"color_282828")));
        try {
            // A drawable that is not an AnimationDrawable causes a ClassCastException, which is
            // caught and printed, leaving an empty box.
            AnimationDrawable animationDrawable = (AnimationDrawable) HGResource.getDrawable(context, "hg_sdk_loading");
            ImageView ivLoadingIcon = new ImageView(context);
            // The icon side is 62.5% of the box, so 142 px for a 228 px box.
            RelativeLayout.LayoutParams ivLoadinglp = new RelativeLayout.LayoutParams((int)(round_rl.getLayoutParams().width*0.625), (int)(round_rl.getLayoutParams().width*0.625));
            ivLoadinglp.addRule(RelativeLayout.CENTER_IN_PARENT);
            ivLoadingIcon.setImageDrawable(animationDrawable);
            ivLoadingIcon.setLayoutParams(ivLoadinglp);
            round_rl.addView(ivLoadingIcon);
            // The animation is started here, during construction, so it is already running when
            // the view appears.
            animationDrawable.start();
        }catch (Exception e){
            e.printStackTrace();
        }
        rlRoot.addView(round_rl);
        LoadingLayoutView.this.addView(rlRoot, rlpRoot);
    }
}

/*
 * Shows and closes a LoadingFragment for an activity context. show() adds a new fragment through
 * Utils under the tag loading_fragment, and dismiss() sends a package-scoped broadcast that the
 * fragment's receiver turns into a dismissal. The isShow flag stops a second fragment from being
 * added while one is tracked.
 */
package com.quadavio.platform.hgsdk.view.loading;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.quadavio.platform.hgsdk.utils.Utils;
import com.quadavio.platform.hgsdk.utils.log.ULog;

public class LoadingDialog {

    private Context s_Context;
    private boolean isShow;

    private static final String TAG = "LoadingDialog";

    public LoadingDialog(Context mContext) {
        s_Context = mContext;
    }

    public void show() {
        if (isShow) {
            ULog.d(TAG, "show(): LoadingDialog is already showing! ignore!");
        } else {
            isShow = true;
            LoadingFragment loadingFragment = new LoadingFragment();
            Utils.showAndroidPackageFragment(s_Context, loadingFragment, "loading_fragment");
        }
    }

    public void dismiss() {
        // The flag is cleared before the context check, so a later show() adds a fresh fragment
        // even if no broadcast went out. The context must be an Activity, since it is cast.
        isShow = false;
        if(s_Context!=null){
            Intent intent=new Intent();
            Activity loadingAc = (Activity)s_Context;
            if(loadingAc!=null){
                intent.setPackage(loadingAc.getPackageName());
                intent.setAction("dismiss_loading_"+loadingAc.getPackageName());
                loadingAc.sendBroadcast(intent);
            }
        }
    }

    public boolean isShow() {
        return isShow;
    }

    public Context getContext() {
        return s_Context;
    }

}

/*
 * Receives results that the Douyin open SDK sends back. onCreate creates the API and passes the
 * launching intent to handleIntent, with this activity as the handler, which leads to onResp. A
 * share response is logged under the tag "HGSHARE", and every response closes the activity. onReq
 * and onErrorIntent do nothing and do not call finish.
 */
package com.quadavio.platform.sharesdk.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.bytedance.sdk.open.aweme.common.handler.IApiEventHandler;
import com.bytedance.sdk.open.aweme.common.model.BaseReq;
import com.bytedance.sdk.open.aweme.common.model.BaseResp;
import com.bytedance.sdk.open.aweme.share.Share;
import com.bytedance.sdk.open.douyin.DouYinOpenApiFactory;
import com.bytedance.sdk.open.douyin.api.DouYinOpenApi;

public class DouyinActivity extends Activity implements IApiEventHandler {
    DouYinOpenApi douYinOpenApi;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        douYinOpenApi = DouYinOpenApiFactory.create(this);
        // If creation returns null the intent is never handled, so onResp, and with it finish,
        // does not run.
        if (douYinOpenApi != null){
            douYinOpenApi.handleIntent(getIntent(), this);
        }
    }

    @Override
    public void onReq(BaseReq baseReq) {

    }

    @Override
    public void onResp(BaseResp baseResp) {
        // 4 is the share response type
        if(baseResp.getType() == 4){
            // The cast depends on the type check above, because only responses of type 4 are
            // treated as Share.Response.
            Share.Response response = (Share.Response) baseResp;
            Log.d("HGSHARE","response"+response.errorMsg);
            Log.d("HGSHARE","suberrorCode:"+response.subErrorCode);
            Log.d("HGSHARE","code"+response.subErrorCode);
            Log.d("HGSHARE","state:"+response.state);
        }
        // finish runs for every response type, so this activity shows no screen of its own and
        // returns control once handled.
        finish();
    }

    @Override
    public void onErrorIntent(Intent intent) {

    }
}

/*
 * Handles a WeChat SDK callback by showing a toast for the result code and then closing. onCreate
 * creates the API and passes the launch intent to it, and onNewIntent passes each later intent, so
 * SDK responses arrive in onResp.
 */
package com.zentezo.safeschool.wxapi;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.Logger;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXResultActivity extends BaseActivity implements IWXAPIEventHandler {

    private WXResultActivity activity;
    private IWXAPI api;

    /**
     * Empty, as this screen has no views or data of its own.
     */
    @Override
    protected void initViews() {}
    @Override
    protected void loadData() {}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity = this;
        // The third argument turns on the SDK's signature check.
        api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        api.handleIntent(getIntent(), this);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        if(api == null){
            api = WXAPIFactory.createWXAPI(activity, "YOUR_WECHAT_APP_ID", true);
        }
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq req) {
    }

    @Override
    public void onResp(BaseResp resp) {
        int result = 0;
        // Maps the result code to a message string: success, user cancel and auth denied each get
        // their own, and any other code gets the unknown message.
        switch (resp.errCode) {
            case BaseResp.ErrCode.ERR_OK:
                result = R.string.errcode_success;
                break;
            case BaseResp.ErrCode.ERR_USER_CANCEL:
                result = R.string.errcode_cancel;
                break;
            case BaseResp.ErrCode.ERR_AUTH_DENIED:
                result = R.string.errcode_deny;
                break;
            default:
                result = R.string.errcode_unknown;
                break;
        }
        Logger.log("onResp " + resp.errCode);
        Toast.makeText(this, result, Toast.LENGTH_LONG).show();
        // Finishes after every response, whatever the code.
        this.finish();
    }
}

/*
 * Receives WeChat's payment callback. onCreate builds the WeChat API with the app id from
 * ParentalSocialBridge and lets it parse the launching intent, and onNewIntent does the same when
 * an instance is reused. onResp passes the response to the bridge and then closes the activity, so
 * it shows nothing of its own.
 */
package com.calberex.tsone.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.ralnovia.adcontrol.ParentalSocialBridge;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

/**
 * Where WeChat answers a payment: hands the answer to the parents center and closes.
 */
public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
    private IWXAPI api;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        api = WXAPIFactory.createWXAPI(this, ParentalSocialBridge.getInstance().getAppId());
        // handleIntent returns false when the intent carries no WeChat message, and the activity
        // then closes at once.
        if (!api.handleIntent(getIntent(), this)) {
            finish();
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replacing the stored intent keeps getIntent in step with the response being handled.
        setIntent(intent);
        api.handleIntent(intent, this);
    }

    @Override
    public void onReq(BaseReq baseReq) {
    }

    @Override
    public void onResp(BaseResp baseResp) {
        ParentalSocialBridge.getInstance().forwardPayResp(baseResp);
        finish();
    }
}

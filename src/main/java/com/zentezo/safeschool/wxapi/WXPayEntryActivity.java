/*
 * Receives the WeChat payment result, turns it into extras, opens the order result screen and then
 * closes. onCreate and onNewIntent both pass their intent to the SDK, which then calls onResp.
 */
package com.zentezo.safeschool.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.zentezo.safeschool.config.UserPrefs;
import com.zentezo.safeschool.manager.OrderInfoHolder;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderResultActivity;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler {
	private IWXAPI api;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		api.handleIntent(getIntent(), this);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
		api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Casts every response to PayResp, so this activity expects only payment responses.
		final PayResp payResp = (PayResp)(resp);
		Intent intent = new Intent();
		intent.putExtra("package_price", UserPrefs.getInstance().getOrderPkgPrice());
		// An errCode of 0 or above gives order_status 0; any negative code gives 1.
		if(payResp.errCode >= 0){
			intent.putExtra("order_status", 0);
		}else{
			intent.putExtra("order_status", 1);
		}
		// Order number and package come from the shared OrderInfoHolder, so they must be set
		// before the payment starts.
		intent.putExtra("out_trade_no", OrderInfoHolder.INSTANCE.outTradeNo);
		intent.putExtra("order_pkg", OrderInfoHolder.INSTANCE.pkgCode);
		intent.setClass(this, BabyOnlineOrderResultActivity.class);
		startActivity(intent);
		finish();

	}
}

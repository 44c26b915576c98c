/*
 * Drives the order screen for a paid package: it loads the packages with their coupons, shows them
 * in a horizontal list, recomputes the price as the user changes package, coupon or auto-renewal,
 * then places the order and hands off to Alipay or WeChat Pay. The state is shared through
 * selectedIndex, which indexes the parallel lists pkgCoupons and pkgInfos and the adapter's list.
 * Each price change goes through applyCoupon, which sets orderCost and couponId and then
 * refreshCouponInfo, which syncs pkgCode. placeOrder sends those values. Alipay results come back
 * on payHandler and lead to openResultPage.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.BabyOnlinePkgAdapter;
import com.zentezo.safeschool.callback.LifecycleCallback;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.config.UserPrefs;
import com.zentezo.safeschool.general.WebViewDetailActivity;
import com.zentezo.safeschool.manager.BabaOnlineOrderInfoManager;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.manager.CouponListManager;
import com.zentezo.safeschool.manager.OrderInfoHolder;
import com.zentezo.safeschool.manager.PkgListCouponManager;
import com.zentezo.safeschool.manager.SendCouponStatusManager;
import com.zentezo.safeschool.model.BabyOnlineOrderInfo;
import com.zentezo.safeschool.model.BabyOnlinePkgInfo;
import com.zentezo.safeschool.model.CouponInfo;
import com.zentezo.safeschool.model.PkgListCoupon;
import com.zentezo.safeschool.ui.RequestParams;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.utils.DeviceUtils;
import com.zentezo.safeschool.utils.ListenerRegistry;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.DialogHelper;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.utils.WxPayHelper;
import com.zentezo.safeschool.widget.CommonAlertDialog;
import com.zentezo.safeschool.widget.TopBarView;
import com.zentezo.safeschool.widget.dialog.CouponSelectDialog;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.json.JSONException;
import org.json.JSONObject;

public class BabyOnlineOrderNewActivity extends BaseActivity implements
		View.OnClickListener, BabyOnlinePkgAdapter.OnPackageSelectedListener {

	private TopBarView topBar;
	private RadioButton alipayRadio;
	private RadioButton wxpayRadio;
	private RadioButton userRuleRadio;
	private RadioButton renewalRadio;
	private RelativeLayout alipayLayout;
	private RelativeLayout wxpayLayout;
	private RelativeLayout myCouponLayout;
	private Button confirmButton;
	private TextView userRuleText;
	private TextView renewalLink;
	private RecyclerView orderRecyclerView;
	private TextView getCouponText;
	private TextView myCouponNum;
	private TextView couponTip;
	private TextView renewTip;
	/**
	 * Index of the chosen package, valid in pkgCoupons, pkgInfos and the adapter list at once; it
	 * starts at 0, the package that loadPackages checks first.
	 */
	private int selectedIndex = 0;
	private RelativeLayout normalQuestionLayout;

	private int payType = 1; // 支付方式。1:支付宝, 2:微信支付
	private int couponId = 0; // 优惠项ID，无优惠该值为0
	protected String pkgCode = ""; // 	商品的code
	protected String outTradeNo = "";
	/**
	 * Price sent to the result page and stored for WeChat Pay; applyCoupon sets it after the
	 * coupon is applied, so it can reach 0 but never goes below it in the fixed-amount case.
	 */
	protected double orderCost;
	/**
	 * Mirrors userRuleRadio, because the click listener in loadData flips the radio by hand.
	 */
	private boolean userRuleAccepted = true;
	/**
	 * Server response: each entry pairs a package with the coupon applied to it and a coupon
	 * count.
	 */
	private List<PkgListCoupon> pkgCoupons = new ArrayList<PkgListCoupon>();
	/**
	 * Base package prices. applyCoupon works on clones of these, so discounts never build up on
	 * the originals.
	 */
	private List<BabyOnlinePkgInfo> pkgInfos = new ArrayList<BabyOnlinePkgInfo>();
	/**
	 * Coupons that can be claimed. receiveCoupon indexes this with the position reported by
	 * couponDialog, which was built from this same list.
	 */
	private List<CouponInfo> marketingCoupons = new ArrayList<CouponInfo>();
	private CouponSelectDialog couponDialog = null;
	private BabyOnlinePkgAdapter pkgAdapter;
	/**
	 * Kept so that a second failed order does not stack another dialog on top of one still
	 * showing.
	 */
	private CommonAlertDialog tipDialog = null;

    // 加载套餐数据
    private void loadPackageData(Intent data) {
    	loadPackages(data);
    }
    /**
     * 选择支付方式
     */
    private void selectPayType(View view) {
		// Two independent checks: any view other than the two layouts leaves payType unchanged but
		// still refreshes the button state.
		if (view == alipayLayout) {
			alipayRadio.setChecked(true);
			wxpayRadio.setChecked(false);
			payType = 1;
		}
		
		if (view == wxpayLayout) {
			wxpayRadio.setChecked(true);
			alipayRadio.setChecked(false);
			payType = 2;
		}
		
		updateConfirmState();
    }
    
    /**
     * Applies a coupon to a package and reprices it. If pkgCode is null or empty, the selected
     * package's stored coupon is used. If pkgCode matches a package, the selection moves there and
     * couponInfo is stored on it. The value "0" stores couponInfo on the current selection. Any
     * other code that matches no package leaves the stored coupon in effect.
     */
    private void applyCoupon(final CouponInfo couponInfo, final String pkgCode){
    	
    	// Default coupon, used when no code is given, as from onPackageSelected and the end of
    	// loadPackages.
    	CouponInfo info = pkgCoupons.get(selectedIndex).getOrderCoupon();
    	
    	if (!TextUtils.isEmpty(pkgCode)) {
    		for (int i = 0; i < pkgCoupons.size(); i++) {
    			if (pkgCode.equalsIgnoreCase("0")) {
    				pkgCoupons.get(selectedIndex).setOrderCoupon(couponInfo);
    				info = couponInfo;
    			}
				if (pkgCode.equals(pkgCoupons.get(i).getSchoolPackage().code)) {
					// Unchecks the old selection before selectedIndex moves, so only one package
					// stays checked.
					pkgCoupons.get(selectedIndex).getSchoolPackage().setChecked(false);
					selectedIndex = i;
					pkgCoupons.get(selectedIndex).setOrderCoupon(couponInfo);
					pkgCoupons.get(selectedIndex).getSchoolPackage().setChecked(true);
					info = couponInfo;
					break;
				}
    		}
    	}
    	
    	// Deep copies are repriced on each call, so switching coupons or packages always starts
    	// from the base prices in pkgInfos.
    	List<BabyOnlinePkgInfo> list = new ArrayList<BabyOnlinePkgInfo>();
    	for (BabyOnlinePkgInfo data : pkgInfos) {
    		list.add((BabyOnlinePkgInfo) data.clone());
    	}
    	// Base price for the discount: the renewal price when auto-renewal is on, otherwise the
    	// normal price. The renewal listener keeps renewalRadio and autoRenewal in step.
    	final double priceOrigin = renewalRadio.isChecked() ? list.get(selectedIndex).renewal : list.get(selectedIndex).discount;
    	DecimalFormat df = new DecimalFormat("0.00");
    	switch (info.getPreferentialType()) {
		// Type 0 means no discount; the base end time and prices are copied back.
		case 0:
			list.get(selectedIndex).endtime = pkgInfos.get(selectedIndex).endtime;
			list.get(selectedIndex).discount = pkgInfos.get(selectedIndex).discount;
			list.get(selectedIndex).renewal = pkgInfos.get(selectedIndex).renewal;
			break;
		case 1:
			// Type 1 extends the end time by the value in days; a value of "7" adds 7 days and the
			// price stays the same.
			list.get(selectedIndex).endtime = DateUtils.addDays(list.get(selectedIndex).endtime, Integer.parseInt(info.getValue()));
			break;
		case 2:
			// Type 2 subtracts a fixed amount and floors it at 0. With a price of 30.00 and a
			// value of "5", the price becomes 25.00; a value of "40" gives 0.
			if (Float.parseFloat(info.getValue()) >= priceOrigin) {
				if (BabyOnlinePkgInfo.autoRenewal) 
					list.get(selectedIndex).renewal = 0; 
				else list.get(selectedIndex).discount = 0;
			} else {
				if (BabyOnlinePkgInfo.autoRenewal) 
					list.get(selectedIndex).renewal = Double.parseDouble(df.format(priceOrigin - Float.parseFloat(info.getValue())));
				else list.get(selectedIndex).discount = Double.parseDouble(df.format(priceOrigin - Float.parseFloat(info.getValue())));
			}
			break;
		case 3:
			// Type 3 treats the value as tenths of the price: with a price of 30.00 and a value of
			// "8", 30 × 8 / 10 gives 24.00. Rounding to two places goes through DecimalFormat and
			// back to double.
			if (BabyOnlinePkgInfo.autoRenewal) 
				list.get(selectedIndex).renewal = Double.parseDouble(df.format(priceOrigin * Float.parseFloat(info.getValue()) / 10));
			else list.get(selectedIndex).discount = Double.parseDouble(df.format(priceOrigin * Float.parseFloat(info.getValue()) / 10));
			break;
		default:
			break;
		}
    	
    	// The charged price comes from whichever field the switch changed, so it must be read from
    	// the same autoRenewal flag.
    	orderCost = BabyOnlinePkgInfo.autoRenewal ? list.get(selectedIndex).renewal : list.get(selectedIndex).discount;
    	couponId = info.getCouponId();
    	
    	pkgAdapter.setData(list);
    	refreshCouponInfo();
    }
    
    /**
     * Opens the coupon selection web page for the given package code and current coupon id;
     * building the query is left to RequestParams.
     */
    private void openCouponPage(String code, String cid) {
    	Intent intent = new Intent();
		intent.putExtra("URL", ServerUrls.useCouponUrl + "/sid/" + RequestParams.buildCouponParams(code, cid));
		intent.putExtra("MIDDLE_TITLE", getString(R.string.chose_coupon));
		intent.putExtra("IS_NEED_SID", false);
		intent.setClass(this, WebViewDetailActivity.class);
		startActivity(intent);
    }
    
    // 跳到app页面的优惠券回调
    private void applyCouponFromIntent(Intent intent) {
    	// Missing extras default to 0, so an intent with only pkgCode gives type 0 and restores
    	// the base price. The value is read as an int, so a fractional coupon value cannot pass
    	// through this path.
    	CouponInfo info = new CouponInfo();
    	info.setCouponId(intent.getIntExtra("couponId", 0));
    	info.setPreferentialType(intent.getIntExtra("couponType", 0));
    	info.setValue(String.valueOf(intent.getIntExtra("couponValue", 0)));
    	applyCoupon(info, intent.getStringExtra("pkgCode"));
    }
    
    // 获取套餐列表
    private void loadPackages(final Intent intent) {

    	// Nothing is requested when there is no network; checkNetwork is called with true.
    	if (!NetworkUtils.checkNetwork(this, true)) {
			return;
		}
    	HttpEntity entity = ApiRequestBuilder.buildSchoolUserEntity(
				globalContext.getTicket(),
				currentUser.getSchoolId(),
				currentUser.getUserId() + "");
    	
    	final PkgListCouponManager manager = new PkgListCouponManager(
				GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl,
				"GetPackageVoList");
    	manager.setListener(new BaseHttpManager.ResponseCallback<List<PkgListCoupon>>() {

			@Override
			public void onStart() {
				showLoading(getString(R.string.loading_data));
			}

			@Override
			public void onFailure2(String error) {
				hideLoading();

			}

			@Override
			public void onSuccess2(List<PkgListCoupon> data) {
				hideLoading();
				if (data != null && data.size() > 0) {
					// The list is replaced by the response, not merged. pkgInfos is appended
					// below, so it mirrors the response only when it starts empty.
					pkgCoupons.clear();
					pkgCoupons = data;
					pkgCoupons.get(0).getSchoolPackage().setChecked(true);
					// Provisional values; applyCoupon below overwrites orderCost, and
					// refreshCouponInfo overwrites pkgCode.
					orderCost = pkgCoupons.get(selectedIndex).getSchoolPackage().discount;
					pkgCode = pkgCoupons.get(selectedIndex).getSchoolPackage().code;
					
					for (PkgListCoupon coupon : pkgCoupons) {
						pkgInfos.add(coupon.getSchoolPackage());
					}
					
					pkgAdapter.setData(pkgInfos);
					renewTip.setText(getString(R.string.renew_tip, pkgInfos.get(0).months + ""));
					// A launch intent that carries pkgCode applies the coupon it names; otherwise
					// each package's own coupon is used for the current selection.
					if (intent != null && intent.hasExtra("pkgCode")) applyCouponFromIntent(intent);
					else applyCoupon(pkgCoupons.get(selectedIndex).getOrderCoupon(), null);
				} else if (data != null && data.size() == 0) {
					showCustomToast(R.string.order_no_data);
				}
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});
    	manager.postEntity(entity);
    }
    
    // 支付完成后，跳到结果页
    private void openResultPage(int status) {
    	
    	// The order screen closes before the result screen opens, so going back does not return
    	// here.
    	finish();
    	Intent intent = new Intent(this, BabyOnlineOrderResultActivity.class);
    	intent.putExtra("package_price", orderCost + "");
    	intent.putExtra("order_status", status);
    	intent.putExtra("out_trade_no", outTradeNo);
    	// Status 0 is sent by payHandler for Alipay's success code and 1 for any other result.
    	intent.putExtra("order_pkg", pkgCode);
		startActivity(intent);
    }
    
    /**
    * 领取已有优惠券
    */
   private void receiveCoupon(final int position) {
		if (!NetworkUtils.checkNetwork(this, true)) return;
	    
	    HttpEntity entity = ApiRequestBuilder.buildCouponUserEntity(
	    		globalContext.getTicket(), 
	    		currentUser.getUserId() + "", 
	    		marketingCoupons.get(position).getCouponId() + "");
	    // position indexes marketingCoupons, the list shown in couponDialog.
	    final SendCouponStatusManager manager = new SendCouponStatusManager(
				GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl,
				"ReceiveCoupon");
	    manager.setListener(new BaseHttpManager.ResponseCallback<String>() {
			@Override
			public void onStart() {
				showLoading("");
			}

			@Override
			public void onSuccess2(String data) {
				handleReceiveResult(data);
			}

			@Override
			public void onFailure2(String error) {
				hideLoading();				
				
			}

			@Override
			public void onCancel() {
				hideLoading();				
				
			}
			
			private void handleReceiveResult(String data) {
				hideLoading();
				
				if (!TextUtils.isEmpty(data)) {
					// The string "1" is treated as success; any other non-empty reply is shown as
					// the message, and an empty reply shows nothing.
					if (data.equals("1")) showCustomToast(R.string.get_success);
					else showCustomToastText(data);
				}
			}
		});
	    
	    manager.postEntity(entity);
   }
    
    /**
     * 请求服务端，下单
     */
    public void placeOrder(final int payType) {
    	
    	if (!NetworkUtils.checkNetwork(this, true)) {
			return;
		}
    	// The order is sent only while the user-rule radio is checked; otherwise only a toast is
    	// shown.
    	if (!userRuleRadio.isChecked()) {
    		showCustomToast(R.string.user_rule_tip);
    	} else {
    		Logger.debug("pkgCode:" + pkgCode + "-----------" + "orderCost:" + orderCost);  
    		HttpEntity entity = ApiRequestBuilder.buildCouponEntity( 
    			globalContext.getUserEntity().getUserId() + "",
    			globalContext.getTicket(),
    			payType,
    			globalContext.getUserEntity().getUserName(), 
    			pkgCode,
    			couponId + "",
    			BabyOnlinePkgInfo.autoRenewal ? "1" : "0");

	    	final BabaOnlineOrderInfoManager manager = new BabaOnlineOrderInfoManager(
					GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl,
					"placeAnOrder");
	
	    	manager.setListener(new BaseHttpManager.ResponseCallback<String>() {
				@Override
				public void onStart() {
					showLoading("");
				}
	
				@Override
				public void onSuccess2(String data) {
					handlePlaceOrderResult(data);
				}
	
				@Override
				public void onFailure2(String error) {
					hideLoading();
	
				}
	
				@Override
				public void onCancel() {
					hideLoading();
	
				}
				
				public void handlePlaceOrderResult(String raw) {  
					hideLoading();
					try {
						JSONObject jsonObject = new JSONObject(raw);
						// The status is read as an int and compared as text, so only a numeric 1
						// counts as success; anything else shows the error dialog below.
						if (jsonObject.has("status") && "1".equalsIgnoreCase(jsonObject.getInt("status") + "")) {
							if (jsonObject.has("data")) {
								String jsonData = jsonObject.getString("data");
								Gson gson = new Gson();
								List<BabyOnlineOrderInfo> pkgList = gson.fromJson(jsonData,
										new TypeToken<List<BabyOnlineOrderInfo>>() {
								}.getType());
								
								if (pkgList != null && pkgList.size() > 0) {
									// Each returned order entry is handed to the payment path
									// chosen by payType.
									for (BabyOnlineOrderInfo info : pkgList) {
										if (BabyOnlineOrderNewActivity.this.payType == 1) { // 支付宝支付
											outTradeNo = info.outTradeNo;
											String signedOrderInfo = info.signedOrderInfo;
											if (outTradeNo != null && signedOrderInfo != null) {
												// For auto-renewal, signedOrderInfo is opened as a
												// URI in another app, so payHandler never sees the
												// result. The order details go into OrderInfoHolder
												// for whatever screen handles the return.
												if (BabyOnlinePkgInfo.autoRenewal) {
													// The URI is opened only when this package is
													// installed; otherwise a toast is shown.
													if (DeviceUtils.isAppInstalled(BabyOnlineOrderNewActivity.this, "com.eg.android.AlipayGphone")) {
														OrderInfoHolder.INSTANCE.orderCost = orderCost + "";
														OrderInfoHolder.INSTANCE.pkgCode = pkgCode;
														OrderInfoHolder.INSTANCE.outTradeNo = outTradeNo;
														
														Intent alipay = new Intent(Intent.ACTION_VIEW, Uri.parse(signedOrderInfo));
														startActivity(alipay);
													} else {
														showToastRes(R.string.no_alipay_tip);
													}
												} else {
													// A one-off payment runs through PayTask, and its
													// result arrives on payHandler.
													payWithAlipay(signedOrderInfo);
												}
											} else {
												showToastRes(R.string.get_order_info_failed);
											}
										} else if (BabyOnlineOrderNewActivity.this.payType == 2) { // 微信支付
											String signedOrderInfo = info.signedOrderInfo;
											// WXPayEntryActivity reads the price, code and trade number back.
											UserPrefs.getInstance().saveOrderPkgPrice(String.valueOf(orderCost));
											OrderInfoHolder.INSTANCE.pkgCode = pkgCode;
											OrderInfoHolder.INSTANCE.outTradeNo = info.outTradeNo;
											WxPayHelper.startWxPay(info.prepayid, info.nonceStr, info.timestamp, signedOrderInfo, globalContext);
										}
									}
								}
							}
						} else if (tipDialog == null || !tipDialog.isShowing()) {
							tipDialog = DialogHelper.showConfirmDialog(
									BabyOnlineOrderNewActivity.this, "确定",
									!TextUtils.isEmpty(jsonObject.optString("errorMsg")) ? jsonObject.optString("errorMsg") : getString(R.string.order_error), "提示",
									false, new LifecycleCallback() {
										@Override
										public void onStop() {
		
										}
		
										@Override
										public void onStart() {
		
										}
									});
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			});
	    		    	
	    	manager.postEntity(entity);
    	}
    }

    /**
	 * 支付回调消息
     */
    @SuppressLint("HandlerLeak")
    private Handler payHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 1: {
                    // msg.obj is the result map from payV2; getResult is called before
                    // getResultStatus is read.
                    ListenerRegistry payResult = new ListenerRegistry((Map<String, String>) msg.obj);
                    payResult.getResult();
                    String resultStatus = payResult.getResultStatus();
                    // Only the status string "9000" is routed as success, and any other status
                    // opens the result page as failed. Both paths close this screen.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        Logger.debug("ssy", "alipay success");
                        openResultPage(0);
                    } else {
                        Logger.debug("ssy", "alipay failed");
                        openResultPage(1);
                    }
                    break;
                }
            }
        }
    };

    // 在子线程中调起支付宝支付，结果通过payHandler返回
    private void payWithAlipay(final String orderInfo) {
    	
        Runnable payRunnable = new Runnable() {
            @Override
            public void run() {
                PayTask alipay = new PayTask(BabyOnlineOrderNewActivity.this);
                // payV2 blocks until Alipay returns, which is why it runs on its own thread and
                // reports back through payHandler with what = 1.
                Map<String, String> result = alipay.payV2(orderInfo, true);
                Logger.debug("msp", result.toString());
                Message msg = new Message();
                msg.what = 1;
                msg.obj = result;
                payHandler.sendMessage(msg);
            }
        };

        Thread payThread = new Thread(payRunnable);
        payThread.start();
    }

    /**
     * 获取可领取的营销优惠券，并弹出领取对话框
     */
    private void showMarketingCoupons() {
    	
    	if (!NetworkUtils.checkNetwork(this, true)) {
			return;
		}
    	HttpEntity entity = ApiRequestBuilder.buildTicketUserEntity(
				globalContext.getTicket(),
				globalContext.getUserEntity().getUserId() + "");
    	
    	final CouponListManager manager = new CouponListManager(
				GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl,
				"GetMarketingCoupon");
    	manager.setListener(new BaseHttpManager.ResponseCallback<List<CouponInfo>>() {

			@Override
			public void onStart() {
				showLoading(getString(R.string.loading_data));
			}

			@Override
			public void onFailure2(String error) {
				hideLoading();

			}

			@Override
			public void onSuccess2(List<CouponInfo> data) {
				hideLoading();
				// An empty list or a null list gives the no-coupon toast.
				if (data != null && data.size() > 0) {
					marketingCoupons = data;
					// A new dialog is built on every fetch, showing the list just received.
					couponDialog = new CouponSelectDialog(
							BabyOnlineOrderNewActivity.this, marketingCoupons, new CouponSelectDialog.OnCouponSelectListener() {

								@Override
								public void onCouponSelected(int position) {
									receiveCoupon(position);
								}
							});
					couponDialog.setCanceledOnTouchOutside(true);
					couponDialog.show();
				} else showCustomToast(R.string.no_coupon_tip);
			}

			@Override
			public void onCancel() {
				hideLoading();
			}
		});
    	manager.postEntity(entity);
    }

    /**
     * 按当前选择的支付方式下单
     */
    private void submitOrder() {
        placeOrder(payType);
    }
    
    private void refreshCouponInfo() {
    	// The count line and the coupon tip are both hidden when the selected package has no
    	// coupons.
    	myCouponNum.setVisibility(pkgCoupons.get(selectedIndex).getNumber() == 0 ? View.GONE : View.VISIBLE);
    	couponTip.setVisibility(pkgCoupons.get(selectedIndex).getNumber() == 0 ? View.GONE : View.VISIBLE);
    	myCouponNum.setText(getString(R.string.coupon_num, pkgCoupons.get(selectedIndex).getNumber() + ""));
    	String tip= "";
    	// The tip text follows the same types as applyCoupon: 1 for days, 2 for an amount, 3 for a
    	// discount; type 0 or any other type leaves a blank space.
    	switch (pkgCoupons.get(selectedIndex).getOrderCoupon().getPreferentialType()) {
		case 1:
			tip = getString(R.string.reduce_day, pkgCoupons.get(selectedIndex).getOrderCoupon().getValue());
			break;
			
		case 2:
			tip = getString(R.string.reduce_num, String.valueOf(pkgCoupons.get(selectedIndex).getOrderCoupon().getValue()));
			break;
			
		case 3:
			tip = pkgCoupons.get(selectedIndex).getOrderCoupon().getValue() + getString(R.string.discount_tip);
			break;

		default:
			tip = " ";
			break;
		}
    	couponTip.setText(tip);
    	// Keeps pkgCode on the selected package, so placeOrder and openResultPage send the package
    	// currently shown.
    	pkgCode = pkgCoupons.get(selectedIndex).getSchoolPackage().code;
		updateConfirmState();
    }
    
    private void updateConfirmState() {
		
    	// The button accepts clicks only while both values are non-negative.
    	if (payType >= 0 && orderCost >= 0) confirmButton.setClickable(true);
    	else confirmButton.setClickable(false);
	}

	@Override
    protected void initViews() {
    	topBar = (TopBarView) findViewById(R.id.top_bar);
    	topBar.getTitle().setText(R.string.order_screen_title);
    	
    	alipayRadio = (RadioButton) findViewById(R.id.alipay_rb);
    	wxpayRadio = (RadioButton) findViewById(R.id.wxpay_rb);
    	alipayLayout = (RelativeLayout) findViewById(R.id.alipay_rl);
    	wxpayLayout = (RelativeLayout) findViewById(R.id.wxpay_rl);
    	confirmButton = (Button) findViewById(R.id.order_confirm);
    	userRuleRadio = (RadioButton) findViewById(R.id.rb_user_rule);
    	renewalRadio = (RadioButton) findViewById(R.id.rb_renewal);
    	userRuleText = (TextView) findViewById(R.id.txt_user_rule);
    	renewalLink = (TextView) findViewById(R.id.txt_renewal_link);
    	orderRecyclerView = (RecyclerView) findViewById(R.id.recycleview_order);
    	getCouponText = (TextView) findViewById(R.id.txt_get_coupon);
    	myCouponLayout = (RelativeLayout) findViewById(R.id.layout_my_coupon);
    	myCouponNum = (TextView) findViewById(R.id.txt_my_coupon_num);
    	couponTip = (TextView) findViewById(R.id.txt_coupon_tip);
    	renewTip = (TextView) findViewById(R.id.txt_renew_tip);
    	normalQuestionLayout = (RelativeLayout) findViewById(R.id.layout_normal_question);
    	
    	// Packages scroll horizontally, and taps come back through onPackageSelected.
    	orderRecyclerView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
    	pkgAdapter = new BabyOnlinePkgAdapter(this);
    	pkgAdapter.setOnPackageSelectedListener(this);
    	orderRecyclerView.setAdapter(pkgAdapter);
    }

	@Override
	public void onPackageSelected(int position) {
		// Uses the old selectedIndex before it changes, so the previous package is unchecked.
		pkgInfos.get(selectedIndex).setChecked(false);
		pkgInfos.get(position).setChecked(true);
		selectedIndex = position;
		// Passing null reprices with the package's own stored coupon, without a code lookup.
		applyCoupon(pkgCoupons.get(selectedIndex).getOrderCoupon(), null);
		orderRecyclerView.scrollToPosition(selectedIndex);
		renewTip.setText(getString(R.string.renew_tip, pkgInfos.get(position).months + ""));
	}
    
	@Override
    protected void loadData() {
    	
    	topBar.getLeftBtn().setOnClickListener(this);
    	alipayLayout.setOnClickListener(this);
    	wxpayLayout.setOnClickListener(this);
    	confirmButton.setOnClickListener(this);
    	userRuleText.setOnClickListener(this);
    	renewalLink.setOnClickListener(this);
    	getCouponText.setOnClickListener(this);
    	myCouponLayout.setOnClickListener(this);
    	
    	// Switching auto-renewal on hides WeChat Pay and forces Alipay, the only branch in
    	// placeOrder that reads autoRenewal. Switching it off shows WeChat again but keeps Alipay
    	// selected.
    	renewalRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (BabyOnlinePkgInfo.autoRenewal) {
					renewalRadio.setChecked(false);
					wxpayLayout.setVisibility(View.VISIBLE);
					renewalLink.setVisibility(View.GONE);
					BabyOnlinePkgInfo.autoRenewal = false;
				}
				else {
					renewalRadio.setChecked(true);
					wxpayLayout.setVisibility(View.GONE);
					selectPayType(alipayLayout);
					renewalLink.setVisibility(View.VISIBLE);
					BabyOnlinePkgInfo.autoRenewal = true;
				}
				
				// The price is recomputed because applyCoupon picks the renewal price or the
				// discount price according to the flag.
				reapplyCoupon();
			}
		});
    	
    	userRuleRadio.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// A RadioButton cannot be unchecked by tapping it, so the check is flipped by hand
				// and tracked in userRuleAccepted.
				if (userRuleAccepted) {
					userRuleRadio.setChecked(false);
					userRuleAccepted = false;
				} else {
					userRuleRadio.setChecked(true);
					userRuleAccepted = true;
				}
				
			}
		});
    	
    	normalQuestionLayout.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
    	
    	// The checks are independent ifs; each matching view runs its own action.
    	if (v == topBar.getLeftBtn()) {
			finish();
			overridePendingTransition(0, R.anim.roll_down);
		}
    	
    	if (v == alipayLayout || v == wxpayLayout){
    		selectPayType(v);
    	}
    	
    	if (v == confirmButton) {
    		// An analytics event is logged before the order is placed.
    		com.umeng.analytics.MobclickAgent.onEvent(this, "event_order_pay");
    		submitOrder();
    	}
    	
    	if (v == userRuleText) {
    		Intent intent = new Intent();
    		intent.putExtra("URL", ServerUrls.serviceAgreementUrl);
    		intent.putExtra("MIDDLE_TITLE", getString(R.string.user_rule_title));
    		intent.putExtra("IS_NEED_SID", false);
    		intent.setClass(this, WebViewDetailActivity.class);
    		startActivity(intent);
    	}
    	
    	if (v == renewalLink) {
    		Intent intent = new Intent();
    		intent.putExtra("URL", ServerUrls.agreementUrl);
    		intent.putExtra("MIDDLE_TITLE", getString(R.string.user_renewal_rule_title));
    		intent.putExtra("IS_NEED_SID", false);
    		intent.setClass(this, WebViewDetailActivity.class);
    		startActivity(intent);
    	}
    	
    	if (v == getCouponText) {
    		showMarketingCoupons();
    	}
    	
    	if (v == myCouponLayout) {
    		// Passes the selected package's code and the id of its current coupon to the coupon
    		// web page.
    		openCouponPage(pkgCoupons.get(selectedIndex).getSchoolPackage().code, String.valueOf(pkgCoupons.get(selectedIndex).getOrderCoupon().getCouponId()));
    	}
    	
    	if (v == normalQuestionLayout) {
    		Intent intent = new Intent();
    		intent.putExtra("URL", ServerUrls.faqUrl);
    		intent.putExtra("MIDDLE_TITLE", getString(R.string.normal_question));
    		intent.putExtra("IS_NEED_SID", false);
    		intent.setClass(this, WebViewDetailActivity.class);
    		startActivity(intent);
    	}
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The no-title feature must be requested before the content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.babyonline_order_new);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        globalContext = GlobalContext.getInstance();
        // The views must exist before loadData attaches listeners and before loadPackageData fills
        // the adapter.
        initViews();
        loadData();
        loadPackageData(getIntent());
    }
    
    @Override
	protected void onDestroy() {
		super.onDestroy();
		// autoRenewal is static, so it is reset here to keep it from carrying into the next order
		// screen.
		BabyOnlinePkgInfo.autoRenewal = false;
    }

    @Override
    protected void onNewIntent(final Intent intent) {
    	Logger.debug("new Intent ---");
		// A coupon chosen elsewhere returns as a new intent to this screen. applyCoupon reads
		// pkgCoupons at selectedIndex, so it relies on the packages already being loaded.
		if (intent != null) applyCouponFromIntent(intent);
    }
    
    // 切换自动续费后，按当前套餐重新计算优惠价格
    public void reapplyCoupon(){
    	// Skipped until the packages have loaded, since applyCoupon indexes pkgCoupons.
    	if (pkgCoupons.isEmpty()) return;
    	applyCoupon(pkgCoupons.get(selectedIndex).getOrderCoupon(), pkgCode);
    }
}

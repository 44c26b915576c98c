/*
 * Shows the outcome of a baby-online package payment and sends the user onward. onCreate inflates
 * the layout, binds the views in initViews and attaches click handlers in loadData.
 * readOrderResult then collects the price, trade number, package label and status and passes them
 * to showOrderResult, which fills the views. These values come either from a safeschool-scheme
 * deep link, read through the shared OrderInfoHolder singleton, or from intent extras. The
 * orderStatus field (0 for success, anything else for failure) decides both what the screen shows
 * and where the main button leads.
 */
package com.zentezo.safeschool.ui.babyonline;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.manager.OrderInfoHolder;
import com.zentezo.safeschool.ui.more.OrderHistoryActivity;
import com.zentezo.safeschool.utils.DateUtils;
import com.zentezo.safeschool.widget.TopBarView;
import com.umeng.analytics.MobclickAgent;

public class BabyOnlineOrderResultActivity extends BaseActivity {

	private TopBarView topBar;

	private TextView resultText;

	private TextView infoDetailText;

	private TextView orderNumberText;

	private TextView orderTimeText;

	private TextView orderCostText;

	private TextView orderHistoryLink;

	private Button backToVideoButton;

	/**
	 * Set once by readOrderResult and shown as given by showOrderResult; price and trade number
	 * taken from extras are null when that extra was not sent.
	 */
	private String packagePrice;
	private String outTradeNo;
	private String packageName;
	/**
	 * showOrderResult and the button handler test only for 0, so any nonzero value takes the
	 * failure path.
	 */
	private int orderStatus = 0; // 订单状态，0 支付成功 1 支付失败

	private View orderInfoLayout = null;

	private ImageView statusIcon = null;

	/**
	 * Maps the three known package codes to their payment-period labels. A null code is switched
	 * on as the empty string, which avoids the exception a null string switch would throw. Null
	 * and unknown codes both yield an empty label.
	 */
	private String getPackageDisplayName(String orderPkg) {
		String pkgName = "";
		switch (orderPkg != null ? orderPkg : "") {
		case "PAXY90":
			pkgName = "季付";
			break;
		case "PAXY184":
			pkgName = "半年付";
			break;
		case "PAXY366":
			pkgName = "年付";
			break;
		default:
			pkgName = "";
		}
		return pkgName;
	}

	private void readOrderResult() {
		// 检测是否通过 safeschool 链接跳转
		Intent intent = getIntent();// 利用getIntent方法接受启动该Activity的Intent

		// Deep-link return: the order values come from OrderInfoHolder rather than the intent, and
		// only the URI path sets the status. A path of /result gives 1 (failure), /return gives 0,
		// and any other path keeps the initial 0.
		if ("safeschool"
				.equalsIgnoreCase(intent.getScheme())) {
		 
			Uri data = intent.getData();// 获取data参数（链接中的 uri数据）
			String path = data.getPath();
			packagePrice = OrderInfoHolder.INSTANCE.orderCost;
			outTradeNo = OrderInfoHolder.INSTANCE.outTradeNo;
			packageName = getPackageDisplayName(OrderInfoHolder.INSTANCE.pkgCode);

			if ("/result".equalsIgnoreCase(path)) {
				orderStatus = 1;
			}
			if ("/return".equalsIgnoreCase(path)) {
				orderStatus = 0;
			}

		} else {

			// Normal launch: values come from extras, and a missing order_status defaults to 0,
			// which is shown as success.
			packagePrice = intent.getStringExtra("package_price");
			orderStatus = intent.getIntExtra("order_status", 0);
			outTradeNo = intent.getStringExtra("out_trade_no");
			packageName = getPackageDisplayName(intent
					.getStringExtra("order_pkg"));
		}

		// Must run after initViews, because showOrderResult writes into the bound views.
		showOrderResult();
	}

	private void showOrderResult() {

		String paySuccessTip = getString(R.string.order_success_tip,
				packageName);
		String payFailedTip = getString(R.string.order_failed_tip);

		String orderResultText = (orderStatus == 0) ? "支付成功" : "支付失败";

		String orderInfoText = (orderStatus == 0) ? paySuccessTip
				: payFailedTip;

		// The shown order time is the device clock when the screen is filled, not a time carried
		// with the order.
		String orderTime = DateUtils.getCurrentDateTime();

		// On failure the order-info block is hidden and the button is greyed, but it keeps its
		// click handler, which opens a new order form.
		if (orderStatus == 0) {
			MobclickAgent.onEvent(this, "event_order_pay_success");
			backToVideoButton.setText("观看视频");
		} else {
			backToVideoButton.setText("重新提交订单");
			backToVideoButton.setBackgroundResource(R.drawable.round_rect_grey2_disable);
			backToVideoButton.setTextColor(getResources().getColor(R.color.gray_6b6b6b));

			orderInfoLayout.setVisibility(View.GONE);
			statusIcon.setImageResource(R.drawable.order_failed_icon);
		}

		resultText.setText(orderResultText);
		infoDetailText.setText(orderInfoText);
		orderNumberText.setText(outTradeNo);
		orderTimeText.setText(orderTime);
		orderCostText.setText(packagePrice);
	}

	@Override
	protected void initViews() {
		topBar = (TopBarView) findViewById(R.id.top_bar);
		
		topBar.getTitle().setText(R.string.order_detail_screen_title);
		
		resultText = (TextView) findViewById(R.id.order_result_tv);
		infoDetailText = (TextView) findViewById(R.id.order_info_detail);
		orderNumberText = (TextView) findViewById(R.id.order_number);
		orderTimeText = (TextView) findViewById(R.id.order_time_tv);
		orderCostText = (TextView) findViewById(R.id.order_cost_tv);
		orderHistoryLink = (TextView) findViewById(R.id.show_order_history);
		backToVideoButton = (Button) findViewById(R.id.back_to_video_btn);
		orderInfoLayout = findViewById(R.id.order_info_ll);
		statusIcon = (ImageView) findViewById(R.id.order_status_icon);
	}

	@Override
	protected void loadData() {
		topBar.getLeftBtn().setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
						overridePendingTransition(0, R.anim.roll_down);
					}
		});

		backToVideoButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				
				// The result screen finishes before either target starts, so going back from there
				// does not return here.
				finish();
				if (orderStatus == 0) {

					// On success the player screen opens with ordered_success set to true; any
					// nonzero status reopens the order form instead.
					Intent openVideoIntent = new Intent();
					openVideoIntent.putExtra("ordered_success", true);
					openVideoIntent.setClass(
							BabyOnlineOrderResultActivity.this,
							MediaPlayerParentActivity.class);
					startActivity(openVideoIntent);
				} else {
					Intent orderIntent = new Intent();
					orderIntent.setClass(
							BabyOnlineOrderResultActivity.this,
							BabyOnlineOrderNewActivity.class);
					startActivity(orderIntent);
				}
			}
		});

		orderHistoryLink.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				
				finish();

				Intent intent = new Intent();
				intent.setClass(BabyOnlineOrderResultActivity.this,
						OrderHistoryActivity.class);
				startActivity(intent);

			}
		});
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The window feature must be requested before super.onCreate and setContentView add
		// content. After that the views are bound, the listeners are attached, and the result is
		// read and shown last.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.babyonline_order_result);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		globalContext = GlobalContext.getInstance();

		initViews();
		loadData();

		readOrderResult();
	}
}

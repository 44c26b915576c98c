/*
 * Shows the signed-in user's order records in a list and lets each row start a new order for the
 * same package. onCreate finds the views and wires the back button, then setUpOrderList attaches
 * an adapter over an empty list and sends the request. On success the returned list replaces both
 * the orders field and the adapter's data. That keeps the positions used by onRenewClick in line
 * with the rows on screen.
 */
package com.zentezo.safeschool.ui.more;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.OrderHistoryAdapter;
import com.zentezo.safeschool.config.ApiRequestBuilder;
import com.zentezo.safeschool.config.ServerUrls;
import com.zentezo.safeschool.manager.BabyOnlineOrderHistoryManager;
import com.zentezo.safeschool.manager.BaseHttpManager;
import com.zentezo.safeschool.model.OrderHistoryInfo;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.utils.NetworkUtils;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpEntity;

/**
 * 类名: 	     OrderHistoryActivity				
 * 功能说明:      TODO(订单历史)                
 **/
public class OrderHistoryActivity extends BaseActivity implements
        OrderHistoryAdapter.OnRenewClickListener {
    private TopBarView topBar;
    private ListView orderListView;
    private OrderHistoryAdapter orderAdapter;
    /**
     * Starts empty and is replaced, not added to, by a successful response; onRenewClick indexes
     * into it.
     */
    private List<OrderHistoryInfo> orders = new ArrayList<OrderHistoryInfo>();
    public GlobalContext globalContext;
    private TextView noOrderTipView;

    private void setUpOrderList() {
        // The adapter is built with the application-wide context rather than with this activity.
        orderAdapter = new OrderHistoryAdapter(globalContext);
        orderAdapter.setRenewListener(this);
        orderAdapter.setOrders(orders);
        orderListView.setAdapter(orderAdapter);
        orderAdapter.notifyDataSetChanged();
        loadOrders();
    }

    /**
     * Without a network connection the method returns before any request is sent or the loading
     * indicator appears. Otherwise it posts the session ticket and the user id, as a string, with
     * the getOrderRecords action. The indicator shown in onStart is hidden again on success,
     * failure and cancel.
     */
    private void loadOrders() {
        if (!NetworkUtils.checkNetwork(this, true)) {
            return;
        }
        HttpEntity entity = ApiRequestBuilder.buildUserLoginEntity(globalContext.getTicket(), globalContext.getUserEntity().getUserId() + "");
        BabyOnlineOrderHistoryManager manager = new BabyOnlineOrderHistoryManager(GlobalContext.getInstance(), ServerUrls.safeSchoolApiUrl, "getOrderRecords");
        manager.setListener(new BaseHttpManager.ResponseCallback<List<OrderHistoryInfo>>() {
            @Override
            public void onSuccess2(List<OrderHistoryInfo> t) {
                hideLoading();
                // A null or empty result leaves the list empty and the no-order tip at its layout
                // visibility.
                if (t != null && t.size() > 0) {
                    noOrderTipView.setVisibility(View.GONE);
                    orders = t;
                    orderAdapter.setOrders(t);
                    orderAdapter.notifyDataSetChanged();
                } else if (t != null && t.size() == 0) {
                }
            }

            @Override
            public void onFailure2(String errorMsg) {
                hideLoading();
            }

            @Override
            public void onStart() {
                showLoading("");
            }

            @Override
            public void onCancel() {
                hideLoading();
            }
        });
        manager
                .postEntity(entity);
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) this.findViewById(R.id.top_bar);
        topBar.getTitle().setText(R.string.order_history_text);
        noOrderTipView = (TextView) findViewById(R.id.no_order_tip);
        orderListView = (ListView) this.findViewById(R.id.order_history_list);
    }

    @Override
    protected void loadData() {
        topBar.getLeftBtn().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                // Called right after finish, so closing plays roll_down as the exit animation and
                // no enter animation.
                overridePendingTransition(0, R.anim.roll_down);
            }
        });

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.order_history_list);
        globalContext = GlobalContext.getInstance();
        initViews();
        loadData();
        setUpOrderList();
    }

    @Override
    public void onRenewClick(int position) {
        int size = orders.size();
        if (size  <= 0) {
            return;
        }
        if (size > position) {
            Intent intent = new Intent(OrderHistoryActivity.this, BabyOnlineOrderNewActivity.class);
            intent.putExtra("pkgCode", orders.get(position).code);
            startActivity(intent);
        }
    }
}

/*
 * Shows the user's service orders. Each row gives the end date or failure/expiry state, the order
 * time, the package length in months, the price, the order number and the payment state. setOrders
 * supplies the list and setRenewListener supplies the handler for the per-row renew button. Both
 * should be set before the rows are drawn and tapped. The row's view holder is filled once per
 * inflated view and reused when the list view recycles it.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.OrderHistoryInfo;
import com.zentezo.safeschool.utils.DeviceUtils;

import java.util.List;

public class OrderHistoryAdapter extends BaseAdapter {

    private List<OrderHistoryInfo> orders;
    private LayoutInflater inflater;
    private Context context;
    private OnRenewClickListener renewListener;

    static class ViewHolder {
        private TextView businessName;
        private TextView packageName;
        private TextView orderTime;
        private TextView price;
        private TextView orderNumber;
        private TextView paymentStatus;
        private TextView orderStatus;
        private TextView expireTime;
    }

    public interface OnRenewClickListener {
        public void onRenewClick(int position);
    }

    public OrderHistoryAdapter(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    /**
     * Returns the order only when DeviceUtils.isNotEmpty accepts the list, and returns null
     * otherwise.
     */
    public OrderHistoryInfo getOrder(int position) {
        if (DeviceUtils.isNotEmpty(orders)) {
            return orders.get(position);
        }
        return null;
    }

    public void setRenewListener(OnRenewClickListener renewListener) {
        this.renewListener = renewListener;
    }

    /**
     * Keeps the list by reference and does not notify. The caller refreshes the list view after
     * setting it.
     */
    public void setOrders(List<OrderHistoryInfo> orders) {
        this.orders = orders;
    }

    @Override
    public int getCount() {
        // Needs setOrders to have been called first, since the list is read here without a null
        // check.
        return orders.size();
    }

    @Override
    public Object getItem(int position) {
        return orders.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        OrderHistoryInfo order = getOrder(position);
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.order_history_item, null);
            holder.expireTime = (TextView) convertView.findViewById(R.id.expire_time);
            holder.businessName = (TextView) convertView.findViewById(R.id.business_name);
            holder.orderStatus = (TextView) convertView.findViewById(R.id.order_status);
            holder.orderTime = (TextView) convertView.findViewById(R.id.order_time);
            holder.packageName = (TextView) convertView.findViewById(R.id.package_name);
            holder.price = (TextView) convertView.findViewById(R.id.order_price);
            holder.orderNumber = (TextView) convertView.findViewById(R.id.order_number);
            holder.paymentStatus = (TextView) convertView.findViewById(R.id.payment_status);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // An expired value of 0 shows the end date with a due notice. Otherwise, status 0 shows
        // the order as failed and any other status shows it as expired.
        if (order.expired == 0) {
            holder.expireTime.setText(DeviceUtils.safeText(order.endDate) + " 业务到期");
        } else {
            if (order.status == 0) {
                holder.expireTime.setText("订购失败");
            } else {
                holder.expireTime.setText("已过期");
            }
        }

        // The renew button is shown when the order allows renewal (renew 1) or when renewal is
        // switched on globally in GlobalContext.renewEnabled. Either one is enough.
        if (order.renew == 1 || GlobalContext.renewEnabled) {
            holder.orderStatus.setVisibility(View.VISIBLE);
            holder.orderStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the button calls the listener from setRenewListener with the row
                    // position.
                    renewListener.onRenewClick(position);
                }
            });
        } else {
            holder.orderStatus.setVisibility(View.GONE);
        }
        holder.businessName.setText(context.getString(R.string.baby_online_title));
        holder.orderTime.setText(context.getString(R.string.order_time_text_alter,
                DeviceUtils.safeText(order.orderdate)));
        // The package length is shown as the livetime value followed by the month unit string.
        holder.packageName.setText(DeviceUtils.safeText(order.livetime) + context.getString(R.string.ge_month));
        holder.price.setText(context.getString(R.string.order_price, DeviceUtils.safeText(order.price)));
        holder.orderNumber.setText(context.getString(R.string.order_history_ordernum_text,
                DeviceUtils.safeText(order.orderid)));
        // Status 0 reads as unpaid and any other status as paid. This is the same field that marks
        // an unexpired-flag order as failed above.
        holder.paymentStatus.setText(order.status == 0 ? "未支付" : "已支付");
        return convertView;
    }


}

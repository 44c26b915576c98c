/*
 * Shows a dialog with the coupons the user received: a count header, a list, and a handle image
 * that leads to the order screen. The constructor only stores its inputs. onCreate inflates the
 * layout, sizes the window, then finds views and binds the click listener, so the views exist only
 * after the dialog is created. Tapping the handle sets the coupon red-dot flag for the source tag,
 * turns on unread markers in the main tab and the more screen, and opens the order activity; any
 * click dismisses the dialog.
 */
package com.zentezo.safeschool.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.CouponAdapter;
import com.zentezo.safeschool.model.CouponInfo;
import com.zentezo.safeschool.ui.MainTabActivity;
import com.zentezo.safeschool.ui.babyonline.BabyOnlineOrderNewActivity;
import com.zentezo.safeschool.ui.more.MoreFragment;
import com.zentezo.safeschool.utils.PreferenceStore;

import java.util.ArrayList;
import java.util.List;

public class ReceivedCouponDialog extends AlertDialog implements View.OnClickListener {
    private Context context = null;
    private TextView couponCountText = null;
    private ImageView handleImage = null;
    private ListView couponListView = null;
    private CouponAdapter couponAdapter = null;
    private View contentView = null;
    private List<CouponInfo> coupons = new ArrayList<>();
    private String sourceTag;
    public ReceivedCouponDialog(Context context,List<CouponInfo>coupons,String sourceTag) {
        super(context);
        this.context =context;
        // The given list is shared with the adapter and the count text.
        this.coupons=coupons;
        this.sourceTag=sourceTag;
    }

    private void initViews() {
        couponCountText = (TextView) contentView.findViewById(R.id.txt_coupon_count);
        handleImage = (ImageView) contentView.findViewById(R.id.img_handle);
        couponListView=(ListView)contentView.findViewById(R.id.listview_coupon);
        // The coupon count is passed as text into the formatted string resource.
        couponCountText.setText(context.getString(R.string.received_coupon_num,String.valueOf(coupons.size())));
        couponAdapter=new CouponAdapter(context,coupons,true);
        couponListView.setAdapter(couponAdapter);
    }

    private void bindListeners() {
        handleImage.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if(v==handleImage){
            Intent intent =new Intent(context, BabyOnlineOrderNewActivity.class);
            PreferenceStore.getInstance().setCouponRedStatus(true,sourceTag);
            // Requires the static MainTabActivity.instance and MoreFragment.instance to be set
            // when the handle is tapped.
            MainTabActivity.instance.setUnreadVisible(true);
            MoreFragment.instance.setUnreadVisible(true);
            context.startActivity(intent);
        }
        dismiss();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        contentView= LayoutInflater.from(context).inflate(R.layout.received_coupon_view,null);
        setContentView(contentView);
        Window window=getWindow();
        if(window!=null){
            WindowManager.LayoutParams params=window.getAttributes();
            // The width is 80% of the screen and the height is 1.6 times the width; for example, a
            // 1080 px screen gives 864 by 1382 px.
            params.width=(int)(context.getResources().getDisplayMetrics().widthPixels*0.8);
            params.height=(int)(params.width*1.6);
            getWindow().setAttributes(params);
        }
        // Must run after setContentView, because the views come from the inflated contentView.
        initViews();
        bindListeners();
    }
}

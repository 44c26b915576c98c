/*
 * Shows purchasable packages in a RecyclerView as a single-choice list. Each package's checked
 * flag is the source of truth for its radio button. The selected field caches the position of the
 * checked package and is updated both on bind and on tap. Tapping a different row checks the new
 * package, unchecks the old one, redraws every row and passes the new position to the listener.
 * The listener must be set before rows can be tapped, because the click handler calls it without a
 * check.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.BabyOnlinePkgInfo;
import com.zentezo.safeschool.widget.CornerTextView;

import java.util.ArrayList;
import java.util.List;

public class BabyOnlinePkgAdapter extends RecyclerView.Adapter<BabyOnlinePkgAdapter.PackageViewHolder> {

    private Context context;
    private LayoutInflater inflater;
    private List<BabyOnlinePkgInfo> packages = new ArrayList<BabyOnlinePkgInfo>();
    /**
     * Starts at 0 until a bind sees a checked package. So if nothing is checked, tapping row 0
     * does nothing, and tapping row 2 checks package 2 and unchecks package 0.
     */
    private int selected;
    private OnPackageSelectedListener listener;

    public BabyOnlinePkgAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public void setOnPackageSelectedListener(OnPackageSelectedListener listener) {
        this.listener = listener;
    }

    /**
     * Keeps the caller's list rather than a copy, so setChecked calls made on tap are visible
     * through the caller's list too.
     */
    public void setData(List<BabyOnlinePkgInfo> packages) {
        this.packages = packages;
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return packages.size();
    }

    @Override
    public PackageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Child views are looked up once per holder here, so each bind only sets values.
        View convertView = inflater.inflate(R.layout.babyonline_order_item, parent, false);
        PackageViewHolder viewHolder = new PackageViewHolder(convertView);
        viewHolder.titleView = (TextView) convertView.findViewById(R.id.package_title);
        viewHolder.timeView = (TextView) convertView.findViewById(R.id.time_to_tv);
        viewHolder.priceView = (TextView) convertView.findViewById(R.id.package_price);
        viewHolder.originPriceView = (TextView) convertView.findViewById(R.id.origin_price);
        viewHolder.radio = (RadioButton) convertView.findViewById(R.id.package_rb);
        viewHolder.recommendIcon = (ImageView) convertView.findViewById(R.id.img_recommend);
        viewHolder.discountView = (CornerTextView) convertView.findViewById(R.id.txt_discount);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(PackageViewHolder viewHolder, final int position) {
        final BabyOnlinePkgInfo pkg = packages.get(position);
        View convertView = viewHolder.itemView;
        // The recommend badge shows only when recommend is exactly 1.
        viewHolder.recommendIcon.setVisibility(pkg.recommend == 1 ? View.VISIBLE : View.GONE);
        // The discount description gets a fixed tip string appended. When the description is
        // empty, the view is not touched.
        if (!TextUtils.isEmpty(pkg.discount_desc)) {
            viewHolder.discountView.setText(pkg.discount_desc + context.getString(R.string.discount_tip));
        }
        viewHolder.titleView.setText(pkg.name);
        // The sale price shows pkg.discount and the struck-out price shows pkg.price. Each is
        // turned into text by joining it with "" and formatting it through its own string
        // resource.
        viewHolder.priceView.setText(context.getString(R.string.order_price, "" + pkg.discount));
        viewHolder.originPriceView.setText(context.getString(R.string.original_order_price, "" + pkg.price));
        viewHolder.timeView.setText(context.getString(R.string.order_time_to, pkg.endtime));
        // The radio state is read from the model on every bind, so a recycled row never keeps
        // another package's check; selected follows it (the screen may check another package).
        viewHolder.radio.setChecked(pkg.isChecked());
        if (pkg.isChecked()) selected = position;

        // A new listener is attached on each bind, so it captures this row's current position and
        // package.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the row that is already selected does nothing. The old package must be
                // unchecked through selected before selected is reassigned. For example, with
                // selected at 1 and a tap on row 3, package 3 is checked, package 1 is unchecked,
                // selected becomes 3 and the listener receives 3.
                if (selected != position) {
                    pkg.setChecked(true);
                    packages.get(selected).setChecked(false);
                    notifyDataSetChanged();
                    selected = position;
                    listener.onPackageSelected(selected);
                }
            }
        });
    }

    static class PackageViewHolder extends RecyclerView.ViewHolder {
        ImageView recommendIcon;
        TextView timeView;
        TextView priceView;
        TextView originPriceView;
        TextView titleView;
        CornerTextView discountView;
        RadioButton radio;

        PackageViewHolder(View itemView) {
            super(itemView);
        }
    }

    /**
     * Receives the adapter position of the newly selected package.
     */
    public interface OnPackageSelectedListener {
        void onPackageSelected(int position);
    }
}

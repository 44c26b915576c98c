/*
 * Lists devices, each with an icon chosen by type and online status, an optional title, a content
 * text, a number and a status. Tapping either edit icon records the row in selectedPos and passes
 * the device and the text currently shown to the action listener. After the edit,
 * updateSelectedDevice writes the new values into that same device and redraws, so it must follow
 * the tap it answers. setDevices swaps in a new list and sets whether the title row is shown.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.DeviceInfo;

import java.util.ArrayList;
import java.util.List;

public class DeviceAdapter extends BaseAdapter {

    private List<DeviceInfo> devices = new ArrayList<>();
    private Context context;
    private OnDeviceActionListener actionListener;
    /**
     * When true, the title row is shown and filled. Otherwise it is GONE.
     */
    private boolean showEditTitle = false;
    /**
     * Starts at 0 and changes only when an edit icon is tapped. updateSelectedDevice writes to
     * whatever row this holds.
     */
    private int selectedPos;

    public interface OnDeviceActionListener {
        void onAction(DeviceInfo device, String contentString, boolean isTitle);
    }

    /**
     * Keeps the caller's list itself, so updateSelectedDevice changes that list's DeviceInfo
     * objects.
     */
    public DeviceAdapter(Context context, List<DeviceInfo> devices) {
        this.context = context;
        this.devices = devices;
    }

    public void setActionListener(OnDeviceActionListener actionListener) {
        this.actionListener = actionListener;
    }

    /**
     * Title and content are applied separately, and an empty or null value leaves that field
     * unchanged. For example, title "Gate" with empty content renames the device and keeps its
     * content.
     */
    public void updateSelectedDevice(String title, String content) {
        if (!TextUtils.isEmpty(title)) {
            devices.get(selectedPos).setName(title);
        }
        if (!TextUtils.isEmpty(content)) {
            devices.get(selectedPos).setContent(content);
        }
        notifyDataSetChanged();
    }

    public void setDevices(List<DeviceInfo> devices, boolean showEditTitle) {
        this.devices = devices;
        this.showEditTitle = showEditTitle;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int position) {
        return devices.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final DeviceInfo device = devices.get(position);
        DeviceViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_device, null);
            viewHolder = new DeviceViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.info_img);
            viewHolder.titleView = (TextView) convertView.findViewById(R.id.title_device);
            viewHolder.contentView = (TextView) convertView.findViewById(R.id.content_device);
            viewHolder.numberView = (TextView) convertView.findViewById(R.id.number_device);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.status_device);
            viewHolder.editIcon = (ImageView) convertView.findViewById(R.id.edit_device);
            viewHolder.editNameIcon = (ImageView) convertView.findViewById(R.id.edit_device_name);
            viewHolder.titleLayout = (LinearLayout) convertView.findViewById(R.id.title_device_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (DeviceViewHolder) convertView.getTag();
        }

        // Types "1", "2" and "3" each pick an online icon when the status is "1" and an offline
        // icon otherwise. Any other type leaves the icon as it was.
        switch (device.getType()) {
            case "1":
                viewHolder.icon.setImageResource(device.getDeviceStatus().equals("1") ?
                        R.drawable.content_icon_logo_default : R.drawable.content_icon_logo_default_offline);
                break;
            case "2":
                viewHolder.icon.setImageResource(device.getDeviceStatus().equals("1") ?
                        R.drawable.camera_logo_default : R.drawable.camera_logo_default_offline);
                break;
            case "3":
                viewHolder.icon.setImageResource(device.getDeviceStatus().equals("1") ?
                        R.drawable.temperature_logo_default : R.drawable.temperature_logo_default_offline);
                break;
        }
        if (showEditTitle) {
            viewHolder.titleLayout.setVisibility(View.VISIBLE);
            // An empty name falls back to the camera_manager string.
            viewHolder.titleView.setText(TextUtils.isEmpty(device.getName()) ?
                    context.getResources().getString(R.string.camera_manager) : device.getName());
        } else {
            viewHolder.titleLayout.setVisibility(View.GONE);
        }
        viewHolder.contentView.setText(device.getContent());
        // The number is shown after a fixed tip string.
        viewHolder.numberView.setText(context.getString(R.string.device_number_tip) + device.getNumber());
        // Status "1" shows the online text in gray. Any other value shows the offline text in dark
        // red.
        if (device.getDeviceStatus().equals("1")) {
            viewHolder.statusView.setText(context.getString(R.string.status_online));
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.gray_6b6b6b));
        } else {
            viewHolder.statusView.setText(context.getString(R.string.status_offline));
            viewHolder.statusView.setTextColor(context.getResources().getColor(R.color.dark_red));
        }
        // The anonymous listeners below need a final reference to the holder.
        final DeviceViewHolder finalViewHolder = viewHolder;
        // The listeners are replaced on every bind, so a recycled row always reports its current
        // position and device.
        viewHolder.editNameIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                // This sends the text shown, not the stored name, so for a device with an empty
                // name the listener receives the camera_manager fallback text.
                String title = finalViewHolder.titleView.getText().toString();
                actionListener.onAction(device, title, true);
            }
        });
        viewHolder.editIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectedPos = position;
                // This sends the content as currently displayed, which is the device's content set
                // during this bind.
                String content = finalViewHolder.contentView.getText().toString();
                actionListener.onAction(device, content, false);
            }
        });
        return convertView;
    }

    class DeviceViewHolder {
        ImageView icon;
        TextView titleView;
        TextView contentView;
        TextView numberView;
        TextView statusView;
        ImageView editIcon;
        ImageView editNameIcon;
        LinearLayout titleLayout;
    }
}

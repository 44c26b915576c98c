/*
 * Supplies the rows of an Android list of cameras, with one row layout picked once by whether the
 * viewer is an admin. The constructor copies the given cameras. setCameras later swaps in a new
 * list and a flag that hides the online status, then asks the list to redraw. getView reuses rows
 * through a holder kept in the view's tag, then fills in the name, the status text, the play icon,
 * the opening-hours text (for non-admin rows only) and a thumbnail loaded with Glide. isAdmin
 * never changes after construction, so a recycled row always has the same layout as a new one.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.BabyOnlineCameraInfo;
import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

public class BabyOnlineCameraAdapter extends BaseAdapter {

    /**
     * When true, getView hides the status text on every row. Only setCameras changes it.
     */
    private boolean statusHidden = false;
    private boolean isAdmin = false;
    private List<BabyOnlineCameraInfo> cameras;
    private LayoutInflater inflater;
    private Context context;
    private String onlineText;
    private String offlineText;
    private String searchKeyword;

    public BabyOnlineCameraAdapter(Context context, List<BabyOnlineCameraInfo> cameras, boolean isAdmin) {
        this.context = context;
        inflater = LayoutInflater.from(context);
        this.isAdmin = isAdmin;
        // Copying into a new list means that later adds or removes on the caller's list don't
        // reach this adapter until setCameras is called.
        this.cameras = new ArrayList<>();
        if (cameras != null && cameras.size() > 0) {
            this.cameras.addAll(cameras);
        }
        // Both status strings are read once here, so getView doesn't look up resources for each
        // row.
        onlineText = context.getString(R.string.camera_status_online);
        offlineText = context.getString(R.string.camera_status_offline);
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside 0 to getCount() - 1.
     */
    public BabyOnlineCameraInfo getCamera(int position) {
        return cameras.get(position);
    }

    public void setSearchKeyword(String searchKeyword) {
        this.searchKeyword = searchKeyword;
    }

    public void setCameras(List<BabyOnlineCameraInfo> cameras, boolean statusHidden) {
        // Unlike the constructor, this keeps the caller's list itself; a null list gives an empty
        // one.
        this.cameras = cameras != null ? cameras : new ArrayList<BabyOnlineCameraInfo>();
        this.statusHidden = statusHidden;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return cameras.size();
    }

    @Override
    public Object getItem(int position) {
        return getCamera(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final BabyOnlineCameraInfo cameraInfo = cameras.get(position);
        CameraViewHolder viewHolder = null;
        // Views are looked up only when a row is first inflated. The tag lets a recycled row skip
        // findViewById.
        if (convertView == null) {
            if (isAdmin) {
                convertView = inflater.inflate(R.layout.babyonline_camera_item_admin, parent, false);
            } else {
                convertView = inflater.inflate(R.layout.babyonline_camera_item, parent, false);
            }
            viewHolder = new CameraViewHolder();
            viewHolder.cameraImage = (ImageView) convertView.findViewById(R.id.camera_iv);
            viewHolder.nameView = (TextView) convertView.findViewById(R.id.name_tv);
            viewHolder.statusView = (TextView) convertView.findViewById(R.id.status_camera_tv);
            viewHolder.playIcon = (ImageView) convertView.findViewById(R.id.img_play_status);
            // The open-time view is looked up only for the non-admin layout and stays null on
            // admin rows, so its use further down is guarded by the same flag.
            if(!isAdmin){
                viewHolder.openTimeView = (TextView) convertView.findViewById(R.id.open_time_tv);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (CameraViewHolder) convertView.getTag();
        }
        // A name of 9 or more characters is cut to its first 8 characters plus two dots. For
        // example, "Playground1" (11 characters) shows as "Playgrou..". A name of up to 8
        // characters is shown whole. An empty or null name leaves the name view as it was.
        if(!TextUtils.isEmpty(cameraInfo.getCameraName())){
            String text;
            if(cameraInfo.getCameraName().length() < 9){
                text = cameraInfo.getCameraName();
            }else {
                text = cameraInfo.getCameraName().substring(0, 8) + "..";
            }
            viewHolder.nameView.setText(text);
        }
        // The status visibility is set on both branches because a recycled row may have had it
        // hidden or shown.
        if (!statusHidden) {
            viewHolder.statusView.setVisibility(View.VISIBLE);
            if (cameraInfo.getOnLine()) {
                viewHolder.statusView.setText(onlineText);
            } else {
                viewHolder.statusView.setText(offlineText);
            }
        } else {
            viewHolder.statusView.setVisibility(View.GONE);
        }

        // The playing icon needs the camera to be both playing and online, so an offline camera
        // marked as playing still shows the idle icon.
        if (cameraInfo.isPlaying() && cameraInfo.getOnLine()) {
            viewHolder.playIcon.setImageResource(R.drawable.playing);
        } else {
            viewHolder.playIcon.setImageResource(R.drawable.play_gai);
        }

        if(!isAdmin){
            // A fixed label comes first, followed by the AM and PM periods, each on its own line.
            viewHolder.openTimeView.setText("开放时段：\n" + cameraInfo.getAM() + "\n" + cameraInfo.getPM());
        }

        // The same drawable is used as placeholder and error image, so the row shows the camera
        // background while loading and when the URL fails.
        Glide.with(context)
                .load(cameraInfo.getImageUrl())
                .placeholder(R.drawable.camera_bg)
                .error(R.drawable.camera_bg)
                .into(viewHolder.cameraImage);
        return convertView;
    }

    private class CameraViewHolder {
        ImageView cameraImage;
        ImageView playIcon;
        TextView nameView;
        TextView statusView;
        TextView openTimeView;
    }
}

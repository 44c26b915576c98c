/*
 * Drives a photo grid in which tapping a picture selects or deselects it, up to a limit, and feeds
 * a strip of picked photos and a finish button. Each selection is tracked twice: by the
 * PhotoItem's checked flag and by a SelectedPhoto in the shared store. The store entry's state
 * moves from 0 to loading when a tap starts a PhotoDataLoader on the three-thread pool, and to
 * done once the handler has added its thumbnail to the strip. The loader's callback runs on a pool
 * thread and only posts a message, so all view changes happen in the handler.
 */
package com.zentezo.safeschool.photo;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.ThumbnailManager;
import com.zentezo.safeschool.widget.MyImageView;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class PhotoGridAdapter extends BaseAdapter {

    private List<PhotoItem> photos;
    protected LayoutInflater inflater;
    private int thumbSize = 100;
    private Point thumbPoint;
    private LinearLayout checkedContainer;

    private Context context;
    private Button finishButton;
    private ExecutorService executor;
    /**
     * Counts photos already chosen elsewhere toward the limit of 9; with extraCount 2, only 7 more
     * can be picked.
     */
    private int extraCount = 0;
    /**
     * When false, the grid is single choice: check boxes are hidden, and the first photo whose
     * data loads presses the finish button automatically.
     */
    private boolean showCheckBox = true;

    public PhotoGridAdapter(Context context, List<PhotoItem> photos, LinearLayout checkedContainer,
                            Button finishButton, int thumbDimen, int extraCount, boolean showCheckBox) {
        this.photos = photos;
        this.checkedContainer = checkedContainer;
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.finishButton = finishButton;
        thumbSize = thumbDimen;
        this.extraCount = extraCount;
        this.showCheckBox = showCheckBox;
        thumbPoint = new Point(thumbDimen, thumbDimen);
        // Loading runs on a fixed pool of three threads, which is exposed through getExecutor; the
        // adapter itself never shuts the pool down.
        executor = Executors.newFixedThreadPool(3);
    }

    /**
     * Puts the selection count in brackets on the finish button, so 3 gives 完成(3); with no
     * selection the bare label is shown.
     */
    private void updateButtonText(int selectedNum) {
        if (selectedNum > 0) {
            finishButton.setText("完成" + "(" + selectedNum + ")");
        } else {
            finishButton.setText("完成");
        }
    }

    // 图片数据处理状态，也用作Handler的消息类型
    private final int loadingState = 1;
    /**
     * State 0, which has no name here, means a SelectedPhoto is idle; these values are the states
     * stored through SelectedPhoto.setState.
     */
    private final int doneState = 2;

    /**
     * Because it is created without a looper argument, the handler runs messages on the thread
     * that builds the adapter, which is how results from the worker threads reach the views.
     */
    private Handler mHandler = new Handler() {
        public void handleMessage(Message msg) {
            if (msg.what == loadingState) {
                final SelectedPhoto resultInfo = (SelectedPhoto) msg.obj;
                if (resultInfo != null) {
                    View view = inflater.inflate(R.layout.bucket_photo_checked_child_item, null);
                    // The strip child is tagged with the photo id as a string, and both this click
                    // listener and the doneState message find it again by that tag.
                    view.setTag("" + resultInfo.getId());
                    ImageView imageView = (ImageView) view.findViewById(R.id.checked_image_item_iv);
                    imageView.setImageBitmap(resultInfo.getThumbnail());
                    checkedContainer.addView(view);
                    // Tapping a thumbnail in the strip deselects the photo: it removes the view,
                    // the store entry and the PhotoManager entry, clears the item's flag and
                    // redraws the grid.
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            View view = checkedContainer.findViewWithTag("" + resultInfo.getId());
                            if (view != null) {
                                checkedContainer.removeView(view);
                            }
                            SelectedPhotoStore.getInstance().getSelected().remove(resultInfo);

                            // onDataReady added the grid's own PhotoItem to this list, so
                            // unchecking the item found here updates the grid cell.
                            PhotoItem photoItem = PhotoManager.getInstance().findPhotoById(resultInfo.getId());
                            if (photoItem != null) {
                                photoItem.setChecked(false);
                                PhotoManager.getInstance().getSelectedPhotos().remove(photoItem);
                            }
                            notifyDataSetChanged();
                            updateButtonText(SelectedPhotoStore.getInstance().getSelected().size());
                        }
                    });

                    Logger.log("dcc", "handleMessage resultInfo=" + resultInfo.getId() + ", getThreadState=" + resultInfo.getState());
                    // The photo is marked done only at this point, and only then can it be
                    // unchecked in the grid; until then, taps on it are ignored.
                    resultInfo.setState(doneState);
                    updateButtonText(SelectedPhotoStore.getInstance().getSelected().size());

                    // In single-choice mode the first photo whose data is ready ends the
                    // selection.
                    if (!showCheckBox) {
                        finishButton.performClick();
                    }
                }
            } else if (msg.what == doneState) {
                final SelectedPhoto resultInfo = (SelectedPhoto) msg.obj;
                if (resultInfo != null) {
                    // This message is sent after a grid deselect; the store entry is already gone,
                    // so only the strip view and the button text need updating.
                    View view = checkedContainer.findViewWithTag("" + resultInfo.getId());
                    if (view != null) {
                        checkedContainer.removeView(view);
                    }
                    updateButtonText(SelectedPhotoStore.getInstance().getSelected().size());

                }
            }
        }
    };

    public ExecutorService getExecutor() {
        return executor;
    }

    @Override
    public int getCount() {
        return photos.size();
    }

    @Override
    public Object getItem(int position) {
        return photos.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * * 这里的View相当于一个Layout，它可以是一个布局或者是一个图像或者是其他
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final String path = photos.get(position).getPath();
        Logger.log("dcc", " getView , position = " + position + ", child path=" + path);
        // 声明一个holder作为临时数据变量
        PhotoHolder holder;
        final PhotoHolder currentHolder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.bucket_photo_item, null);
            holder = new PhotoHolder();
            holder.image = (MyImageView) convertView.findViewById(R.id.child_image);
            holder.checkBox = (CheckBox) convertView.findViewById(R.id.child_checkbox);
            convertView.setTag(holder);
        } else {
            holder = (PhotoHolder) convertView.getTag();
            holder.image.setImageResource(R.drawable.image_default);
        }

        // The path tag lets the thumbnail callback skip results for a cell that has since been
        // rebound to another photo.
        holder.image.setTag(path);
        //在这里判断是否是多选或单选
        if (showCheckBox) {
            holder.checkBox.setVisibility(View.VISIBLE);
        } else
            holder.checkBox.setVisibility(View.GONE);

        // Each cell is forced to a square of thumbSize pixels, the same size requested from the
        // thumbnail manager.
        holder.image.getLayoutParams().width = thumbSize;
        holder.image.getLayoutParams().height = thumbSize;


        //重置点击状态
        if (photos.get(position).isChecked()) {
            Logger.log("dcc", "position=" + position + "view set checke true.");

            if (!holder.checkBox.isChecked()) {
                holder.checkBox.setChecked(true);
            }
        } else {
            Logger.log("dcc", "position=" + position + "view set checke false.");

            if (holder.checkBox.isChecked()) {
                holder.checkBox.setChecked(false);

            }
        }

        currentHolder = holder;
        Bitmap thumb = ThumbnailManager.getInstance().loadThumbnail(context, photos.get(position).getId(), path, thumbPoint, new ThumbnailManager.ThumbnailCallback() {
            @Override
            public void onThumbnailLoaded(Bitmap bitmap, String bitmapPath) {
                // A late thumbnail is applied only if the cell still shows the same path.
                if (bitmapPath.equals((String) currentHolder.image.getTag())) {
                    if (bitmap != null) {
                        currentHolder.image.setImageBitmap(bitmap);
                        currentHolder.image.setBackgroundDrawable(null);
                    } else {
                        currentHolder.image.setImageBitmap(null);
                        currentHolder.image.setBackgroundResource(R.drawable.image_default);
                    }
                }
            }
        });

        Logger.log("dcc", "position=" + position + ", bitmap=" + thumb);
        if (thumb != null) {
            holder.image.setImageBitmap(thumb);
            holder.image.setBackgroundDrawable(null);
        } else {
            holder.image.setImageBitmap(null);
            holder.image.setBackgroundResource(R.drawable.image_default);
        }


        // Runs on a pool thread: it stores the bytes and the cached path in the store entry, adds
        // the item to PhotoManager's selected list, and posts a loadingState message so the strip
        // is updated on the handler's thread.
        final PhotoDataLoader.DataCallback dataFinish = new PhotoDataLoader.DataCallback() {
            @Override
            public void onDataReady(byte[] data, String path) {
                Logger.log("dcc", "dataFinish position=" + position + ", imageId=" + photos.get(position).getId());
                // The click listener added this entry before the loader started, and it looks the
                // photo up again by position.
                SelectedPhoto result = SelectedPhotoStore.getInstance().findById(photos.get(position).getId());
                result.setData(data);
                result.setPath(path);
                PhotoItem item = photos.get(position);

                if (item != null) {
                    PhotoManager.getInstance().getSelectedPhotos().add(item);
                }
                Message message = Message.obtain();
                message.what = loadingState;
                message.obj = result;
                mHandler.sendMessage(message);

            }
        };

        holder.image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CheckBox cBox = currentHolder.checkBox;
                Logger.log("dcc", "position=" + position + ", cBox.isChecked()=" + cBox.isChecked());
                ImageView imgView = (ImageView) v;
                // The bitmap currently shown becomes the strip thumbnail and sets the size of the
                // loader's thumbnail; if no bitmap is shown yet, the tap is ignored.
                Bitmap drawable = ((BitmapDrawable) imgView.getDrawable()).getBitmap();
                if (drawable == null) {
                    return;
                }
                PhotoItem item = photos.get(position);
                // Only new picks are limited. Once the store holds 9 minus extraCount photos, a
                // further pick shows a toast, while unchecking still works.
                if (!item.isChecked() && SelectedPhotoStore.getInstance().getSelected().size() + extraCount >= 9) {
                    ((BaseActivity) context).showToast(context.getString(R.string.tip_select_image_limit));
                    return;
                }
                SelectedPhoto result = SelectedPhotoStore.getInstance().findById(photos.get(position).getId());

                if (result == null) {
                    // A copy is made so the strip thumbnail is a separate bitmap from the one
                    // shown in the cell.
                    Bitmap d = drawable.copy(drawable.getConfig(), false);
                    result = new SelectedPhoto(photos.get(position).getId(), photos.get(position).getPath(), null, d);
                    result.setState(0);
                    SelectedPhotoStore.getInstance().getSelected().add(result);
                }


                // 仍在处理中的图片不响应点击
                if ((item.isChecked() && result.getState() != doneState) || (!item.isChecked() && result.getState() != 0)) {
                    return;
                }

                // This point is reached only when a checked photo is done or an unchecked one is
                // idle; for example, a second tap during loading (checked, state 1) returns above.
                // The flag then flips, and the branches below act on the new value.
                if (!item.isChecked()) {
                    item.setChecked(true);
                } else {
                    item.setChecked(false);
                }


                // Deselecting resets the state to 0 and removes the entry from both lists; the
                // doneState message then takes its view out of the strip.
                if (!item.isChecked()) {
                    cBox.setChecked(false);
                    result.setState(0);
                    PhotoManager.getInstance().getSelectedPhotos().remove(item);
                    if (result != null) {
                        SelectedPhotoStore.getInstance().getSelected().remove(result);
                        mHandler.sendMessage(mHandler.obtainMessage(doneState, result));
                    }
                } else {
                    cBox.setChecked(true);
                    // The state becomes loading before the job is queued, so further taps are
                    // ignored until the handler marks the photo done.
                    result.setState(loadingState);
                    executor.execute(new PhotoDataLoader(photos.get(position).getPath(), drawable, dataFinish));
                }
            }
        });

        return convertView;
    }

    // 理解ViewHolder的关键之处在于理解，通过设置标记来复用view
    public class PhotoHolder {
        public MyImageView image;
        public CheckBox checkBox;
    }
}

/*
 * Lets the user pick photos from one media-store album and hands them on for upload, capped at
 * nine minus those already chosen. onCreate queries the album on a worker thread and keeps only
 * existing JPEG and PNG files. It then fills the grid on the main thread through the handler. Taps
 * on grid cells add or remove a pick in selectedItems, in the selected strip and in the counter
 * text, and taps on strip chips undo a pick. The confirm text runs CompressImageTask, which turns
 * each pick into an UploadImageInfo in the shared UploadImageManager list and then opens the
 * publish or recipes screen.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.MediaStore.Images.Media;
import android.provider.MediaStore.Images.Thumbnails;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.GlobalContext;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.ImageItem;
import com.zentezo.safeschool.model.ImageTagInfo;
import com.zentezo.safeschool.model.UploadImageInfo;
import com.zentezo.safeschool.model.UploadImageManager;
import com.zentezo.safeschool.ui.feed.EditWeeklyRecipesActivity;
import com.zentezo.safeschool.utils.BitmapUtils;
import com.zentezo.safeschool.utils.ImageUtils;
import com.zentezo.safeschool.utils.ImageFormat;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.ThumbnailLoader;
import com.zentezo.safeschool.widget.TopBarView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 显示当前相册里的相片
 * 
 */
public class MultiPictureSelectorActivity extends BaseActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {
    /**
     * Picks in the order they were made; compression walks this list, so the first pick fills the
     * upload list's last entry.
     */
    private List<ImageItem> selectedItems = new ArrayList<ImageItem>();

    private Bitmap defaultBitmap;

    private ThumbnailLoader imageLoader;

    private List<ImageItem> allImages = new ArrayList<ImageItem>();

    private SelectedImageAdapter imageAdapter;

    private Handler handler;

    /**
     * Upper limit for one batch; the number still allowed here is maxCount minus currentCount
     * minus selectedCount, e.g. with currentCount 3 and two picks the counter shows 2 selected and
     * 4 left.
     */
    private int maxCount = 9;
    /**
     * Kept in step with selectedItems by each add and remove path; the limit check and counter
     * text read this value.
     */
    private int selectedCount = 0;
    private LinearLayout selectedContainer;
    private Context context;

    /**
     * Media-store bucket whose photos are listed; read from the BUCKET_ID extra and used as the
     * query's selection argument.
     */
    private long bucketId = 0;

    private GridView gridView;

    private HorizontalScrollView selectedScrollView;

    private TextView rightText;

    private TextView countText;

    private UploadImageInfo currentUploadInfo;

    private UploadImageManager uploadManager;

    boolean activityFinishOnCreate = false;

    boolean activityFinishOnBack = false;

    private String folderName = "";

    private boolean fromRecipes = false;
    
    /**
     * Images already chosen before this screen, from the current_count extra; it lowers the
     * remaining limit and is passed back when returning to the album menu.
     */
    private int currentCount = 0;

    private ProgressDialog progressDialog;
    
    /**
     * Kept current by the grid's scroll listener so a strip chip can find its grid cell among the
     * grid's visible children.
     */
    private int firstVisibleItem = 0;
    
    private int visibleItemCount= 0;
    private void setRightEnabled(boolean enable) {
        rightText.setEnabled(enable);
    }

    /**
     * Holder shared by grid cells and strip chips; chips only fill image, so the other fields stay
     * null for them.
     */
    class ItemViewHolder {
        ImageView image;

        ViewGroup galleryItem;

        ImageView selectIcon;

        ImageView cover;

        View coverLeft;

        View coverRight;
    }

    /**
     * Builds a chip for the selected strip; onItemClick always passes null, so each chip is
     * freshly inflated and shows the thumbnail of allImages at that position.
     */
    public View getSelectedItemView(int position, View convertView) {
        ItemViewHolder holder = null;
        if (convertView == null) {
            convertView = View.inflate(context,
                    R.layout.multi_picture_selector_item, null);
            holder = new ItemViewHolder();
            holder.image = (ImageView) convertView
                    .findViewById(R.id.image_item);
            convertView.setTag(holder);
        } else
            holder = (ItemViewHolder) convertView.getTag();
        ImageItem item = allImages.get(position);
        Logger.log("getScrollItemView");
        // The loader is keyed by the media id as text, with defaultBitmap as the placeholder.
        this.imageLoader.displayImage(holder.image, item.getImageId() + "",
                defaultBitmap);
        return convertView;
    }

    // Toggles the cover and the select icon of a grid cell; refreshes the grid if the cell layout differs
    private void toggleSelectMark(View cell) {
        try {
            RelativeLayout view = (RelativeLayout) cell;
            View other = ((RelativeLayout) view.getChildAt(0)).getChildAt(5);
            ImageView cover = (ImageView) view.getChildAt(1);
            if (cover.getVisibility() == View.VISIBLE) {
                cover.setVisibility(View.GONE);
                other.setVisibility(View.GONE);
            } else {
                cover.setVisibility(View.VISIBLE);
                other.setVisibility(View.VISIBLE);
            }
        } catch (Exception ex) {

            imageAdapter.notifyDataSetChanged();
        }

    }

    @Override
    public void initViews() {
        TopBarView topBar = (TopBarView) findViewById(R.id.top_bar);

        TextView title = topBar.getTitle();
        title.setText(folderName);
        // Tapping the title jumps the grid back to the first photo.
        title.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                gridView.setSelection(0);
            }
        });
    
        topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Going back reopens the album menu with the same current_count and closes this
            	// screen; picks made here are only held by this activity, so they are not kept.
            	Intent intent = new Intent(MultiPictureSelectorActivity.this,
                        MultiPictureSelectorMenu.class);
            	intent.putExtra("current_count", currentCount);
                MultiPictureSelectorActivity.this.startActivity(intent);
                MultiPictureSelectorActivity.this.finish();
                MultiPictureSelectorActivity.this.overridePendingTransition(
                        android.R.anim.fade_in, android.R.anim.fade_out);
            }
        });

        topBar.getRlRightText().setVisibility(View.VISIBLE);
        this.rightText = topBar.getRightText();
        rightText.setVisibility(View.VISIBLE);

        this.rightText.setOnClickListener(this);

        this.rightText.setText(R.string.selected_ok);
        // Disabled until at least one photo is picked; the click handlers re-enable it whenever
        // selectedCount is above zero.
        setRightEnabled(false);

    }

    @Override
    protected void loadData() {
    }

    @Override
    public void onBackPressed() {
        // Same route as the top bar's back button, with super.onBackPressed finishing this screen.
        Intent intent = new Intent(MultiPictureSelectorActivity.this,
                MultiPictureSelectorMenu.class);
        intent.putExtra("current_count", currentCount);
        MultiPictureSelectorActivity.this.startActivity(intent);
        MultiPictureSelectorActivity.this.overridePendingTransition(
                android.R.anim.fade_in, android.R.anim.fade_out);
        super.onBackPressed();
    }

    @Override
    public void onClick(View v) {
        uploadManager = UploadImageManager.getInstance();
        // Disabling the confirm text first keeps repeated taps from starting a second compression
        // run; with no picks nothing starts and the text stays disabled.
        setRightEnabled(false);
        int len = selectedItems.size();
        Logger.debug("图片数量", len + "xxxx");
        if (len > 0 ) {
            new CompressImageTask().execute(selectedItems);
        }
    }

    /**
     * Compresses the picks off the main thread after showing a loading message, then on the main
     * thread advances the upload index and opens the next screen.
     */
    private class CompressImageTask extends AsyncTask<List<ImageItem>,Integer,Integer> {

        int processedCount = 0;

        /**
         * Fixed when the task is created, before doInBackground runs, and compared with
         * processedCount afterwards.
         */
        int totalCount = selectedItems.size();

        @Override
        protected Integer doInBackground(List<ImageItem>... parmas) {
            // 压缩图片并加入上传队列
            return compressImages(parmas);
        }

        protected Integer compressImages(List<ImageItem>... params) {
            getResources().getDimensionPixelSize(R.dimen.form_image_upload);

            for (int i = 0; i < selectedItems.size(); ++i) {
                ++processedCount;

                // The first pick fills the last entry already in the upload list, so that list
                // must hold at least one entry; each later pick gets a new entry appended at the
                // loop end. With three picks the list grows by two.
                if (i == 0) {
                    currentUploadInfo = uploadManager.getImageList().get(
                            uploadManager.getImageList().size() - 1);
                } else {
                    currentUploadInfo = new UploadImageInfo();
                }
                ImageItem image = selectedItems.get(i);
                String imagePath = image.getImagePath();
                currentUploadInfo.setImagePath(imagePath);
                BitmapUtils.getImageFormat(imagePath);
                // The suffix is the text after the last dot, e.g. jpg for a path ending in
                // photo.jpg; with no dot the index is -1 and the whole path becomes the suffix.
                int tmpIndex = imagePath.lastIndexOf(".");
                currentUploadInfo.setPickedImage(true);
                String suffix = imagePath.substring(tmpIndex + 1);
                currentUploadInfo.setSuffix(suffix);
                try {
                    // The media store's micro thumbnail is tried first; if it returns null the
                    // file itself is decoded down to about 240 by 240.
                    Bitmap bm = Thumbnails.getThumbnail(getContentResolver(),
                            Long.valueOf(image.getImageId()), Thumbnails.MICRO_KIND,
                            null);
                    if (bm == null) {
                        bm = ImageUtils.decodeSampledBitmap(imagePath, 240, 240);
                    }

                    currentUploadInfo.setThumbnailBitmap(bm);

                    // The upload bytes are read separately from the thumbnail; if any step in this
                    // try throws, the entry keeps the fields set so far and is still used.
                    byte[] data = BitmapUtils
                            .readScaledBytes(imagePath);
                    currentUploadInfo.setData(data);

                } catch (Exception e) {

                }
                // The first pick's entry is already in the list, so only later ones are added.
                if (i > 0) {
                    uploadManager.getImageList().add(currentUploadInfo);
                }

            }

            return Integer.valueOf(processedCount);
        }

        @Override
        protected void onPostExecute(Integer result) {
            this.handleResult(result);
        }

        /**
         * Runs on the main thread after doInBackground; the screen only moves on when
         * processedCount equals totalCount.
         */
        protected void handleResult(Integer result) {
            super.onPostExecute(result);
            if (processedCount == totalCount) {
                Logger.debug("count", totalCount + "=?" + processedCount);
                // Moves the manager's index forward by the number of images in this batch.
                uploadManager.setIndex(uploadManager.getIndex() + totalCount);
                // Routes to the recipe editor if this screen was opened with the recipes extra or
                // the global recipes mode is on, else to the topic publish screen; both receive
                // the batch size as current_count and this screen finishes.
                if (fromRecipes==false && GlobalContext.getInstance().recipesMode==false) {
                    
                    Intent intent = new Intent();
                    intent.setClass(MultiPictureSelectorActivity.this, BabyquanPublishTopicActivity.class);
                    intent.putExtra("current_count", totalCount);
                    MultiPictureSelectorActivity.this.startActivity(intent);
                    MultiPictureSelectorActivity.this.overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                    MultiPictureSelectorActivity.this.finish();
                } else {
                    
                    Intent intent = new Intent();
                    intent.setClass(MultiPictureSelectorActivity.this, EditWeeklyRecipesActivity.class);
                    intent.putExtra("current_count", totalCount);
                    MultiPictureSelectorActivity.this.startActivity(intent);
                    MultiPictureSelectorActivity.this.overridePendingTransition(
                            android.R.anim.fade_in, android.R.anim.fade_out);
                    MultiPictureSelectorActivity.this.finish();
                }

            }
        }

        @Override
        protected void onPreExecute() {

            showLoading(getResources().getString(R.string.image_compress_text));
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView, which is why this comes first.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.multi_picture_selector);
        imageLoader = new ThumbnailLoader(this);
        // The placeholder is decoded once and shared by every grid cell and chip until onDestroy
        // recycles it.
        this.defaultBitmap = BitmapFactory.decodeResource(getResources(),
                R.drawable.cloudy_album_bg);
        uploadManager = UploadImageManager.getInstance();
        Intent intent = getIntent();
        this.bucketId = intent.getLongExtra("BUCKET_ID", 0);
        this.currentCount = intent.getIntExtra("current_count", 0);
        this.folderName = intent.getStringExtra("folderName");
        this.fromRecipes = intent.getBooleanExtra("recipes", false);
        // Created on the main thread, so runnables posted from the loader thread run on the main
        // thread and may touch views.
        handler = new Handler();

        gridView = (GridView) findViewById(R.id.albums);
        this.gridView.setOnItemClickListener(this);
        this.gridView.setOnItemLongClickListener(this);
        // The scroll callback only records the visible window; state changes are ignored.
        this.gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                
            }
            
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                MultiPictureSelectorActivity.this.firstVisibleItem = firstVisibleItem;
                MultiPictureSelectorActivity.this.visibleItemCount = visibleItemCount;
            }
        });

        this.selectedContainer = (LinearLayout) findViewById(R.id.select_pic_linearview);
        this.context = this;

        this.countText = (TextView) findViewById(R.id.multi_picture_text);
        // Before any pick selectedCount is 0, so this matches the maxCount - selectedCount -
        // currentCount form used later.
        countText.setText(getString(R.string.multi_picture_selected_text, selectedCount, maxCount
                - currentCount));

        this.selectedScrollView = (HorizontalScrollView) findViewById(R.id.select_pic_scrollview);
        this.initViews();

            // Cancelable spinner shown while the album query runs; the posted runnable dismisses
            // it.
            progressDialog = ProgressDialog.show(this, null,
                    "正在加载...", true, true); 
        
        final ExecutorService exec = Executors.newCachedThreadPool();
        exec.execute(new Runnable() {// 启动线程去读取相册中的相片
                    @Override
                    public void run() {

                        // Only id and file path are read, newest first by date taken; the column
                        // indices 0 and 1 below depend on this order.
                        String[] columns = new String[] { Media._ID, Media.DATA };
                        String selection = Media.BUCKET_ID + " = ?";
                        Cursor cursor = getContentResolver().query(Media.EXTERNAL_CONTENT_URI,
                                columns, selection,
                                new String[] { String.valueOf(bucketId) }, Media.DATE_TAKEN + " DESC");
                        if (cursor != null) {
                            final List<ImageItem> items = new ArrayList<ImageItem>();
                            while (cursor.moveToNext()) {
                                long id = cursor.getLong(0);
                                String path = cursor.getString(1);
                                Logger.debug("过滤图片类型", id + "----" + path);
                                ImageFormat format = BitmapUtils.getImageFormat(path);
                                File file = new File(path);
                                // Rows whose file is gone or whose detected format is not JPEG or
                                // PNG are dropped, so grid positions index the filtered list, not
                                // the cursor.
                                if (file.exists()) {
                                    if ((format == ImageFormat.JPEG || format == ImageFormat.PNG)) {
                                        items.add(new ImageItem(id, path));
                                        Logger.debug("joint的id", id + "");
                                    }
                                }                            }
                            cursor.close();
                            // The list is built off the main thread and handed over whole;
                            // allImages is filled and the adapter is created only in this
                            // runnable.
                            handler.post(new Runnable() {

                                @Override
                                public void run() {
                                    if(progressDialog!=null){
                                        progressDialog.dismiss();
                                    }
                                    allImages.addAll(items);
                                    imageAdapter = new SelectedImageAdapter();
                                    gridView.setAdapter(imageAdapter);
                                    imageAdapter.notifyDataSetChanged();
                                }
                            });
                        }
                    }
                });

    }

    @Override
    protected void onDestroy() {
        // The placeholder is recycled once and its reference cleared, then the loader cache is
        // emptied.
        if (defaultBitmap != null && !defaultBitmap.isRecycled()) {
            defaultBitmap.recycle();
            defaultBitmap = null;
        }
        imageLoader.clearCache();
        super.onDestroy();
    }

    /**
     * Grid adapter over allImages; each cell is a square sized to the column width, with the
     * selection overlay shown from the item's flag.
     */
    class SelectedImageAdapter extends BaseAdapter {

        final int offset;

        int gap;
        SelectedImageAdapter() {
            offset = 0;
            gap = 0;
        }

        // Column width of the grid, computed per platform level
        @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
        private int getItemWidth() {
            int itemWidth = 0;
            int HONEYCOMB = Build.VERSION_CODES.HONEYCOMB;
            int JELLY_BEAN = Build.VERSION_CODES.JELLY_BEAN;
            int SDK_INT = Build.VERSION.SDK_INT;
            // Before Honeycomb the width is (screenWidth - 7) / 3, e.g. 237 for 720; before Jelly
            // Bean it is the grid width minus its padding divided by the column count; from Jelly
            // Bean on getColumnWidth, which needs that level, is used directly.
            if (SDK_INT < HONEYCOMB) {
                itemWidth = (screenWidth - 7) / 3;
            } else if (SDK_INT < JELLY_BEAN) {
                itemWidth = (screenWidth - gridView.getPaddingLeft() - gridView.getPaddingRight())
                        / gridView.getNumColumns();
            } else {
                itemWidth = gridView.getColumnWidth();
            }

            return itemWidth;
        }

        @Override
        public int getCount() {
            return allImages.size();
        }

        @Override
        public Object getItem(int position) {
            return allImages.isEmpty() ? position : allImages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ItemViewHolder holder = null;
            if (convertView == null) {
                convertView = View.inflate(context,
                        R.layout.multi_picture_selector_selected_item, null);
                holder = new ItemViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.image_item);
                holder.cover = (ImageView) convertView.findViewById(R.id.image_cover_item);
                holder.selectIcon = (ImageView) convertView.findViewById(R.id.image_select_icon_item);
                holder.coverRight = convertView.findViewById(R.id.image_item_cover_right);
                holder.coverLeft = convertView.findViewById(R.id.image_item_cover_left);

                LayoutParams coverLp = (RelativeLayout.LayoutParams) holder.cover.getLayoutParams();
                LayoutParams lp = (RelativeLayout.LayoutParams) holder.image.getLayoutParams();
                LayoutParams rightLp = (RelativeLayout.LayoutParams) holder.coverRight.getLayoutParams();
                LayoutParams leftLp = (RelativeLayout.LayoutParams) holder.coverLeft.getLayoutParams();

                // Sizes are set only when a cell is inflated, and recycled cells keep them; image
                // and cover are square at the column width, and the two side strips are 2 px
                // shorter than the cover.
                int columnWidth = getItemWidth();

                lp.height = columnWidth;
                coverLp.height = columnWidth;

                lp.width = columnWidth;
                coverLp.width = columnWidth;
                rightLp.height = coverLp.height - 2;
                leftLp.height = coverLp.height - 2;

                holder.galleryItem = (ViewGroup) convertView.findViewById(R.id.gallery_item);
                convertView.setTag(holder);
            } else {
                holder = (ItemViewHolder) convertView.getTag();
            }
            ImageItem item = allImages.get(position);
            Logger.debug("图片地址", item.getImagePath());
            imageLoader.displayImage(holder.image, item.getImageId() + "", defaultBitmap);

            // Visibility is reset on every bind because a recycled cell may still carry another
            // item's overlay.
            if (item.isSelect()) {
                holder.cover.setVisibility(View.VISIBLE);
                holder.selectIcon.setVisibility(View.VISIBLE);
            } else {
                holder.cover.setVisibility(View.GONE);
                holder.selectIcon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, final View cell, int position, long id) {
        final ImageItem item = allImages.get(position);
        // Images listed as broken in the global context cannot be picked.
        if(GlobalContext.getInstance().brokenImageIds.contains(item.getImageId() + "")){
            showToastRes(R.string.pic_broken);
            return;
        }
        // A photo is refused if its trimmed path matches, ignoring case, the path of any entry
        // already in the upload list, so the same file is not queued twice.
        List<UploadImageInfo> list = uploadManager.getImageList();
        boolean flag = false;
        for (UploadImageInfo glone : list) {
            if (glone.getImagePath()!= null &&
            		glone.getImagePath().equalsIgnoreCase(item.getImagePath().trim().toString())) {
                flag = true;
                break;
            }
        }
        if(flag){
            showToastRes(R.string.select_same_image_tip);
        }else{
            // Deselecting from the grid undoes all three records of a pick: the item flag, its
            // strip chip and its place in selectedItems.
            if (item.isSelect()) {

                toggleSelectMark(cell);
                item.setSelect(false);
                View v = item.getSelectView();
                selectedContainer.removeView(v);
                item.setSelectView(null);
                selectedItems.remove(item);
                Logger.debug("减少了", selectedItems.size() + "-----");
                selectedCount--;

            } else {
                // A new pick is allowed only while selectedCount is below maxCount minus
                // currentCount; with currentCount 7 only two picks fit, and a third shows the full
                // toast and returns before the counter update.
                if (selectedCount < maxCount - currentCount) {

                    toggleSelectMark(cell);
                    item.setSelect(true);
                    selectedItems.add(item);
                    Logger.debug("增加了", selectedItems.size() + "-----");

                    final View v = getSelectedItemView(position, null);

                    // The chip's tag keeps the grid position and the cell, so the chip's click
                    // handler can find the item again.
                    v.setTag(new ImageTagInfo(position ,cell));
                    item.setSelectView(v);
                    selectedContainer.addView(v);

                    // Tapping a chip undoes its pick the way a grid tap does, then updates the
                    // counter and confirm text itself, since it does not reach the shared code
                    // after this branch.
                    v.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            ImageTagInfo tag = (ImageTagInfo) view.getTag();
                            int position = tag.postion;
                            final ImageItem item = allImages.get(position);
                            item.setSelect(false);

                            item.setSelectView(null);
                            selectedCount--;
                            selectedItems.remove(item);
                            selectedContainer.removeView(view);
                            // GridView children are only the visible cells, so the cell is toggled
                            // only when on screen, at child index position minus firstVisibleItem;
                            // e.g. position 15 with first visible 12 is child 3. Offscreen cells
                            // get the right overlay from the item flag when next bound.
                            if(position >= firstVisibleItem &&  position < firstVisibleItem+visibleItemCount){
                                toggleSelectMark(gridView.getChildAt(position - firstVisibleItem));
                            }
                            countText.setText(getString(R.string.multi_picture_selected_text,
                                    selectedCount,
                                    maxCount - selectedCount - MultiPictureSelectorActivity.this.currentCount));
                            setRightEnabled(selectedCount > 0);

                        }
                    });

                    selectedCount++;
                } else {
                    Logger.debug("当前数目", "selectedCount:" + selectedCount + "----" + maxCount
                            + "current_count" + currentCount);
                    Toast.makeText(context, R.string.multi_picture_selected_full, Toast.LENGTH_SHORT)
                            .show();
                    return;
                }
            }
            countText.setText(getString(R.string.multi_picture_selected_text, selectedCount, maxCount
                    - selectedCount - currentCount));
            // After a short delay the strip scrolls by its full width, bringing its end, where new
            // chips are added, into view once the container has been laid out with the change.
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    selectedScrollView.smoothScrollBy(selectedContainer.getWidth(), 0);
                }
            }, 30L);

            setRightEnabled(selectedCount > 0);
        }       
    }


    @Override
    public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
        // Long presses are not consumed and do nothing here.
        return false;
    }
}

/*
 * Displays the photos of the current bucket in a grid, with a strip of already selected thumbnails
 * and a confirm button showing the count. Selection state lives in two shared stores:
 * SelectedPhotoStore holds the chosen photos and PhotoManager holds the buckets and their
 * PhotoItem flags. Leaving is blocked while any selected photo has a state other than 2.
 * Confirming copies the selected paths into the "photo_paths" extra and clears both stores. Intent
 * extras choose the initial selection and single or multi mode.
 */
package com.zentezo.safeschool.photo;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.utils.Logger;
import com.zentezo.safeschool.utils.ThumbnailManager;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.List;

public class PhotoSelectActivity extends BaseActivity {
    private TopBarView topBar;

    private int columnSpacing = 10;

    private int columnCount = 3;

    GridView gridView;
    private RelativeLayout bottomBar;
    private LinearLayout selectedContainer;
    private Button confirmButton;
    private PhotoManager albumManager;
    private List<PhotoItem> photoList;

    private int initialSelected = 0;
    private boolean multiSelect = true;
    private PhotoGridAdapter adapter;

    /**
     * A positive count is shown through the finish_cnt format; zero or fewer shows the plain
     * finish label.
     */
    private void updateConfirmText(int albumSize) {
        if (albumSize > 0) {
            confirmButton.setText(getString(R.string.finish_cnt, albumSize));
        } else {
            confirmButton.setText(getString(R.string.finish));
        }

    }

    /**
     * Splits the screen width, minus gaps between columns and the grid's side padding, evenly:
     * 1080 px, 10 px spacing, 3 columns and 10 + 10 padding give (1080 - 40) / 3 = 346.
     */
    private int computeColumnWidth() {
        int phoneWidth = getResources().getDisplayMetrics().widthPixels;
        columnSpacing = getResources().getDimensionPixelSize(
                R.dimen.photo_select_grid_column_space);
        int width = (phoneWidth - (columnSpacing * (columnCount - 1) + gridView
                .getPaddingLeft() + gridView.getPaddingRight()))
                / columnCount;
        return width;
    }

    /**
     * Returns true as soon as one selected photo has a state other than 2; an empty selection
     * returns false.
     */
    private boolean hasUnfinishedPhotos() {
        boolean isNotFinished = false;
        List<SelectedPhoto> selectedPhotos = SelectedPhotoStore.getInstance()
                .getSelected();
        for (SelectedPhoto p : selectedPhotos) {
            if (p.getState() != 2) {
                isNotFinished = true;
                break;
            }
        }
        return isNotFinished;
    }

    private void finishSelection() {
        if (hasUnfinishedPhotos()) {
            showToast(getString(R.string.waiting));
        } else {
            // The adapter's executor is shut down before leaving so it accepts no new work.
            if (adapter != null && adapter.getExecutor() != null) {
                adapter.getExecutor().shutdown();
            }
            ThumbnailManager.getInstance().clearMemory();

            int count = SelectedPhotoStore.getInstance().getSelected().size();
            String[] paths = null;
            // With nothing selected, paths stays null and the extra carries null.
            if (count > 0) {
                paths = new String[count];
                for (int i = 0; i < SelectedPhotoStore.getInstance()
                        .getSelected().size(); i++) {
                    paths[i] = SelectedPhotoStore.getInstance().getSelected()
                            .get(i).getPath();
                }
            }
            // The stores are cleared only after the paths have been copied out, since clearing
            // first would empty the list being read.
            SelectedPhotoStore.getInstance().clear();
            PhotoManager.getInstance().clear();

            Intent intent = new Intent();
            intent.putExtra("photo_paths", paths);
            setResult(RESULT_OK, intent);
            finish();
        }
    }

    @Override
    protected void initViews() {
        topBar = (TopBarView) findViewById(R.id.top_bar);
        topBar.getTitle().setText(getString(R.string.select_photos));
        topBar.getLeftBtn().setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        gridView = (GridView) findViewById(R.id.photoes_grid);
        selectedContainer = (LinearLayout) findViewById(R.id.photo_sel_ll);
        confirmButton = (Button) findViewById(R.id.photo_sel_ok);
        bottomBar = (RelativeLayout) findViewById(R.id.rl_bottom_bar);
    }

    @Override
    protected void loadData() {
        confirmButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                finishSelection();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // Thumbnail memory is cleared even when leaving is then refused.
        ThumbnailManager.getInstance().clearMemory();
        boolean isNotFinished = hasUnfinishedPhotos();
        Logger.debug("dcc", "onBack isNotFinished=" + isNotFinished);
        if (isNotFinished) {
            showToast(getString(R.string.waiting));
        } else {
            if (adapter != null && adapter.getExecutor() != null) {
                adapter.getExecutor().shutdown();
            }
            setResult(RESULT_CANCELED, null);
            finish();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.bucket_photoes_grid);
        initViews();
        loadData();

        // initViews must already have run: populateCheckedViews needs the container and confirm
        // button, readIntentExtras needs the bottom bar, and computeColumnWidth needs the grid's
        // padding.
        populateCheckedViews();

        readIntentExtras();

        albumManager = PhotoManager.getInstance();

        photoList = albumManager.getBucketMap().get(
                albumManager.getBucketName());

        int columnWidth = computeColumnWidth();

        // adapter is created last; the strip's click handlers read this field only when clicked,
        // after it is set.
        adapter = new PhotoGridAdapter(this, photoList, selectedContainer,
                confirmButton, columnWidth, initialSelected, multiSelect);
        gridView.setAdapter(adapter);
    }

    public void readIntentExtras() {
        Intent intent = getIntent();
        if (intent != null) {
            initialSelected = intent.getIntExtra("current_selected", 0);
            multiSelect = intent.getBooleanExtra(
                    "photo_is_multi_select", true);
        }
        // Single-select mode hides the bottom bar, which holds the confirm button and the selected
        // strip.
        if (!multiSelect) {
            bottomBar.setVisibility(View.GONE);
        }
    }

    /**
     * Adds one thumbnail view per already selected photo, tagged with the photo id as a string so
     * findViewWithTag can locate it. Tapping a thumbnail removes it from the strip and from
     * SelectedPhotoStore, unchecks the matching PhotoItem and drops it from PhotoManager's
     * selected list, then refreshes the grid and the button count.
     */
    public void populateCheckedViews() {
        for (final SelectedPhoto photo : SelectedPhotoStore.getInstance()
                .getSelected()) {
            if (photo != null) {
                LayoutInflater inflater = getLayoutInflater();
                View checkedView = inflater.inflate(
                        R.layout.bucket_photo_checked_child_item, null);
                checkedView.setTag("" + photo.getId());
                ImageView imageView = (ImageView) checkedView
                        .findViewById(R.id.checked_image_item_iv);
                imageView.setImageBitmap(photo.getThumbnail());
                selectedContainer.addView(checkedView);

                checkedView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        View view = selectedContainer.findViewWithTag(""
                                + photo.getId());
                        if (view != null) {
                            selectedContainer.removeView(view);
                        }

                        SelectedPhotoStore.getInstance().getSelected()
                                .remove(photo);
                        PhotoItem photoItem = PhotoManager.getInstance()
                                .findPhotoById(photo.getId());
                        if (photoItem != null) {
                            photoItem.setChecked(false);
                            PhotoManager.getInstance().getSelectedPhotos().remove(photoItem);
                        }
                        adapter.notifyDataSetChanged();
                        updateConfirmText(SelectedPhotoStore.getInstance()
                                .getSelected().size());
                    }
                });
            }
        }
        updateConfirmText(SelectedPhotoStore.getInstance().getSelected().size());
    }
}

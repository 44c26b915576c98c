/*
 * Shows the device's photo albums in a list and opens the photo grid for the album tapped.
 * onCreate reads current_count and recipes from its intent and loads the albums in a background
 * task behind a loading indicator. It then binds them to the list through an AlbumAdapter that
 * shares this screen's ThumbnailLoader. A tap passes the album's folder name, bucket id and both
 * extras on to MultiPictureSelectorActivity and finishes this screen. onDestroy releases the
 * adapter and clears the loader cache.
 */
package com.zentezo.safeschool.ui.baobeiquan;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.zentezo.safeschool.BaseActivity;
import com.zentezo.safeschool.R;
import com.zentezo.safeschool.adapter.AlbumAdapter;
import com.zentezo.safeschool.model.AlbumItem;
import com.zentezo.safeschool.utils.AlbumQuery;
import com.zentezo.safeschool.utils.ThumbnailLoader;
import com.zentezo.safeschool.widget.TopBarView;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择相册
 * 
 * 
 */
public class MultiPictureSelectorMenu extends BaseActivity{

	private TopBarView topBar;

	protected List<AlbumItem> albums = new ArrayList<AlbumItem>();
	
	private AlbumAdapter albumAdapter;
	
	protected ThumbnailLoader imageLoader;
	
	protected ListView albumList;
	
	/**
	 * Carried unchanged from the incoming intent to the grid screen, which uses it to lower its
	 * pick limit.
	 */
	private int currentCount;
	
	/**
	 * Forwarded to the grid screen, where it sends the finished batch to the recipe editor.
	 */
	private boolean recipes;
	
	@Override
	protected void initViews() {
		
		topBar = (TopBarView)findViewById(R.id.top_bar);
		albumList = (ListView)findViewById(R.id.multi_picture_select_listview);
		TextView title = topBar.getTitle();
		title.setText("相册");
		title.setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Tapping the title scrolls the album list back to the top.
				albumList.setSelection(0);
			}
		});
	
		topBar.getLeftBtn().setOnClickListener(new OnClickListener(){
			@Override
			public void onClick(View v) {
				// Back only closes this screen; no result is returned.
				MultiPictureSelectorMenu.this.finish();
			}
		});
	
	}

	@Override
	protected void loadData() {
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.multi_picture_menu);
		initViews();
		Intent intent = MultiPictureSelectorMenu.this.getIntent();
		currentCount = intent.getIntExtra("current_count", 0);
		this.recipes = intent.getBooleanExtra("recipes", false);
		imageLoader = new ThumbnailLoader(MultiPictureSelectorMenu.this);
		AsyncTask<List<AlbumItem>,Integer,List<AlbumItem>> loadTask = new AlbumLoadTask();
		// The albums field is handed to the query as its list argument; the click handler below
		// reads from that same list by position.
		loadTask.execute(albums);
		albumList.setOnItemClickListener(new AdapterView.OnItemClickListener() {  
            @Override
            public void onItemClick(AdapterView<?> par, View v, int position,  
                    long id) {  
            	AlbumItem item = albums.get(position);
            	if(item!=null){
	            	Intent intent = new Intent();
	            	intent.putExtra("folderName", item.getFileFolderName());
	            	intent.putExtra("current_count", currentCount);
	            	intent.putExtra("BUCKET_ID", item.getBucket_id());
	            	intent.putExtra("recipes", recipes);
	    			intent.setClass(MultiPictureSelectorMenu.this, MultiPictureSelectorActivity.class);
	    			MultiPictureSelectorMenu.this
	    					.startActivity(intent);
	    			// This screen finishes after starting the grid, and the grid reopens a new
	    			// menu when the user goes back.
	    			MultiPictureSelectorMenu.this.finish();
	    			MultiPictureSelectorMenu.this.overridePendingTransition(
	    					android.R.anim.fade_in, android.R.anim.fade_out);
            	}
            }  
        });  

	}
	  
    @Override 
    protected void onDestroy(){ 
        super.onDestroy(); 
        // The adapter exists only after loading finishes, so it may still be null here.
        if(null != albumAdapter){
        	albumAdapter.release();
        }
        if(null != imageLoader){
        	imageLoader.clearCache();
        }
    } 
	
    private class AlbumLoadTask extends AsyncTask<List<AlbumItem>, Integer, List<AlbumItem>> {

        @Override
        protected List<AlbumItem> doInBackground(
        		List<AlbumItem>... params) {
            return loadAlbums(params);
        }
        @Override
        protected void onPreExecute() {
            showLoading("");
        }

        protected List<AlbumItem> loadAlbums(List<AlbumItem>... params) {
			return AlbumQuery.loadAlbums(MultiPictureSelectorMenu.this, params[0]);
        }

        @Override
        protected void onPostExecute(List<AlbumItem> result) {
            this.showAlbums(result);
        }
        
        protected void showAlbums(List<AlbumItem> result) {
            // Runs on the main thread: hides the indicator shown in onPreExecute and binds the
            // loaded list.
            super.onPostExecute(result);
			hideLoading();
			MultiPictureSelectorMenu.this.albumAdapter = new AlbumAdapter(MultiPictureSelectorMenu.this, result,imageLoader);
			albumList.setAdapter(albumAdapter);
        }

    }

}

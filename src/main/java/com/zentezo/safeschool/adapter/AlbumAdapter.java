/*
 * Fills album_list_item rows from a list of AlbumItem. Each row shows a cover loaded by the
 * supplied ThumbnailLoader, keyed by the album's image id as text, plus the folder name and the
 * picture count. A fallback cover bitmap decoded in the constructor is shared by every row until
 * release() recycles it.
 */
package com.zentezo.safeschool.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zentezo.safeschool.R;
import com.zentezo.safeschool.model.AlbumItem;
import com.zentezo.safeschool.utils.ThumbnailLoader;

import java.util.List;

/**
 * Album list of the multi-picture picker: cover (the album's newest picture), name and count.
 */
public class AlbumAdapter extends BaseAdapter {
	private LayoutInflater inflater;
	private List<AlbumItem> albums;
	private ThumbnailLoader imageLoader;
	private Bitmap defaultCover;

	/**
	 * albums may be null when the media store could not be read.
	 */
	public AlbumAdapter(Context context, List<AlbumItem> albums, ThumbnailLoader imageLoader) {
		this.inflater = LayoutInflater.from(context);
		this.albums = albums;
		this.imageLoader = imageLoader;
		// Decoded once and handed to the loader for every row as the fallback.
		this.defaultCover = BitmapFactory.decodeResource(context.getResources(), R.drawable.cloudy_album_bg);
	}

	/**
	 * Frees the default cover; call when the list is gone.
	 */
	public void release() {
		// The check lets release be called more than once; afterwards rows are given a null
		// fallback.
		if (defaultCover != null && !defaultCover.isRecycled()) {
			defaultCover.recycle();
		}
		defaultCover = null;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so the list shows no rows.
		return albums == null ? 0 : albums.size();
	}

	@Override
	public Object getItem(int position) {
		return albums.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.album_list_item, parent, false);
		}
		ImageView cover = (ImageView) convertView.findViewById(R.id.album_cover_iv);
		TextView name = (TextView) convertView.findViewById(R.id.album_name_tv);
		TextView count = (TextView) convertView.findViewById(R.id.album_count_tv);
		AlbumItem album = albums.get(position);
		// The numeric image id is turned into a string to serve as the loader's key.
		imageLoader.displayImage(cover, album.getImage_id() + "", defaultCover);
		name.setText(album.getFileFolderName());
		// String.valueOf is needed because setText with an int would look the number up as a
		// string resource id.
		count.setText(String.valueOf(album.getCount()));
		return convertView;
	}
}

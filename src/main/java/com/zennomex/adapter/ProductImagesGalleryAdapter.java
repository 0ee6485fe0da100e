/*
 * Feeds a Gallery one image view per entry of the path array. It reuses the view the Gallery hands
 * back, or else builds one with a stub image that fills the cell. getView also records the last
 * position it served, and getPosition reports it.
 */
package com.zennomex.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.zennomex.R;
import com.evralin.view.GJImageView;

/**
 * Gallery adapter for a product's images: one GJImageView per path. A null array shows as empty.
 */
public class ProductImagesGalleryAdapter extends BaseAdapter {

	private Context context;
	private String[] imagePaths;
	/**
	 * Starts at 0 and changes only in getView. It follows the Gallery's requests, which can
	 * include neighbouring items, not the user's selection.
	 */
	private int position = 0;

	public ProductImagesGalleryAdapter(Context context, String[] imagePaths) {
		super();
		this.context = context;
		this.imagePaths = imagePaths;
	}

	@Override
	public int getCount() {
		return this.imagePaths != null ? this.imagePaths.length : 0;
	}

	@Override
	public Object getItem(int position) {
		// No null check. With a null array getCount is 0, so no index is valid.
		return this.imagePaths[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		GJImageView imageView;
		if (convertView == null) {
			imageView = new GJImageView(context);
			imageView.setStubImage(R.drawable.default_200_200);
			imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			imageView.setLayoutParams(new Gallery.LayoutParams(
					Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
		} else {
			imageView = (GJImageView) convertView;
		}
		imageView.loadImagePath(this.imagePaths[position]);
		this.position = position;
		return imageView;
	}

	/**
	 * The position of the image the Gallery asked for last, from 0.
	 */
	public int getPosition() {
		return position;
	}
}

/*
 * Displays remote images through the shared Universal Image Loader instance and can size itself
 * from a width-to-height ratio. Each constructor leads to the three-argument one, which
 * initializes the loader with a configuration that is built once and kept in a static field.
 * loadImagePath records the path, then either loads it at once or, when automatic download is not
 * allowed and the file is not on disk, shows a click-to-load placeholder whose click loads the
 * recorded path.
 */
package com.zennomex.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class GJImageView extends ImageView {
	private static ImageLoaderConfiguration config = null;
	private Context mContext;
	private String currentImagePath;
	private DisplayImageOptions Options = new DisplayImageOptions.Builder().showStubImage(R.drawable.default_200_200)
			.bitmapConfig(Bitmap.Config.RGB_565).showImageForEmptyUri(R.drawable.default_200_200).cacheInMemory(true)
			.cacheOnDisc(true).build();
	private File cacheDir = null;
	private boolean forceAutoLoadImage = false;

	public boolean isForceAutoLoadImage() {
		return forceAutoLoadImage;
	}
	
	public void setForceAutoLoadImage(boolean forceAutoLoadImage) {
		this.forceAutoLoadImage = forceAutoLoadImage;
	}
	
	public GJImageView(Context context) {
		this(context, null);
	}

	/**
	 * Replaces the options for later loads only; unlike the default options, these also decode
	 * with IN_SAMPLE_INT scaling.
	 */
	public void setStubImage(int imageRes) {
		Options = new DisplayImageOptions.Builder().showStubImage(imageRes)
				.imageScaleType(ImageScaleType.IN_SAMPLE_INT).bitmapConfig(Bitmap.Config.RGB_565)
				.showImageForEmptyUri(imageRes).cacheInMemory(true).cacheOnDisc(true).build();
	}

	private void openClickToLoadMode() {
		setClickable(true);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Loads whatever path was last given to loadImagePath, not the path that was
				// current when the listener was set.
				ImageLoader.getInstance().displayImage(currentImagePath, GJImageView.this, Options);
			}
		});
	}

	private void closeClickToLoadMode() {
		setClickable(false);
	}

	public GJImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public GJImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initImageLoader();
	}

	private void initImageLoader() {
		ImageLoader.getInstance().init(imageLoaderConfiguration());
	}

	private ImageLoaderConfiguration imageLoaderConfiguration() {

		if (config == null) {
			cacheDir = StorageUtils.getCacheDirectory(mContext);

			// Weak memory cache, decoded images capped at 480x800, five threads, one cached size
			// per image, 13 percent of memory, and a disk cache of 300 * 1024 * 1024 = 314,572,800
			// bytes.
			config = new ImageLoaderConfiguration.Builder(mContext).memoryCache(new WeakMemoryCache())
					.memoryCacheExtraOptions(480, 800).threadPoolSize(5).denyCacheImageMultipleSizesInMemory()
					.memoryCacheSizePercentage(13).discCache(new TotalSizeLimitedDiscCache(cacheDir, 300 * 1024 * 1024)).build();
		}

		return config;
	}

	public void loadImagePath(String imagePath) {
		currentImagePath = imagePath;
		displayImage(imagePath);
	}

	private void displayImage(String imagePath) {
		// The disk cache maps the path to a file whether or not the image was saved, so the check
		// below relies on exists().
		File cachedImage = ImageLoader.getInstance().getDiscCache().get(imagePath);
		if (!allowAutoDownloadImage() && !cachedImage.exists()) {
			openClickToLoadMode();
			setImageResource(R.drawable.click2loading_200_200);
		} else {
			// A recycled view may still be in click-to-load mode.
			closeClickToLoadMode();
			ImageLoader.getInstance().displayImage(imagePath, this, Options);
		}
	}

	private boolean allowAutoDownloadImage() {
		// Automatic download is allowed when manual download is off, when there is no mobile
		// connection, or when this view forces it; it is refused only when all three conditions
		// fail.
		if (!MyApplication.isManualDownloadImage || !MyApplication.isMobileConnected || isForceAutoLoadImage() ) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Width divided by height; zero or any negative value leaves the default measurement.
	 */
	private float ratio = -1f;

	public float getRatio() {
		return ratio;
	}

	public void setRatio(float ratio) {
		this.ratio = ratio;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if (ratio <= 0) {
			return;
		}
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int widthSize = MeasureSpec.getSize(widthMeasureSpec);
		int heightSize = MeasureSpec.getSize(heightMeasureSpec);

		// Derive the free dimension from the fixed one using the width/height ratio
		if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			if (heightMode == MeasureSpec.EXACTLY || widthMode != MeasureSpec.EXACTLY) {
				widthSize = (int) (heightSize * ratio);
			}
		} else {
			heightSize = (int) (widthSize / ratio);
		}
		setMeasuredDimension(widthSize, heightSize);
	}
}

/*
 * An ImageView that loads a remote image path through the shared ImageLoader. It shows a
 * click-to-load placeholder instead when the app's manual-download and mobile-connection flags are
 * both set, loading is not forced, and the image is not already in the disc cache. Each
 * constructor chains to one that initialises the loader with a static configuration built on first
 * use, so loadImagePath can be called right after construction. The path it stores is what a later
 * click loads. When a positive width-to-height ratio is set, onMeasure derives one side from the
 * other.
 */
package com.lanletia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

public class GJImageView extends ImageView {

	/**
	 * Default options used by every display call until setStubImage replaces them.
	 */
	private DisplayImageOptions Options = new DisplayImageOptions.Builder()
			.showStubImage(R.drawable.default_200_200)
			.bitmapConfig(Bitmap.Config.RGB_565)
			.showImageForEmptyUri(R.drawable.default_200_200)
			.cacheInMemory(true)
			.cacheOnDisc(true).build();
	
	/**
	 * Shared by all instances and built only once, by the first view whose context reaches
	 * imageLoaderConfiguration.
	 */
	private static ImageLoaderConfiguration config = null;
	private File cacheDir = null;
	private Context mContext = null;
	private String currentImagePath;
	private boolean forceAutoLoadImage = false;
	
	/**
	 * Width divided by height; zero or less, as with the default -1, leaves the normal measurement
	 * in place.
	 */
	private float ratio = -1.0f;
	
	
	public float getRatio() {
		return ratio;
	}
	
	public void setRatio(float ratio) {
		this.ratio = ratio;
	}
	
	public boolean isForceAutoLoadImage() {
		return forceAutoLoadImage;
	}
	
	public void setForceAutoLoadImage(boolean forceAutoLoadImage) {
		this.forceAutoLoadImage = forceAutoLoadImage;
	}

	public GJImageView(Context context) {
		this(context, null);
	}

	public void setStubImage(int drawableResvalue) {
		
		// Replaces all options and adds in-sample scaling, so it applies only to images displayed
		// after the call.
		Options = new DisplayImageOptions.Builder()
		.showStubImage(drawableResvalue)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(drawableResvalue)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	
	private void openClickToLoadMode(){
		setClickable(true);
		GJImageView.this.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				//强制下载
				ImageLoader.getInstance().displayImage(currentImagePath, GJImageView.this,Options);
			}
		});
	}
	
	private void closeClickToLoadMode(){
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

			// Images are held in a weak memory cache limited to 480 by 800 pixels each and decoded
			// on five threads, and the disc cache is capped at 300 * 1024 * 1024 = 314,572,800
			// bytes.
			config = new ImageLoaderConfiguration.Builder(mContext)
					.memoryCache(new WeakMemoryCache())
					.memoryCacheExtraOptions(480, 800).threadPoolSize(5)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCacheSizePercentage(13)
					.discCache(new TotalSizeLimitedDiscCache(cacheDir, 300 * 1024 * 1024)).build();
		}
		return config;
	}

	public void loadImagePath(String imagePath) {
		this.currentImagePath = imagePath;
		displayImage(imagePath);
	}

	private void displayImage(String imagePath) {
		// The placeholder is shown only when auto download is disallowed and no disc-cached file
		// exists; otherwise display goes ahead, so cached images still show under manual-download
		// mode.
		File cacheFile = ImageLoader.getInstance().getDiscCache().get(imagePath);
		//不强制加载且手机管理不下载且当前图片缓存不存在则该图片加载恢复点击加载逻辑
		if(!allowAutoDownloadImage()&&!cacheFile.exists()){
			openClickToLoadMode();
			this.setImageResource(R.drawable.click2loading_200_200);
		//非手动下载或者手动下载允许下载图片时
		}else{
			// A recycled view may still be in click-to-load mode.
			closeClickToLoadMode();
			ImageLoader.getInstance().displayImage(imagePath, this,Options);
		}
	}

	/**
	 * Auto download is blocked only when the manual-download flag and a mobile connection are both
	 * set, and forcing overrides that; for example manual on, mobile on and force off gives false.
	 */
	private boolean allowAutoDownloadImage() {
		//手动下载开启且在移动网络下且不强制下载 == 手动下载关闭或非移动网络 或 强制下载
		return !(MyApplication.isManualDownloadImage&&MyApplication.isMobileConnected)||isForceAutoLoadImage();
	}
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		if(!(ratio<=0.0f)){
			int widthSpecMode = MeasureSpec.getMode(widthMeasureSpec);
			int heightSpecMode = MeasureSpec.getMode(heightMeasureSpec);
			int widthSpecSize = MeasureSpec.getSize(widthMeasureSpec);
			int heightSpecSize = MeasureSpec.getSize(heightMeasureSpec);
			//只有高度确定时按高度计算宽度,否则按宽度计算高度
			if(widthSpecMode!=MeasureSpec.EXACTLY&&heightSpecMode==MeasureSpec.EXACTLY){
				// Example: an exact height of 400 with ratio 0.75 gives a width of 300; fractions
				// are truncated by the int cast.
				widthSpecSize = (int) (heightSpecSize*ratio);
			}else{
				// Every other pair of modes measures from the width; for example a width of 300
				// with ratio 1.5 gives a height of 200.
				heightSpecSize = (int) (widthSpecSize/ratio);
			}
			setMeasuredDimension(widthSpecSize, heightSpecSize);
		}
	}
	
}

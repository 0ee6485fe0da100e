package com.evralin.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.example.commonviews.R;
import com.nostra13.universalimageloader.cache.disc.impl.TotalSizeLimitedDiscCache;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.StorageUtils;

import java.io.File;

/**
 * 
 * @type ImageView 
 * @description : 借用UniversalImageLoader
 *
 */
public class GJImageView extends ImageView {

	/**
	 * Shared by all instances and built once per process from the first instance's context. Later
	 * instances reuse it, including its cache directory.
	 */
	private static ImageLoaderConfiguration config = null;

	private Context mContext;
	private File cacheDir = null;
	private boolean forceAutoLoadImage = false;
	private String currentImagePath;
	private float ratio = -1;// 宽高比（宽/高），<=0 时不生效
 	// 使用默认配置
 	private DisplayImageOptions options;
 	
 	public float getRatio() {
		return ratio;
	}

	/**
	 * API: 设置宽高比（宽/高）
	 * NOTICE: 设置新比例后必须要重新调用Invalid
	 * @param ratio
	 */
	public void setRatio(float ratio) {
		// onMeasure reads this on the next layout pass.
		this.ratio = ratio;
	}

	public GJImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		this.mContext = context;
		initImageLoader();
	}
	
	public boolean isForceAutoLoadImage() {
		return forceAutoLoadImage;
	}
	
	public void setForceAutoLoadImage(boolean forceAutoLoadImage) {
		this.forceAutoLoadImage = forceAutoLoadImage;
	}

	/**
	 * Only this constructor and the resDefault one set options.
	 */
	public GJImageView(Context context) {
		this(context, null, 0);
		options = new DisplayImageOptions.Builder().cacheInMemory(true)
				.cacheOnDisc(true).build();
	}
	
	/**
	 * 
	 * desc : 设置图片显示之前默认状态时的图片，现在只允许是单纯的图片作为缺省页
	 *
	 * @param resDefault
	 * @param context
	 */
	public GJImageView(Context context,int resDefault){
		this(context, null, 0);
    	options = new DisplayImageOptions.Builder()
    	.showStubImage(resDefault)
        .bitmapConfig(Bitmap.Config.RGB_565)
        .showImageForEmptyUri(resDefault).cacheInMemory(true)
		.cacheOnDisc(true).build();
	}

	public void setStubImage(int imageRes) {
		options = new DisplayImageOptions.Builder()
		.showStubImage(imageRes)
		.imageScaleType(ImageScaleType.IN_SAMPLE_INT)
		.bitmapConfig(Bitmap.Config.RGB_565)
		.showImageForEmptyUri(imageRes)
		.cacheInMemory(true).cacheOnDisc(true).build();
	}

	/**
	 * 
	 * desc : 不允许自动下载且无缓存时,替换下载为点击下载资源的模式
	 *
	 */
	private void openClickToLoadMode(){
		setClickable(true);
		setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				ImageLoader.getInstance().displayImage(currentImagePath, GJImageView.this, options);
			}
		});
	}

	private void closeClickToLoadMode() {
		setClickable(false);
	}
	
	public GJImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	/**
	 * desc : 初始化UniversalImageLoader
	 *
	 */
	private void initImageLoader() {
		ImageLoader.getInstance().init(imageLoaderConfiguration());
	}

	/**
	 * 
	 * desc : 当前应用配置，推荐不要轻易修改，所有ImageView都会收到影响，这里是全局配置，而单个ImageView的配置统一放到设置点
	 *
	 * @return
	 */
	private ImageLoaderConfiguration imageLoaderConfiguration() {
		if(config == null){
			
			cacheDir = StorageUtils.getCacheDirectory(mContext);
			// The disc limit is 50 * 1024 * 1024 * 6 = 314,572,800 bytes, i.e. 300 MB.
			// Memory-cached bitmaps are capped at 480 x 800 px.
			config = new ImageLoaderConfiguration.Builder(mContext)
					.memoryCache(new WeakMemoryCache())
					.memoryCacheExtraOptions(480, 800) // maxwidth, max height
					.threadPoolSize(5)
					.denyCacheImageMultipleSizesInMemory()
					.memoryCacheSizePercentage(13)
					.discCache(new TotalSizeLimitedDiscCache(cacheDir, 50 * 1024 * 1024 * 6)).build();
		}
		return config;
	}
	
	/**
	 * 
	 * desc : 加载并显示指定路径的图片
	 *
	 * @param imagePath
	 */
	public void loadImagePath(String imagePath) {
		this.currentImagePath = imagePath;
		displayImage(imagePath);
	}
	
	/**
	 * 
	 * desc : 有缓存或允许自动下载时直接显示，否则切换为点击加载模式
	 *
	 * @param imagePath
	 */
	private  void displayImage(String imagePath) {
		
		// get returns the file where a cached copy would be stored, so exists() is what shows
		// whether it was downloaded. A null address has no file; the loader shows the empty-URI
		// image for it.
		File cachedImage = imagePath == null ? null : ImageLoader.getInstance().getDiscCache().get(imagePath);
		// The placeholder and tap listener are used only when auto download is off and nothing is
		// cached. A tap then loads currentImagePath with the current options. A load still running
		// for this view is cancelled, so it does not replace the placeholder.
		if (!allowAutoDownloadImage() && cachedImage != null && !cachedImage.exists()) {
			ImageLoader.getInstance().cancelDisplayTask(this);
			openClickToLoadMode();
			setImageResource(R.drawable.click2loading_200_200);
		} else {
			ImageLoader.getInstance().displayImage(imagePath, this, options);
		}
	}
	

	/**
	 * 
	 * desc : 判断是否允许自动下载图片并显示
	 *
	 * @return
	 */
	private boolean allowAutoDownloadImage() {
		return ImgDownloadRules.isAllowAutoDownloadImage() || isForceAutoLoadImage();
	}
	
	static class ImgDownloadRules {

		/**
		 * 手动模式（是否允许加载图片）
		 */
		static boolean isManualDownloadImage = true;

		/**
		 * 是否手机联网
		 */
		static boolean isMobileConnected = false;
		
		
		/**
		 * Auto download is refused only when manual mode is on and the phone is on a mobile
		 * connection. With the defaults here it is allowed.
		 */
		static boolean isAllowAutoDownloadImage() {
			return !(isManualDownloadImage && isMobileConnected);
		}
	}
	
	/**
	 * 本控件改变了onMeasure默认实现，可以根据设置的宽高比自动控制尺寸
	 */
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);

		// A ratio of 0 or below keeps the size ImageView already chose.
		if (ratio <= 0) return;
		
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		int heightMode = MeasureSpec.getMode(heightMeasureSpec);
		int sizeWidth = MeasureSpec.getSize(widthMeasureSpec);
		int sizeHeight = MeasureSpec.getSize(heightMeasureSpec);

		// Example with ratio 1.5: an exact width of 300 gives height 200, and an exact height of
		// 400 with a loose width gives width 600. When neither is exact, the spec width is used as
		// is, and the height may exceed the spec's bound.
		int width = sizeWidth;
		int height = sizeHeight;
		
		/*Notice:
		 * 	-- 只有高度确定而宽度不确定时以高度为基准
		 *	-- 其余情况高度以宽度为基准
		 */
		if (widthMode == MeasureSpec.EXACTLY) {
			width =  sizeWidth;
			height = (int)(width / ratio);
		}else if (widthMode != MeasureSpec.EXACTLY && heightMode == MeasureSpec.EXACTLY) {
			height = sizeHeight;
			width =  (int)(height * ratio);
			
		}else{
			width = sizeWidth;
			height = (int)(width / ratio);
		}
		setMeasuredDimension(width, height);
	}
	
}

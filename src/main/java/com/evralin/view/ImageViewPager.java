/*
 * Shows images in a ViewPager with a row of indicator dots and optional timed auto-advance.
 * setAdapter (re)inflates or clears the components, hands the circulation flag and image ratio to
 * the nested adapter, and builds the indicators; in circular mode the adapter reports
 * Integer.MAX_VALUE pages and maps positions by modulo onto the real images. Auto-advance is a
 * chain of one-shot Timer tasks that post to a handler, which moves the pager on the UI thread and
 * reschedules; touches and detaching pause the chain while isNeedAutoSwitch stays true so it can
 * resume. onPageSelected keeps selectedAdvertiseIndex, the indicator index, as the pager position
 * modulo viewCount.
 */
package com.evralin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.example.commonviews.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 此类为一个方便的显示图片的view pager,只需给其传入图片列表，即可按照设定的时间间隔自动显示图片
 */
public class ImageViewPager extends RelativeLayout implements ViewPager.OnPageChangeListener {
	protected ViewPager viewPager;

	/**
	 * Raw pager position, which in circular mode can be far beyond viewCount.
	 */
	protected int pageIndex;
	
	/**
	 * Number of real images, not the adapter's page count.
	 */
	protected int viewCount;

	protected ImageView[] indicators;

	/**
	 * Per-image indicator drawables, used only when both arrays match viewCount (see
	 * checkIndicatorBgUsable).
	 */
	private int[] indicatorsNomalRes;

	private int[] indicatorsSelectedRes;

	protected LinearLayout indicatorBar;

	protected Integer selectedAdvertiseIndex;

	private Context mContext;

	/**
	 * Stays true while the timer is paused by a touch or by detaching, so the resume paths know to
	 * restart it.
	 */
	private boolean isNeedAutoSwitch = false;

	/**
	 * Delay in milliseconds for each one-shot task in the auto-switch chain.
	 */
	private int flipInterval = 5000;

	private Timer timer;

	private boolean isNeedIndicator = false;

	private OnPagerSelectedListener pagerSelectedListener;

	private boolean isNeedCirculatePage = true;

	private int pageMargin = 5;

	private int indicatorBarColor = Color.WHITE;

	private TypedArray mTypedArray;

	private AttributeSet mAttrs;

	private OnPagerScrollListener pagerScrollListener;

	private OnPagerScrollStateChangeListener pagerScrollChangeListener;

	/**
	 * -1 means no aspect ratio: the height is left to normal measuring.
	 */
	private float ratio = -1;

	private int layoutResId = R.layout.images_advertise_view;

	/**
	 * Without attributes the field defaults apply, so the indicator bar is hidden unless
	 * setNeedIndicator(true) is called.
	 */
	public ImageViewPager(Context context) {
		super(context);
		this.mContext = context;
	}

	/**
	 * The given layout must contain views with ids viewFlipper_images and
	 * linearLayout_indicator_bar, which initComponent looks up.
	 */
	public ImageViewPager(Context context, int layoutResId) {
		super(context);
		this.mContext = context;
		this.layoutResId = layoutResId;
	}

	public ImageViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.mContext = context;
		this.mAttrs = attrs;
		initCompsWithAttrs();
	}

	/**
	 * The layout is inflated and the pager and indicator bar are looked up only on the first call.
	 * Later calls reuse them, clear their children, and reset the selection to 0 before
	 * buildIndicator indexes with it.
	 */
	private void initComponent(int layoutResId) {
		if (viewPager == null) {
			inflate(mContext, layoutResId, this);
			viewPager = (ViewPager) findViewById(R.id.viewFlipper_images);
			if (ratio != -1) {
				// The pager fills this view, whose size onMeasure takes from the ratio.
				RelativeLayout.LayoutParams p = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
				viewPager.setLayoutParams(p);
			}
			indicatorBar = (LinearLayout) findViewById(R.id.linearLayout_indicator_bar);
		}
		viewPager.removeAllViews();
		indicatorBar.removeAllViews();
		viewPager.setPageMargin(pageMargin);
		viewPager.setOnPageChangeListener(this);
		selectedAdvertiseIndex = 0;
	}

	private void initCompsWithAttrs() {
		mTypedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.ImageViewPager);
		this.flipInterval = mTypedArray.getInteger(R.styleable.ImageViewPager_flipIntervalN, 5000);
		this.pageMargin = mTypedArray.getInteger(R.styleable.ImageViewPager_pageMarginN, 5);
		this.isNeedCirculatePage = mTypedArray.getBoolean(R.styleable.ImageViewPager_isCirculatedN, true);
		this.isNeedIndicator = mTypedArray.getBoolean(R.styleable.ImageViewPager_isNeedIndicatorN, true);
		// When the attribute is absent, the bar background defaults to a translucent color here
		// rather than the field's white.
		this.indicatorBarColor = mTypedArray.getColor(R.styleable.ImageViewPager_indicatorBarBgN, Color.parseColor("#7F000000"));
		this.ratio = mTypedArray.getFloat(R.styleable.ImageViewPager_ratio, -1);
		mTypedArray.recycle();
		mTypedArray = null;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// This view's height is replaced with width / ratio, for example 720 / 2.0 = 360, and the
		// children are measured again within that size.
		if (ratio != -1) {
			int w = getMeasuredWidth();
			int h = (int) (w / ratio);
			super.onMeasure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY),
					MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
		}
	}

	public void setAdapter(ImageViewPagerAdapter adapter) {
		initComponent(layoutResId);
		if(adapter != null && viewPager != null) {
			adapter.isNeedCirculate(isNeedCirculatePage);
			adapter.setImageRatio(ratio);// 为fragment图片设置ratio
			viewPager.setAdapter(adapter);
			// The real image count is used, not getCount, which can be Integer.MAX_VALUE in
			// circular mode.
			viewCount = adapter.getRealChildCount();
		}
		// Runs even when adapter is null, in which case viewCount keeps its previous value.
		buildThisView();
	}

	protected void buildThisView() {
		if (!isNeedIndicator) {
			indicatorBar.setVisibility(View.GONE);
		}
		indicators = new ImageView[viewCount];
		indicatorBar.setBackgroundColor(indicatorBarColor);
		buildIndicator();

		// The start is placed deep inside the huge circular range so the user can swipe backwards:
		// 4 images give position 40, which maps to image 40 % 4 = 0.
		if (isNeedCirculatePage && viewCount > 1) {
			pageIndex = viewCount * 10;
		} else {
			pageIndex = 0;
		}
		viewPager.setCurrentItem(pageIndex);

	}

	/**
	 * Each call schedules a single task; SwitchCounter schedules the next one, forming the chain,
	 * and the Timer is created anew after stop because a cancelled Timer cannot take tasks.
	 */
	public void beginAutoSwitchAdvertise() {
		if (timer == null) {
			timer = new Timer();
		}
		isNeedAutoSwitch = true;
		TimerTask task = new SwitchCounter();
		timer.schedule(task, flipInterval);
	}

	/**
	 * Clears the flag; the pause paths that call this set it back to true afterwards.
	 */
	public void stopAutoSwitchAdvertise() {
		isNeedAutoSwitch = false;
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}
	
	/**
	 * Compared against viewCount, so this targets positions 0 to viewCount - 1 directly, not the
	 * offset used in circular mode.
	 */
	public void setCurrentPage(int index) {
		if(index < viewCount) {
			viewPager.setCurrentItem(index);
		}
	}

	public void setOnPagerSelectedListener(OnPagerSelectedListener l) {
		this.pagerSelectedListener = l;
	}

	public void setOnPagerScrollListener(OnPagerScrollListener l) {
		this.pagerScrollListener = l;
	}

	public void setOnPagerScrollStateChangeListener(OnPagerScrollStateChangeListener l) {
		this.pagerScrollChangeListener = l;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		// While auto-switching, a touch down stops the timer so no page flips under the finger.
		// Up, or a move, schedules it again if the timer was dropped, so one gesture keeps one
		// chain. The event is still handed to super, so nothing is consumed here.
		if (isNeedAutoSwitch) {
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				requestDisallowInterceptTouchEvent(false);
				if (timer == null) {
					beginAutoSwitchAdvertise();
				}
			} else if (ev.getAction() == MotionEvent.ACTION_MOVE) {
				if (timer == null) {
					beginAutoSwitchAdvertise();
				}
			}

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				stopAutoSwitchAdvertise();
				isNeedAutoSwitch = true;
			}
		}
		return super.onInterceptTouchEvent(ev);

	}

	/**
	 * Off the window the timer is cancelled like a press; the switching goes on once the view is
	 * attached again.
	 */
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isNeedAutoSwitch) {
			stopAutoSwitchAdvertise();
			isNeedAutoSwitch = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isNeedAutoSwitch && timer == null) {
			beginAutoSwitchAdvertise();
		}
	}

	@Override
	public void onPageScrollStateChanged(int arg0) {
		if (pagerScrollChangeListener != null) {
			pagerScrollChangeListener.onPagerScrollStateChange(arg0);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pagerScrollListener != null) {
			pagerScrollListener.onPagerScrollListener(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int arg0) {
		// The custom drawables are used only when their arrays match viewCount; otherwise the
		// default dot drawables are swapped.
		if (checkIndicatorBgUsable()) {
			indicators[selectedAdvertiseIndex].setImageResource(indicatorsNomalRes[selectedAdvertiseIndex]);// 先重置原来的
			// Maps the pager position onto an indicator, e.g. position 41 with 4 images gives
			// indicator 1.
			selectedAdvertiseIndex = arg0 % viewCount;
			indicators[selectedAdvertiseIndex].setImageResource(indicatorsSelectedRes[selectedAdvertiseIndex]);// 再赋值新的
		} else {
			indicators[selectedAdvertiseIndex].setImageResource(R.drawable.dot_normal);// 先重置原来的
			selectedAdvertiseIndex = arg0 % viewCount;
			indicators[selectedAdvertiseIndex].setImageResource(R.drawable.dot_selected);// 再赋值新的
		}
		pageIndex = arg0;
		if (pagerSelectedListener != null) {
			// Listeners receive the raw pager position, not the modulo index.
			pagerSelectedListener.onSelected(pageIndex);
		}
	}

	/**
	 * 每次收到消息时翻到下一页
	 */
	Handler switchAdvertiseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			pageIndex++;
			if (viewPager != null) {
				// Without circulation the page wraps, e.g. 3 images at page 2 become 3 % 3 = 0,
				// jumping back to the first.
				if (!isNeedCirculatePage)
					pageIndex = pageIndex % viewCount;
				viewPager.setCurrentItem(pageIndex, true);
			}
		}
	};

	public void setFlipInterval(int flipInterval) {
		this.flipInterval = flipInterval;
	}

	public void setNeedIndicator(boolean isNeedIndicator) {
		this.isNeedIndicator = isNeedIndicator;
		if (indicatorBar != null) {
			if (isNeedIndicator) {
				indicatorBar.setVisibility(View.VISIBLE);
			} else {
				indicatorBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Takes effect only on the next setAdapter, where the flag is handed to the adapter and the
	 * start position is chosen.
	 */
	public void setNeedCirculatePage(boolean isNeedCirculatePage) {
		this.isNeedCirculatePage = isNeedCirculatePage;
		invalidate();
	}

	protected void setPageMargin(int pageMargin) {
		this.pageMargin = pageMargin;
		if (viewPager != null) {
			viewPager.setPageMargin(pageMargin);
		}
	}

	/**
	 * Used on the next buildIndicator, from setAdapter or refreshViews; each array needs exactly
	 * viewCount entries or the default dots are used.
	 */
	public void setCustomIndicators(int[] indicatorsNomalRes, int[] indicatorsSelectedRes) {
		this.indicatorsNomalRes = indicatorsNomalRes;
		this.indicatorsSelectedRes = indicatorsSelectedRes;
	}

	private boolean checkIndicatorBgUsable() {
		boolean isUsable = (indicatorsNomalRes != null && indicatorsSelectedRes != null) && (indicatorsNomalRes.length == viewCount)
				&& (indicatorsNomalRes.length == indicatorsSelectedRes.length);
		return isUsable;
	}

	/**
	 * Returns the indicator index in 0 to viewCount - 1, not the pager position.
	 */
	public int getCurrentIndex() {
		return selectedAdvertiseIndex;
	}

	public PagerAdapter getAdapter() {
		return viewPager != null ? viewPager.getAdapter() : null;
	}

	/**
	 * The selection is mapped onto the new count the way onPageSelected maps a position, so it
	 * stays within the rebuilt indicator array.
	 */
	public void refreshViews(ImageViewPagerAdapter adapter) {
		viewCount = adapter.getRealChildCount();
		if (viewCount > 0)
			selectedAdvertiseIndex = pageIndex % viewCount;
		// Because getItemPosition returns POSITION_NONE, this makes the pager recreate its pages
		// from the updated adapter.
		adapter.notifyDataSetChanged();
		buildIndicator();
	}

	private void buildIndicator() {
		// The array is resized to the current viewCount each time, and selectedAdvertiseIndex must
		// already be below it for the marking at the end.
		indicators = new ImageView[viewCount];
		if (checkIndicatorBgUsable()) {
			indicatorBar.removeAllViews();// must not to skip this removal
			for (int i = 0; i < viewCount; i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(indicatorsNomalRes[i]);
				imageView.setPadding(10, 0, 0, 0);
				indicatorBar.addView(imageView);
				indicators[i] = imageView;
			}
		} else {
			indicatorBar.removeAllViews();// must not to skip this removal
			for (int i = 0; i < viewCount; i++) {
				ImageView imageView = new ImageView(getContext());
				imageView.setImageResource(R.drawable.dot_normal);
				imageView.setPadding(10, 0, 0, 0);
				indicatorBar.addView(imageView);
				indicators[i] = imageView;
			}
		}
		// With no images nothing is marked; otherwise the current selection gets the dot_selected
		// drawable.
		if (viewCount > 0)
			indicators[selectedAdvertiseIndex].setImageResource(R.drawable.dot_selected);
	}

	/**
	 * Runs on the Timer's thread; the flag check makes a task that fires after
	 * stopAutoSwitchAdvertise do nothing and end the chain.
	 */
	class SwitchCounter extends TimerTask {
		@Override
		public void run() {
			if (isNeedAutoSwitch) {
				switchAdvertiseHandler.sendEmptyMessage(0);
				beginAutoSwitchAdvertise();
			}
		}
	}

	public static class ImageViewPagerAdapter extends FragmentStatePagerAdapter {

		private List<String> imagePaths;
		private int[] imgResIds;
		private boolean isNeedCirculated = false;

		private ImageView.ScaleType imageScaleType = ImageView.ScaleType.FIT_XY;

		/**
		 * Static, so it is shared by every adapter; the last constructor given paths sets it, and
		 * every PagerFragment reads it.
		 */
		public static int imgDefault = -1;
		
		static View.OnClickListener clickListener;

		private float imageRatio;

		public ImageViewPagerAdapter(FragmentManager fragmentManager, List<String> paths, int resDefault, ImageView.ScaleType imageScaleType) {
			super(fragmentManager);
			this.imagePaths = paths;
			imgDefault = resDefault;
			this.imageScaleType = imageScaleType;
		}
		
		public ImageViewPagerAdapter(FragmentManager fragmentManager, int[] imgRes, ImageView.ScaleType imageScaleType) {
			super(fragmentManager);
			this.imgResIds = imgRes;
			this.imageScaleType = imageScaleType;
		}

		public ImageViewPagerAdapter(FragmentManager fragmentManager, List<String> paths, int resDefault) {
			this(fragmentManager, paths, resDefault, ImageView.ScaleType.FIT_XY);
		}

		private void setImageRatio(float ratio) {
			this.imageRatio = ratio;
		}

		public int getRealChildCount() {
			// Paths take priority over resource ids; with neither the count is 0.
			return imagePaths != null ? imagePaths.size() : imgResIds != null ? imgResIds.length : 0;
		}

		/**
		 * The values go into the fragment's arguments, which the fragment manager keeps when it
		 * makes the fragment anew (after a rotation or a process restore).
		 */
		@Override
		public Fragment getItem(int position) {
			Fragment fragment = null;
			Bundle args = new Bundle();
			if (imagePaths != null) {
				fragment = new PagerFragment();
				// Positions map onto the images by modulo, e.g. position 41 with 4 paths gives
				// path index 1.
				args.putString("path", imagePaths.get(position % imagePaths.size()));
				args.putSerializable("imageScaleType", imageScaleType);
				args.putFloat("ratio", imageRatio);
			} else if (imgResIds != null) {
				fragment = new PagerFragment();
				args.putInt("resID", imgResIds[position % imgResIds.length]);
				args.putSerializable("imageScaleType", imageScaleType);
				args.putFloat("ratio", imageRatio);
			}
			if (fragment != null)
				fragment.setArguments(args);
			// Returns null when neither paths nor resource ids are set, in which case getCount is
			// 0.
			return fragment;
		}

		public void isNeedCirculate(boolean isNeed) {
			isNeedCirculated = isNeed;
		}

		@Override
		public int getCount() {
			return imagePaths != null ? getCountByConditionAndArrayLength(imagePaths.size())
					: imgResIds != null ? getCountByConditionAndArrayLength(imgResIds.length) : 0;
		}

		private int getCountByConditionAndArrayLength(int arrayLength) {
			int count;
			// Only circulation with more than one image gives Integer.MAX_VALUE pages; a single
			// image never circulates.
			if (isNeedCirculated && arrayLength > 1) {
				count = Integer.MAX_VALUE;
			} else
				count = arrayLength;
			return count;
		}
		
		public void setOnClickListener(View.OnClickListener l) {
			// Static, so the listener applies to the pages of every adapter, not just this one.
			clickListener = l;
		}

		/**
		 * Pages are made anew from the adapter's images when refreshViews reports a change.
		 */
		@Override
		public int getItemPosition(Object object) {
			return POSITION_NONE;
		}

	}

	public static class PagerFragment extends Fragment {
		String path;
		int resID;
		float ratio;
		ImageView.ScaleType imageScaleType = ImageView.ScaleType.CENTER_CROP;

		@Override
		public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
			// The fragment is built from its arguments alone, so a recreated fragment shows the
			// same image.
			Bundle args = getArguments();
			path = args.getString("path");
			// Bundle.getInt returns 0 when the key is absent, as it is for path-based pages.
			resID = args.getInt("resID");
			ratio = args.getFloat("ratio");
			imageScaleType = (ImageView.ScaleType) args.getSerializable("imageScaleType");
			ImageView imageview;
			// A non-empty path selects a GJImageView with the path, ratio and, when set, the
			// shared default stub; otherwise a plain ImageView shows resID.
			if (!TextUtils.isEmpty(path)) {
				imageview = new GJImageView(getActivity());
				((GJImageView) imageview).loadImagePath(path);
				((GJImageView) imageview).setRatio(ratio);
				if (ImageViewPagerAdapter.imgDefault != -1)
					((GJImageView) imageview).setStubImage(ImageViewPagerAdapter.imgDefault);
			} else {
				imageview = new ImageView(getActivity());
				imageview.setImageResource(resID);
			}
			imageview.setScaleType(imageScaleType);
			if(ImageViewPagerAdapter.clickListener != null) {
				imageview.setOnClickListener(ImageViewPagerAdapter.clickListener);
			}
			return imageview;
		}

	}

	public interface OnPagerSelectedListener {
		public void onSelected(int position);
	}

	public interface onFlipperClickListener {
		public void onClick(View v);
	}

	public interface OnPagerScrollListener {
		public void onPagerScrollListener(int position, float positionOffset, int positionOffsetPixels);
	}

	public interface OnPagerScrollStateChangeListener {
		public void onPagerScrollStateChange(int position);
	}
}

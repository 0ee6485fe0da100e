/*
 * A FrameLayout that pages through a caller-supplied list of Views in a ViewPager, with a row of
 * indicator dots, optional timed auto-advance, optional tap reporting and optional endless
 * circular paging. Options come from XML attributes (two-argument constructor), from setters or
 * from the nested Builder, and setViewList must come after them, because it inflates the layout,
 * attaches the adapter and builds the dots from the flags as they stand. The pager's
 * onPageSelected writes the raw position to pageIndex and its list index to
 * selectedAdvertiseIndex. The timer's handler increments pageIndex to move to the next page. A
 * java.util.Timer ticks on its own thread and posts to a Handler, so the page change runs on the
 * Handler's thread.
 */
package com.evralin.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.example.commonviews.R;

import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 
 * @description : ViewPager的封装，扩充View循环切换
 * 
 *              <br>
 *              what: 支持指示条、支持手势监听，支持条状配置 <br>
 *              <br>
 *              Notice：没有做View的回收再利用，所以建议不要在过多的界面里摆满，会有OOM的问题
 * 
 * 
 */
public class ExtendFlipper extends FrameLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Created once and reused across setViewList calls; it reads viewList, viewCount and
	 * isNeedCirculatePage live rather than copying them.
	 */
	private FlipperAdapter adapter;
	/**
	 * Used only while checkIndicatorBgUsable holds, together with indicatorsSelectedRes; otherwise
	 * the default dot drawables are shown.
	 */
	private int[] indicatorsNomalRes;// 正常label的bg资源
	private int[] indicatorsSelectedRes;// Selected时label的bg资源
	/**
	 * Inflated by initComponent; the layout must contain a ViewPager with id viewFlipper_images
	 * and a LinearLayout with id linearLayout_indicator_bar.
	 */
	private int layout_2 = R.layout.images_advertise_view;

	// 是否自动循环切换广告
	private boolean isNeedAutoSwitch = false;
	// 切换广告的时间间隔,默认->5000ms
	private int flipInterval = 5000;
	/**
	 * Created lazily by beginAutoSwitchAdvertise and nulled after cancel, because a cancelled
	 * Timer cannot schedule again.
	 */
	private Timer timer;
	// 点击视图的时间监听器
	private onFlipperClickListener listener;
	/**
	 * Built in initComponent only when gesture detection is on; onTouchListener dereferences it.
	 */
	private GestureDetector gestureDetector;
	// 是否需要显示指示条
	private boolean isNeedIndicator = false;
	// 是否需要监听手势事件
	private boolean isNeedDetectGesture = false;
	// 是否需要做OnClick的监听
	private boolean isNeedClickListener = false;

	private OnPagerSelectedListener pagerSelectedListener;
	private OnPagerScrollListener pagerScrollListener;
	private OnPagerScrollStateChangeListener pagerScrollChangeListener;

	/**
	 * Set from viewList.size() in initComponent and used as the modulus that maps pager positions
	 * to list indices.
	 */
	protected int viewCount; // 总广告数
	/**
	 * Raw pager position, which in circular mode lies far above viewCount; the timer handler
	 * advances it by one per tick.
	 */
	protected int pageIndex;// 当前广告ID
	private List<View> viewList;// 广告页面View列表
	// 是否是循环图片（从最后一张可以滑到第一张，第一张可以滑到最后一张）
	private boolean isNeedCirculatePage = true;

	protected ViewPager viewPager;
	protected LinearLayout indicatorBar;
	protected ImageView[] indicators;
	/**
	 * List index in 0..viewCount-1, used to index indicators and the custom resource arrays.
	 */
	protected Integer selectedAdvertiseIndex;
	private Context mContext;
	private AttributeSet mAttrs;
	private int pageMargin = 5;
	private int indicatorBarColor = Color.WHITE;

	/**
	 * Reads no attributes, so the field defaults apply: circulation on, indicator, gestures and
	 * clicks off.
	 */
	public ExtendFlipper(Context context, int id) {
		super(context);
		mContext = context;
		layout_2 = id;
	}

	public ExtendFlipper(Context context) {
		super(context);
		mContext = context;
	}

	/**
	 * The XML attribute defaults differ from the field defaults: indicator, gesture and click are
	 * true unless the layout sets them.
	 */
	public ExtendFlipper(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		mAttrs = attrs;
		initCompsWithAttrs();
	}

	// 子类可预先设置自己的viewpager，这里只在为空时加载布局并查找
	private void initComponent(int dynamicLayout_2) {
		if (viewPager == null) {
			inflate(mContext, dynamicLayout_2, this);
			viewPager = (ViewPager) findViewById(R.id.viewFlipper_images);
			indicatorBar = (LinearLayout) findViewById(R.id.linearLayout_indicator_bar);
		}
		viewPager.setLongClickable(true);
		// The flag is read only here, so setNeedDetectGesture has to be called before setViewList
		// to take effect.
		if (isNeedDetectGesture) {
			viewPager.setOnTouchListener(onTouchListener);
			gestureDetector = new GestureDetector(mContext, onGestureListener);
			setTag(gestureDetector);
		}

		// Notice:清空子类重新设置
		viewPager.removeAllViews();
		// A subclass that presets viewPager must also set indicatorBar, since it is used here
		// without a null check.
		indicatorBar.removeAllViews();

		// viewList must be non-null by this point; the empty check in buildThisView comes only
		// after this.
		viewCount = viewList.size();

		// The adapter is created only on the first call. Each call attaches it again, so the pager
		// drops the pages of the previous list.
		if (adapter == null) {
			adapter = new FlipperAdapter();
		}
		viewPager.setAdapter(adapter);
		viewPager.setPageMargin(pageMargin);
		viewPager.setOnPageChangeListener(this);// 一般都是需要做页面选择监听的
		// Matches the view that buildThisView shows first, so the first dot is the highlighted
		// one.
		selectedAdvertiseIndex = 0;// 初始化选中索引
	}

	private void initCompsWithAttrs() {
		TypedArray mTypedArray = mContext.obtainStyledAttributes(mAttrs,
				R.styleable.ExtendFlipper);
		// Interval in milliseconds between auto-advance ticks.
		flipInterval = mTypedArray.getInteger(
				R.styleable.ExtendFlipper_flipInterval, 5000);
		pageMargin = mTypedArray.getInteger(
				R.styleable.ExtendFlipper_pageMargin, 5); // Notice:默认设置成5px，可以再做修改

		isNeedCirculatePage = mTypedArray.getBoolean(
				R.styleable.ExtendFlipper_isCirculated, true);
		isNeedClickListener = mTypedArray.getBoolean(
				R.styleable.ExtendFlipper_isOnClick, true);
		isNeedDetectGesture = mTypedArray.getBoolean(
				R.styleable.ExtendFlipper_isNeedDetectGestrue, true);
		isNeedIndicator = mTypedArray.getBoolean(
				R.styleable.ExtendFlipper_isNeedIndicator, true);
		indicatorBarColor = mTypedArray
				.getColor(R.styleable.ExtendFlipper_indicatorBarBg,
						Color.parseColor("#7F000000"));

		mTypedArray.recycle();
	}

	/**
	 * 
	 * @description : 设置展示列表，模板模式，结构固定
	 * @param list
	 */
	public void setViewList(List<View> list) {
		// The list is stored first, because initComponent takes viewCount from it and
		// buildThisView makes one dot per view.
		this.viewList = list;
		initComponent(layout_2);
		buildThisView();
	}

	/**
	 * 
	 * @description : 构建
	 */
	protected void buildThisView() {
		if (viewList == null || viewList.size() == 0) {
			return;
		}

		// There is no branch that shows the bar here; a bar hidden earlier stays hidden until
		// setNeedIndicator(true).
		if (!isNeedIndicator) {
			indicatorBar.setVisibility(GONE);
		}

		indicators = new ImageView[viewCount];
		indicatorBar.setBackgroundColor(indicatorBarColor);
		// Custom images are chosen only when both arrays match viewCount, e.g. three views and two
		// arrays of three.
		if (checkIndicatorBgUsable()) {
			for (int i = 0; i < viewCount; i++) {
				ImageView indicator = new ImageView(getContext());
				indicator.setImageResource(indicatorsNomalRes[i]);
				indicator.setPadding(10, 0, 0, 0);

				indicatorBar.addView(indicator);
				indicators[i] = indicator;
			}
			// selectedAdvertiseIndex was reset to 0 in initComponent, so this highlights the first
			// dot.
			indicators[selectedAdvertiseIndex]
					.setImageResource(indicatorsSelectedRes[selectedAdvertiseIndex]);
		} else {
			for (int i = 0; i < viewCount; i++) {
				ImageView indicator = new ImageView(getContext());
				indicator.setImageResource(R.drawable.dot_normal);
				indicator.setPadding(10, 0, 0, 0);

				indicatorBar.addView(indicator);
				indicators[i] = indicator;
			}
			indicators[selectedAdvertiseIndex]
					.setImageResource(R.drawable.dot_selected);
		}

		// In circular mode with more than two views the adapter reports Integer.MAX_VALUE pages.
		// Starting at viewCount * 10 still shows the first view and leaves room to swipe
		// backwards: with 4 views the pager starts at item 40, and 40 % 4 = 0.
		if (isNeedCirculatePage && viewCount > 2) {
			// ViewPager支持从中间向两边滑动
			pageIndex = viewCount * 10;
		} else {

			pageIndex = 0;
		}

		viewPager.setCurrentItem(pageIndex);
	}

	/**
	 * desc : 开始用定时器来切换广告
	 */
	public void beginAutoSwitchAdvertise() {
		// Schedules a single run, not a repeating one; SwitchCounter calls back here on each tick
		// to chain the next run.
		if (timer == null)
			timer = new Timer();
		// Set before scheduling, so the task's flag check passes when it fires.
		isNeedAutoSwitch = true;
		TimerTask task = new SwitchCounter();
		timer.schedule(task, flipInterval);
	}

	/**
	 * desc : 停止用定时器切换广告
	 */
	public void stopAutoSwitchAdvertise() {
		// Clearing the flag also stops a tick already under way from chaining another run.
		isNeedAutoSwitch = false; // 标志不再用定时器切换广告
		if (timer != null) {
			timer.cancel();
			timer = null;
		}
	}

	/*
	 * 设置当前页（不会启动或取消定时器）
	 */
	public void setCurrentPage(int index) {
		// index is a raw pager position; values of viewCount or more are ignored.
		if (index < viewCount) {
			viewPager.setCurrentItem(index);
		}
	}

	/*
	 * 设置点击视图的回调方法
	 */
	public void setOnFlipperClickListener(onFlipperClickListener l) {
		this.listener = l;
	}

	/*
	 * 设置页面选择的回调方法
	 */
	public void setOnPagerSelectedListener(OnPagerSelectedListener l) {
		pagerSelectedListener = l;
	}

	/*
	 * 设置页面滚动的回调方法
	 */
	public void setOnPagerScrollListener(OnPagerScrollListener l) {
		pagerScrollListener = l;
	}

	/*
	 * 设置页面滚动状态改变的回调方法
	 */
	public void setOnPagerScrollStateChangeListener(
			OnPagerScrollStateChangeListener l) {
		pagerScrollChangeListener = l;
	}

	/**
	 * 
	 * desc : 按下时停止用定时器切换广告，抬起时重新开始
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Acts only while auto switching is on: a press cancels the timer and the lift restarts
		// it. Dispatch sees the lift even after a child (a scrolling page) has disallowed
		// interception. The event still goes to super, so children receive it as usual.
		if (isNeedAutoSwitch) { // 说明用到定时切换广告事件
			if (ev.getAction() == MotionEvent.ACTION_UP) {
				// Called on this view, so it is passed up to the parents: they may intercept
				// touches again once the finger lifts.
				requestDisallowInterceptTouchEvent(false);
				beginAutoSwitchAdvertise();
			}

			if (ev.getAction() == MotionEvent.ACTION_DOWN) {
				stopAutoSwitchAdvertise();
				// stopAutoSwitchAdvertise cleared the flag, so it is set back here for the
				// ACTION_UP branch to restart the timer.
				isNeedAutoSwitch = true; // 抬起时重新开始
			}
		}
		return super.dispatchTouchEvent(ev);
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
			// Restored for the same reason as in dispatchTouchEvent, so onAttachedToWindow sees
			// that switching should resume.
			isNeedAutoSwitch = true;
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The timer == null check keeps a still-running chain from getting a second, parallel one.
		if (isNeedAutoSwitch && timer == null) {
			beginAutoSwitchAdvertise();
		}
	}

	/**
	 * Runs on the Timer's thread, so it touches only the flag and the handler; the pager is moved
	 * inside the handler.
	 */
	class SwitchCounter extends TimerTask {
		@Override
		public void run() {
			if (isNeedAutoSwitch) {
				// The message carries no data; handleMessage ignores what and only advances by one
				// page.
				switchAdvertiseHandler.sendEmptyMessage(0);
				beginAutoSwitchAdvertise();
			}
		}
	}

	Handler switchAdvertiseHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// With four views in circular mode, pageIndex 40 becomes 41, and the pager shows view
			// 41 % 4 = 1.
			pageIndex++;
			if (viewPager != null) {
				// Two views or fewer do not circulate (see getCount), so the last one is followed
				// by the first.
				if (isNeedCirculatePage && viewCount <= 2 && pageIndex >= viewCount)
					pageIndex = 0;
				// Animated move; the resulting onPageSelected writes pageIndex again and moves the
				// highlighted dot.
				viewPager.setCurrentItem(pageIndex, true);
			}
		}
	};

	/**
	 * Attached to the pager only when gesture detection is on in initComponent.
	 */
	OnTouchListener onTouchListener = new OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// The callbacks below all return false, so the detector mostly reports the event as
			// unhandled and the pager's own swipe handling still runs.
			return isNeedDetectGesture ? gestureDetector.onTouchEvent(event)
					: false;
		}
	};

	GestureDetector.OnGestureListener onGestureListener = new GestureDetector.OnGestureListener() {
		public boolean onDown(MotionEvent e) {
			return false;
		}

		public void onLongPress(MotionEvent e) {
		}

		public void onShowPress(MotionEvent e) {
		}

		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			return false;
		}

		// Reports the whole flipper as the clicked view; getCurrentIndex tells which page was
		// showing.
		public boolean onSingleTapUp(MotionEvent e) {
			if (isNeedClickListener && listener != null) {
				listener.onClick(ExtendFlipper.this);
			}
			return false;
		}

		public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
				float velocityY) {
			return false;
		}
	};

	@Override
	public void onPageScrollStateChanged(int state) {
		if (pagerScrollChangeListener != null) {
			pagerScrollChangeListener.onPagerScrollStateChange(state);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if (pagerScrollListener != null) {
			pagerScrollListener.onPagerScrollListener(position,
					positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Same custom-or-default choice as buildThisView, so the dots keep the images they were
		// built with.
		if (checkIndicatorBgUsable()) {
			indicators[selectedAdvertiseIndex]
					.setImageResource(indicatorsNomalRes[selectedAdvertiseIndex]);
			// For position 41 with four views this is 1, the second dot.
			selectedAdvertiseIndex = position % viewCount;// 广告页索引号，从0至xxx。
			indicators[selectedAdvertiseIndex]
					.setImageResource(indicatorsSelectedRes[selectedAdvertiseIndex]);
		} else {
			indicators[selectedAdvertiseIndex]
					.setImageResource(R.drawable.dot_normal);
			selectedAdvertiseIndex = position % viewCount;// 广告页索引号，从0至xxx。
			indicators[selectedAdvertiseIndex]
					.setImageResource(R.drawable.dot_selected);
		}
		// The raw position is kept so auto-advance continues from the page the user swiped to;
		// listeners also receive this raw value, not the list index.
		pageIndex = position;
		if (pagerSelectedListener != null) {
			pagerSelectedListener.onSelected(pageIndex);
		}
	}

	public interface onFlipperClickListener {
		public void onClick(View view);
	}

	public interface OnPagerSelectedListener {
		public void onSelected(int position);
	}

	public interface OnPagerScrollStateChangeListener {
		public void onPagerScrollStateChange(int state);

	}

	public interface OnPagerScrollListener {
		public void onPagerScrollListener(int arg0, float arg1, int arg2);
	}

	// ----------------------------- SETTER -with UI--------------------------

	public void setFlipInterval(int flipInterval) {
		// Used by the next schedule call; a run already scheduled keeps its old delay.
		this.flipInterval = flipInterval;
	}

	/**
	 * initComponent replaces this field with a new detector whenever gesture detection is on.
	 */
	public void setGestureDetector(GestureDetector gestureDetector) {
		this.gestureDetector = gestureDetector;
	}

	/**
	 * NOTICE:如果再生成后还要改变，所到的逻辑需要特别再写如：显现，全局重新刷新逻辑（如：改变了磨边宽度）
	 * 
	 * @param isNeedIndicator
	 */
	public void setNeedIndicator(boolean isNeedIndicator) {
		this.isNeedIndicator = isNeedIndicator;
		// 指示条在setViewList之前尚未创建，届时由buildThisView处理
		if (indicatorBar == null) {
			return;
		}
		if (isNeedIndicator) {
			indicatorBar.setVisibility(VISIBLE);
		} else {
			indicatorBar.setVisibility(GONE);
		}
	}

	public void setNeedDetectGesture(boolean isNeedDetectGesture) {
		this.isNeedDetectGesture = isNeedDetectGesture;
	}

	public void setNeedClickListener(boolean isNeedClickListener) {
		this.isNeedClickListener = isNeedClickListener;
	}

	public void setNeedCirculatePage(boolean isNeedCirculatePage) {
		// getCount reads the flag directly; invalidate only schedules a redraw, so the page count
		// changes when the pager next asks the adapter, such as on setViewList.
		this.isNeedCirculatePage = isNeedCirculatePage;
		invalidate();
	}

	/**
	 * Applied now if the pager exists, otherwise by initComponent when setViewList runs.
	 */
	protected void setPageMargin(int pageMargin) {
		this.pageMargin = pageMargin;
		if (viewPager != null) {
			viewPager.setPageMargin(pageMargin);
		}
	}

	/**
	 * NOTICE:数量应该与flipper的数量相同，否则不使用自定义指示器
	 */
	public void setCustomIndicators(int[] normalIndicatorIndex,
			int[] selectedIndicatorIndex) {
		indicatorsNomalRes = normalIndicatorIndex;
		indicatorsSelectedRes = selectedIndicatorIndex;
	}

	private boolean checkIndicatorBgUsable() {
		// Two arrays of three with three views pass; arrays of three and four fail, and the
		// default dots are used.
		return (indicatorsNomalRes != null
				&& indicatorsSelectedRes != null
				&& indicatorsNomalRes.length == viewCount && indicatorsNomalRes.length == indicatorsSelectedRes.length);
	}

	/**
	 * 
	 * @return 当前选中的广告页索引
	 */
	public int getCurrentIndex() {
		// Always a list index, unlike pageIndex, which is a raw pager position.
		return selectedAdvertiseIndex;
	}

	public PagerAdapter getAdapter() {
		return viewPager != null ? viewPager.getAdapter() : null;
	}

	// --------------------------- PRIVTE CLASS --------------------------------

	class FlipperAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// Circulating needs three views or more: the pager keeps the pages either side of the
			// current one, and with fewer views two of those would be the same View.
			return isNeedCirculatePage && viewCount > 2 ? Integer.MAX_VALUE : viewCount;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			// Pages are keyed by the Views themselves, as instantiateItem returns them.
			return arg0 == arg1;
		}

		/**
		 * Views are never removed from the pager, so a later instantiateItem may meet a view that
		 * is already attached.
		 */
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// Position 41 with four views gives index 1.
			position = position % viewCount; // 对position进行处理，使position设置在viewList索引区间
			try {
				View view = viewList.get(position);
				container.addView(view);
			} catch (Exception e) {
				// View已被添加过时会抛异常，忽略
			}
			// Returns the View as the page key, which is what isViewFromObject compares against.
			return viewList.get(position);
		}

	}

	/**
	 * Applies each option to a new flipper, then calls setViewList in build, so every option is in
	 * place before the pager and dots are built.
	 */
	public static class Builder {
		ExtendFlipper flipper;
		List<View> v;

		/**
		 * NOTICE:初始化的时候使用默认设置
		 * 
		 * @param views
		 */
		public Builder(Context context, List<View> views) {
			// Uses the one-argument constructor, so field defaults apply unless setAttrs changes
			// them.
			flipper = new ExtendFlipper(context);
			v = views;
		}

		public Builder(Context context, List<View> views, int def_layout_2) {
			flipper = new ExtendFlipper(context, def_layout_2);
			v = views;
		}

		public Builder setPageMargin(int pageMargin) {
			flipper.setPageMargin(pageMargin);
			return this;
		}

		public Builder setFlipInterval(int interval) {
			flipper.setFlipInterval(interval);
			return this;
		}

		public Builder setAttrs(boolean indicator, boolean ges, boolean cir,
				boolean onClick) {
			// Before build the indicator bar does not exist yet, so this only stores the flag for
			// buildThisView.
			flipper.setNeedIndicator(indicator);
			flipper.setNeedDetectGesture(ges);
			flipper.setNeedCirculatePage(cir);
			flipper.setNeedClickListener(onClick);
			return this;
		}

		public Builder setCustomIndicator(int[] nomalsRes, int[] selectedRes) {
			flipper.setCustomIndicators(nomalsRes, selectedRes);
			return this;
		}

		public Builder setGestureDetector(GestureDetector gesture) {
			flipper.setGestureDetector(gesture);
			return this;
		}

		public Builder setOnClickFlipperListener(onFlipperClickListener listener) {
			flipper.setOnFlipperClickListener(listener);
			return this;
		}

		public ExtendFlipper build() {
			// Builds the pager, adapter and dots; calling build again runs setViewList again on
			// the same flipper.
			flipper.setViewList(v);
			return flipper;
		}
	}
}

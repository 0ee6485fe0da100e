/*
 * Shows a horizontally scrolling row of equal-width tab titles with a colored cursor under the
 * selected one. The constructor inflates the layout, finds the title row and the cursor, and sizes
 * the cursor from segmentWidth; addSegment then appends one TextView per title, tagged with its
 * index. A tap reads that tag and goes through setSelectedSegment, which slides the cursor,
 * scrolls the tab into view, swaps text colors and notifies the listener. selectedSegment is the
 * shared state: the animation and the color reset read its old value, so it changes only after
 * them.
 */
package com.evralin.view;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnticipateOvershootInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.example.commonviews.R;
import com.evralin.util.DisplayUtil;

/**
 * 为了支持每个Title并列且可以横向滚动的segment view，即使segment个数很多时，每个title都不会被压缩到很小 此类适用于title个数很多的时候，如果个数少，还不如用google自带的
 * segment view
 * 
 * 注意，如果title个数特别多时就不适合这个view了，因为要滚动到很远的地方
 */
public class HorizontalScrollableSegmentView extends HorizontalScrollView {
	/**
	 * Holds the title TextViews in the order they were added, tagged 0 to segmentNum - 1.
	 */
	private LinearLayout segmentsLayout;
	private Context mContext;
	// 默认在手机页面上最多能展示3.5个title，这样有大量title的时候不至于太窄
	private float titleNumberShowOnScreen = 3.5f;
	/**
	 * Count of titles added and the tag the next title gets; setSelectedSegment rejects indices at
	 * or beyond it.
	 */
	private int segmentNum = 0;
	private int cursorColor = Color.parseColor("#fb6b16");
	private View cursor;
	/**
	 * Starts at 0, matching the first title being highlighted when it is added.
	 */
	private int selectedSegment = 0;
	private int originTextColor = Color.BLACK;// 最初textview的颜色设为黑色
	private int hightLightTextColor = Color.parseColor("#FF4500");// 选中后为另外的颜色来区别

	public HorizontalScrollableSegmentView(Context context) {
		this(context, null, 0);
	}


	public HorizontalScrollableSegmentView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
		getPrivateAttrs(context, attrs);
	}

	public HorizontalScrollableSegmentView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// Attributes are read before the cursor is colored and segmentWidth is called, so the XML
		// cursor color and titles-per-page value apply to them.
		getPrivateAttrs(context, attrs);
		mContext = context;
		inflate(context, R.layout.horizontal_scrollable_segment_view, this);
		segmentsLayout = (LinearLayout) findViewById(R.id.title_linearLayout);
		this.setSmoothScrollingEnabled(true);
		cursor = findViewById(R.id.cursor);
		cursor.setBackgroundColor(cursorColor);
		LinearLayout.LayoutParams p = (LinearLayout.LayoutParams) cursor.getLayoutParams();
		// The cursor is 10dp narrower than a segment, with 5dp margins on each side, so it sits
		// centered under its title.
		p.width = segmentWidth() - DisplayUtil.dip2px(mContext, 10);
		p.setMargins(DisplayUtil.dip2px(mContext, 5), 0, DisplayUtil.dip2px(mContext, 5), 0);
		cursor.setLayoutParams(p);
	}

	private void getPrivateAttrs(Context context, AttributeSet attrs) {
	    TypedArray typeArray = context.obtainStyledAttributes(attrs, R.styleable.HorizontalScrollableSegmentView);
        this.cursorColor = typeArray.getColor(R.styleable.HorizontalScrollableSegmentView_cursorColor, Color.parseColor("#fb6b16"));
        this.originTextColor = typeArray.getColor(R.styleable.HorizontalScrollableSegmentView_normalTextColor, Color.BLACK);
        this.hightLightTextColor = typeArray.getColor(R.styleable.HorizontalScrollableSegmentView_hightLightTextColor, Color.parseColor("#FF4500"));
        this.titleNumberShowOnScreen = typeArray.getFloat(R.styleable.HorizontalScrollableSegmentView_titleNumPerPage, 3.5f);
    }

    public void addSegment(String titleName) {
		segmentsLayout.addView(getSegmentTextView(titleName));
	}

	/*
	 * 计算每一个segment的宽度
	 */
	private int segmentWidth() {
		// The context must be an Activity, or this cast throws; the width comes from the screen,
		// not from this view, e.g. 1080 px / 3.5 = 308 after int truncation.
		DisplayMetrics outMetrics = new DisplayMetrics();
		((Activity) mContext).getWindowManager().getDefaultDisplay().getMetrics(outMetrics);
		int width = outMetrics.widthPixels;
		return (int) (width / titleNumberShowOnScreen);
	}

	private boolean flag = true;

	private TextView getSegmentTextView(String titleName) {
		TextView textView = new TextView(mContext);
		textView.setText(titleName);
		setTextViewStyle(textView);
		// Only the first title is highlighted, and only once, in step with selectedSegment
		// starting at 0; the flag keeps later titles from taking this branch.
		if (segmentNum == 0 && flag) {
			textView.setTextColor(hightLightTextColor);
			flag = false;
		}
		// The tag is a boxed Integer, which findViewWithTag matches by equals when selecting or
		// scrolling.
		textView.setTag(segmentNum++);// 给title设置tag，0,1,2,3.....

		textView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				setSelectedSegment((Integer) v.getTag());
			}
		});
		return textView;
	}

	// use textColor
	private void setTextViewStyle(TextView textView) {
		textView.setTextColor(originTextColor);
		textView.setTextSize(15);
		textView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
		textView.setPadding(0, 10, 0, 10);
		textView.setClickable(true);
		
		// Every title gets the same fixed width, so many titles overflow and scroll instead of
		// being squeezed.
		FrameLayout.LayoutParams p = new FrameLayout.LayoutParams(segmentWidth(), LayoutParams.WRAP_CONTENT);
		textView.setLayoutParams(p);
	}

	public void setSelectedSegment(int n) {
		// Out-of-range indices and reselecting the current tab are ignored, so the listener fires
		// only on a real change.
		if (n < 0 || n >= segmentNum) {
			return;
		} else if (n == selectedSegment) {
			return;
		}
		// These steps read the old selectedSegment as the animation start and the title to reset,
		// which is why the field is updated only afterwards.
		performCursorAnimation(n);
		scrollToAppropriatePosition(n);
		invalidate();
		changeTextColorWhenSelected(n);
		selectedSegment = n;
		if (onSelectedSegmentListener != null) {
			onSelectedSegmentListener.onSelectedSegment(selectedSegment);
		}
	}

	/*
	 * ressign this in TextColor to make selected segment can high-lighted
	 */
	private void changeTextColorWhenSelected(int currentIndex) {
		TextView current = (TextView) segmentsLayout.findViewWithTag(currentIndex);
		current.setTextColor(hightLightTextColor);
		TextView origin = (TextView) segmentsLayout.findViewWithTag(selectedSegment);
		origin.setTextColor(originTextColor);
	}

	private void scrollToAppropriatePosition(int n) {
		// The rectangle is in the child's own coordinates and spans one segment; passing false
		// lets the scroll view animate rather than jump.
		Rect rect = new Rect(0, 0, segmentWidth(), 50);
		View view = segmentsLayout.findViewWithTag(n);
		this.requestChildRectangleOnScreen(view, rect, false);
	}

	private void performCursorAnimation(int n) {
		// With fillAfter the cursor keeps its layout position under the first tab, so both offsets
		// are absolute: moving from 1 to 3 with 308 px segments translates from 308 to 924.
		Animation animation = new TranslateAnimation(segmentWidth() * selectedSegment, segmentWidth() * n, 0, 0);
		animation.setFillAfter(true);
		animation.setDuration(400);
		animation.setInterpolator(new AnticipateOvershootInterpolator());
		cursor.startAnimation(animation);
	}

	public void setOnSelectedSegmentListener(OnSelectedSegmentListener onSelectedSegmentListener) {
		this.onSelectedSegmentListener = onSelectedSegmentListener;
	}

	private OnSelectedSegmentListener onSelectedSegmentListener;

	public interface OnSelectedSegmentListener {
		public void onSelectedSegment(int position);
	}
}

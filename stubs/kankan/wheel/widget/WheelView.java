// Small working replacement for the kankan wheel library's WheelView: a vertical picker showing
// setVisibleItems rows of an ArrayWheelAdapter with the current item in the highlighted middle row.
// Dragging up or down moves the current item one row per row height; a tap on a row above or below
// the middle selects that row.
package kankan.wheel.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import kankan.wheel.widget.adapters.ArrayWheelAdapter;

public class WheelView extends View {

	private ArrayWheelAdapter<?> adapter;
	private int visibleItems = 5;
	private int currentItem;
	private float scrollOffset;
	private float lastY;
	private float downY;
	private boolean moved;
	private final int touchSlop;
	private final float defaultItemHeight;
	private float itemHeight;
	private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint currentPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint bandPaint = new Paint();
	private final Paint linePaint = new Paint();

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public WheelView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 20,
				context.getResources().getDisplayMetrics());
		defaultItemHeight = itemHeight = textSize * 2;
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		textPaint.setTextSize(textSize);
		textPaint.setTextAlign(Paint.Align.CENTER);
		textPaint.setColor(Color.rgb(0x88, 0x88, 0x88));
		currentPaint.setTextSize(textSize);
		currentPaint.setTextAlign(Paint.Align.CENTER);
		currentPaint.setColor(Color.BLACK);
		currentPaint.setTypeface(Typeface.DEFAULT_BOLD);
		bandPaint.setColor(Color.rgb(0xE3, 0xEE, 0xFA));
		linePaint.setColor(Color.rgb(0x33, 0x77, 0xCC));
		linePaint.setStrokeWidth(textSize / 10);
		if (getBackground() == null)
			setBackgroundColor(Color.WHITE);
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		updateItemHeight(getHeight());
		requestLayout();
		invalidate();
	}

	/** The rows share the height the layout gives; before layout they use the default row height. */
	private void updateItemHeight(int height) {
		int inner = height - getPaddingTop() - getPaddingBottom();
		itemHeight = (inner > 0 && visibleItems > 0) ? inner / (float) visibleItems : defaultItemHeight;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		updateItemHeight(h);
	}

	public void setViewAdapter(ArrayWheelAdapter<?> adapter) {
		this.adapter = adapter;
		currentItem = 0;
		scrollOffset = 0;
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** An index outside the adapter's items is ignored. */
	public void setCurrentItem(int index) {
		if (adapter == null || index < 0 || index >= adapter.getItemsCount())
			return;
		currentItem = index;
		scrollOffset = 0;
		invalidate();
	}

	private int count() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int height = (int) (defaultItemHeight * visibleItems) + getPaddingTop() + getPaddingBottom();
		int width = (int) (textPaint.measureText("0000") + defaultItemHeight) + getPaddingLeft() + getPaddingRight();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		float centerX = getWidth() / 2f;
		float bandTop = centerY - itemHeight / 2;
		float bandBottom = centerY + itemHeight / 2;
		canvas.drawRect(0, bandTop, getWidth(), bandBottom, bandPaint);
		canvas.drawLine(0, bandTop, getWidth(), bandTop, linePaint);
		canvas.drawLine(0, bandBottom, getWidth(), bandBottom, linePaint);
		if (adapter == null)
			return;
		int half = visibleItems / 2 + 1;
		float baseline = (textPaint.descent() + textPaint.ascent()) / 2;
		for (int i = -half; i <= half; i++) {
			int index = currentItem + i;
			if (index < 0 || index >= count())
				continue;
			float y = centerY + i * itemHeight - scrollOffset - baseline;
			Paint paint = (i == 0 && Math.abs(scrollOffset) < itemHeight / 2) ? currentPaint : textPaint;
			canvas.drawText(adapter.getItemText(index).toString(), centerX, y, paint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (!isEnabled() || count() == 0)
			return false;
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = downY = event.getY();
			moved = false;
			if (getParent() != null)
				getParent().requestDisallowInterceptTouchEvent(true);
			return true;
		case MotionEvent.ACTION_MOVE:
			if (Math.abs(event.getY() - downY) > touchSlop)
				moved = true;
			scrollBy(lastY - event.getY());
			lastY = event.getY();
			return true;
		case MotionEvent.ACTION_UP:
			if (!moved) {
				float centerY = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
				int rows = Math.round((event.getY() - centerY) / itemHeight);
				int target = Math.max(0, Math.min(count() - 1, currentItem + rows));
				currentItem = target;
			}
			// Release snaps the offset back to zero at once, whereas the kankan wheel animates
			// into place and keeps scrolling after a fling.
			scrollOffset = 0;
			invalidate();
			return true;
		case MotionEvent.ACTION_CANCEL:
			scrollOffset = 0;
			invalidate();
			return true;
		}
		return false;
	}

	/**
	 * The current item changes as soon as a drag passes half a row, and it stops at the first and
	 * last item, because this stub has no cyclic mode.
	 */
	private void scrollBy(float dy) {
		scrollOffset += dy;
		while (scrollOffset >= itemHeight / 2 && currentItem < count() - 1) {
			currentItem++;
			scrollOffset -= itemHeight;
		}
		while (scrollOffset <= -itemHeight / 2 && currentItem > 0) {
			currentItem--;
			scrollOffset += itemHeight;
		}
		// No rows past the first and last item.
		if (currentItem == 0 && scrollOffset < 0)
			scrollOffset = 0;
		if (currentItem == count() - 1 && scrollOffset > 0)
			scrollOffset = 0;
		invalidate();
	}
}

/*
 * Stacks two children vertically and lets a vertical drag switch between them; the first child
 * must be a ScrollView. A drag at the bottom of the first child pulls the second one up, and a
 * drag at the top of the second pulls it back. dispatchTouchEvent adds the drag to mMoveLen, and
 * onLayout shifts both children by it. On release a Timer sends ticks to the handler, which steps
 * mMoveLen by SPEED until it snaps to 0 or -mViewHeight. Touches rely on onMeasure having cached
 * the size and the children first.
 */
package com.evralin.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.webkit.WebView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import java.util.Timer;
import java.util.TimerTask;

/**
 * 上下拉动切换两个控件
 *
 */
public class ViewScroller extends RelativeLayout {
	/**
	 * 状态 初始和自动滚动结束后均为手动状态
	 */
	public static final int DONE = 2;
	/**
	 * 状态 自动向下滚动回第一个控件
	 */
	public static final int AUTO_DOWN = 1;
	/**
	 * 状态 自动向上滚动到第二个控件
	 */
	public static final int AUTO_UP = 0;
	/**
	 * 状态
	 */
	private int state = DONE;

	/**
	 * 计时器
	 */
	private MyTimer mTimer;
	/**
	 * 每次自动滚动的偏移量
	 */
	public static final float SPEED = 6.5F;

	/**
	 * 对触摸事件进行判定
	 * 
	 * 为0时允许拉动,否则不拦截
	 */
	private int eventFlag;
	/**
	 * 记录上次的y坐标
	 */
	private float mLastY;
	/**
	 * 移动的距离
	 * 向上移动为负数
	 */
	private float mMoveLen;
	/**
	 * 控件第一次onMeasure的标志位
	 */
	private boolean isMeasured = false;
	/**
	 * Cached on the first measure; it is also the full travel distance of mMoveLen.
	 */
	private int mViewHeight;
	private int mViewWidth;
	/**
	 * 是否可上下拉动
	 */
	private boolean isPullable = true;

	/**
	 * 计算上下拉动效果
	 */
	private Handler handler;

	/***
	 * 追踪当前在顶上的view 0 第一个view 1 第二个view 默认为0
	 */
	private int mCurrentViewIndex = 0;

	/** 第一个控件 */
	private View topView;
	/** 第二个控件 */
	private View bottomView;
	/**
	 * The velocity tracker.
	 */
	private VelocityTracker velocityTracker;

	public ViewScroller(Context context) {
		super(context);
		initHandler(context);
		init();
	}

	public ViewScroller(Context context, AttributeSet attrs) {
		super(context, attrs);
		initHandler(context);
		init();
	}

	public ViewScroller(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initHandler(context);
		init();
	}

	private void init() {
		mTimer = new MyTimer(handler);
	}

	private void initHandler(Context context) {
		// The no-argument Handler binds to the constructing thread's Looper, so the ticks sent
		// from the Timer thread are applied on that thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				if (mMoveLen != 0) {
					if (state == AUTO_UP) {
						mMoveLen -= SPEED;
						// Snaps to exactly -mViewHeight; the next tick reaches the DONE branch,
						// which stops the timer.
						if (mMoveLen <= -mViewHeight) {
							mMoveLen = -mViewHeight;
							state = DONE;
							mCurrentViewIndex = 1;
						}
					} else if (state == AUTO_DOWN) {
						mMoveLen += SPEED;
						if (mMoveLen >= 0) {
							mMoveLen = 0;
							state = DONE;
							mCurrentViewIndex = 0;
							// 已回到顶部,之后不会再进入此分支,需在此停止计时器
							mTimer.cancel();
						}
					} else {
						mTimer.cancel();
					}
					requestLayout();
				}
			}
		};
	}

	/**
	 * Updates the drag state and then always passes the event, possibly turned into ACTION_CANCEL,
	 * on to super.
	 */
	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (getMultiplePointAction(ev)) {
		case MotionEvent.ACTION_DOWN:
			beginAction(ev);
			break;
		case MotionEvent.ACTION_UP:
			mLastY = ev.getY();
			velocityTracker.addMovement(ev);
			// The velocity is in pixels per 700 ms, the unit that isSlowRelease's 500 is compared
			// against.
			velocityTracker.computeCurrentVelocity(700);
			float mYV = velocityTracker.getYVelocity();
			// A release at either rest position starts no animation and keeps the tracker for the
			// next ACTION_DOWN.
			if (mMoveLen != 0 && mMoveLen != -mViewHeight) {
				detemintUpOrDown(mYV);
				playAnimation();
				try {
					velocityTracker.recycle();
					velocityTracker = null;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case MotionEvent.ACTION_POINTER_DOWN:
		case MotionEvent.ACTION_POINTER_UP:
			giveUpEvent();
			break;
		case MotionEvent.ACTION_MOVE:
			velocityTracker.addMovement(ev);
			if ((isAllowToPullUp() || isAllowToPullDown()) && isPullable) {
				mMoveLen += (ev.getY() - mLastY);
				determineCurrentView();
				disableScrollViewTouchEvent(ev);
			} else {
				// Any move that cannot pull raises eventFlag above 0, which turns pulling off
				// until the next ACTION_DOWN.
				passDownEvents();
			}
			mLastY = ev.getY();
			requestLayout();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private void playAnimation() {
		mTimer.schedule(2);
	}

	public void setPullable(boolean isPullable) {
		this.isPullable = isPullable;
	}

	/**
	 * 松手后判定向上还是向下滚动
	 */
	private void detemintUpOrDown(float mYV) {
		if (isSlowRelease(mYV)) {
			// For example, with mViewHeight 1000 a slow release at mMoveLen -600 is at or below
			// -500, so the view scrolls up to the second child.
			if (mMoveLen <= -mViewHeight / 2) {
				state = AUTO_UP;
			} else if (mMoveLen > -mViewHeight / 2) {
				state = AUTO_DOWN;
			}
		} else {
			if (mYV < 0) {
				state = AUTO_UP;
			} else {
				state = AUTO_DOWN;
			}
		}
	}

	/**
	 * 判断速度是否较慢
	 */
	private boolean isSlowRelease(float mYV) {
		return Math.abs(mYV) < 500;
	}

	private void passDownEvents() {
		eventFlag++;
	}

	private void disableScrollViewTouchEvent(MotionEvent ev) {
		// Once the drag passes 8 px from a rest position, the event becomes a cancel so the
		// children stop handling it.
		if (isAllowToPullUp() && mMoveLen < -8) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		} else if (isAllowToPullDown() && mMoveLen > 8 - mViewHeight) {
			ev.setAction(MotionEvent.ACTION_CANCEL);
		}
	}

	private void determineCurrentView() {
		if (mMoveLen > 0) {
			mMoveLen = 0;
			mCurrentViewIndex = 0;
		} else if (mMoveLen < -mViewHeight) {
			mMoveLen = -mViewHeight;
			mCurrentViewIndex = 1;
		}
	}

	/**
	 * 判定是否允许下拉
	 */
	private boolean isAllowToPullDown() {
		// For a non-zoomable bottom view, or one at or above scroll top, this needs scrollY
		// exactly 0, the second child current and no discarded moves; otherwise it is false.
		return !(bottomView instanceof WebView)
				|| !((WebView) bottomView).getSettings()
						.getBuiltInZoomControls() || bottomView.getScrollY() <= 0 ? bottomView
				.getScrollY() == 0
				&& mCurrentViewIndex == 1 && eventFlag == 0 : false;
	}

	/**
	 * 判定是否允许上拉
	 */
	private boolean isAllowToPullUp() {
		ScrollView sv = ((ScrollView) topView);
		// True once the ScrollView is scrolled to the end of its content, for example scrollY 1200
		// with 2000 px of content in an 800 px view.
		return sv.getScrollY() >= sv.getChildAt(0).getMeasuredHeight()
				- sv.getMeasuredHeight()
				&& mCurrentViewIndex == 0
				&& eventFlag == 0 ? true : false;
	}

	private void giveUpEvent() {
		eventFlag = -1;
	}

	private void beginAction(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		} else {
			velocityTracker.clear();
		}
		mLastY = ev.getY();
		velocityTracker.addMovement(ev);
		eventFlag = 0;
	}

	private int getMultiplePointAction(MotionEvent ev) {
		return ev.getActionMasked();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		layoutChildView(t);
	}

	private void layoutChildView(int t) {
		// For example, with height 1000 and mMoveLen -300, the top child spans -300 to 700 and the
		// bottom child starts at 700.
		topView.layout(0, (int) mMoveLen, mViewWidth, topView
				.getMeasuredHeight() + (int) mMoveLen);
		// Child positions are relative to this view, so the offset t in the parent is not added.
		bottomView.layout(0, topView.getMeasuredHeight() + (int) mMoveLen,
				mViewWidth, topView.getMeasuredHeight() + (int) mMoveLen
						+ bottomView.getMeasuredHeight());
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// Later measures do not refresh the cached size or children.
		if (!isMeasured) {
			isMeasured = true;
			mViewHeight = getMeasuredHeight();
			mViewWidth = getMeasuredWidth();
			topView = getChildAt(0);
			bottomView = getChildAt(1);
		}
	}

	/**
	 * Drives the scroll animation by sending one handler message per period from a java.util.Timer
	 * thread.
	 */
	class MyTimer {
		private Handler handler;
		private Timer timer;
		private MyTask mTask;

		public MyTimer(Handler handler) {
			this.handler = handler;
		}

		public void schedule(long period) {
			// Cancels the previous task so that only one task sends ticks. With period 2 ms each
			// tick moves SPEED pixels. The timer's thread lives only until cancel().
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			if (timer == null)
				timer = new Timer();
			mTask = new MyTask(handler);
			timer.schedule(mTask, 0, period);
		}

		public void cancel() {
			if (mTask != null) {
				mTask.cancel();
				mTask = null;
			}
			if (timer != null) {
				timer.cancel();
				timer = null;
			}
		}

		class MyTask extends TimerTask {
			private Handler handler;

			public MyTask(Handler handler) {
				this.handler = handler;
			}

			@Override
			public void run() {
				// Runs on the Timer thread, so it only posts an empty message and leaves the
				// layout work to the handler.
				handler.obtainMessage().sendToTarget();
			}
		}
	}

}

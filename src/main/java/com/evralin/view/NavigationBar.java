/*
 * A title bar that inflates its own layout with a left and a right slot, a title and a progress
 * bar. Each side slot holds a text button and an image button. The constructors store the context
 * and XML attributes, and then initialization() finds the child views, routes all four button
 * clicks to onClick, and applies the styled attributes. The public setters later switch which view
 * of a slot is visible. A click on a left view goes to the registered listener, or falls back to
 * the activity's back navigation. A right view only forwards the click to its listener.
 */
package com.evralin.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.commonviews.R;

/**
 * Acts as the click listener of its own four buttons, so onClick tells them apart by view id.
 */
public class NavigationBar extends RelativeLayout implements View.OnClickListener
{
	/**
	 * Callback for the left or right slot; it receives whichever view was clicked, the text button
	 * or the image button.
	 */
	public interface OnBarButtonClickListener
	{
		public void onClick(View view);
	}

	private TextView leftButton;
	private ImageView leftImageView;

	private TextView rightButton;
	private ImageView rightImageView;

	private TextView titleTextView;

	/**
	 * When this is null, a left click runs returnToLastActivity() instead.
	 */
	private OnBarButtonClickListener onLeftButtOnClickListener;
	private OnBarButtonClickListener onRightButtOnClickListener;
	private OnClickListener onTitleTextClickListener;

	private ProgressBar progressBar;

	/**
	 * Used for inflation, for reading attributes and for back navigation, which only acts when
	 * this is an Activity.
	 */
	private Context mContext;

	/**
	 * Stays null when the one-argument constructor is used.
	 */
	private AttributeSet mAttrs;
	/**
	 * Held as a field so that each update helper run from updateViewsDependOnAttrs() reads the
	 * same attribute set.
	 */
	private TypedArray mTypedArray;
	private String originTitle;
	/**
	 * Read from the isRoot attribute; when true, the left text button is hidden at setup.
	 */
	private boolean isRoot;

	public boolean isRoot()
	{
		return isRoot;
	}

	public NavigationBar(Context context)
	{
		super(context);
		mContext = context;
		initialization();
	}

	public NavigationBar(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		mContext = context;
		mAttrs = attrs;
		initialization();
	}

	public NavigationBar(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		mContext = context;
		mAttrs = attrs;
		initialization();
	}

	private void initialization()
	{
		// Inflates into this view, so the findViewById calls below search the inflated children.
		inflate(mContext, R.layout.navigation_bar, this);
		leftButton = (TextView) findViewById(R.id.title_left_btn);
		rightButton = (TextView) findViewById(R.id.title_right_btn);
		leftImageView = (ImageView) findViewById(R.id.title_left_imageView);
		rightImageView = (ImageView) findViewById(R.id.title_right_imageView);

		leftButton.setOnClickListener(this);
		rightButton.setOnClickListener(this);
		leftImageView.setOnClickListener(this);
		rightImageView.setOnClickListener(this);
		progressBar = (ProgressBar) findViewById(R.id.title_progressbar);

		titleTextView = (TextView) findViewById(R.id.title_text);

		// Must run after the lookups above, because every update helper writes to those views.
		updateViewsDependOnAttrs();

	}

	/**
	 * The animation helpers run last, so an animated drawable replaces the image view's background
	 * and forces the image visible and the text gone on that side.
	 */
	private void updateViewsDependOnAttrs()
	{
		mTypedArray = mContext.obtainStyledAttributes(mAttrs, R.styleable.NavigationBar);
		isRoot = mTypedArray.getBoolean(R.styleable.NavigationBar_isRoot, false);
		updateTitleTextView();
		updateRightBtn();
		updateLeftBtn();
		updateRightAnimation();
		updateLeftAnimation();
	}

	/**
	 * If both a source drawable and text are given, the text button is made visible again after
	 * being hidden, so both views show.
	 */
	private void updateRightBtn()
	{
		Drawable rightBtnDrawable = mTypedArray.getDrawable(R.styleable.NavigationBar_rightButtonSrc);
		if (rightBtnDrawable != null)
		{
			rightImageView.setImageDrawable(rightBtnDrawable);
			rightImageView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}

		String rightButtonText = mTypedArray.getString(R.styleable.NavigationBar_rightButtonText);
		int color = mTypedArray.getColor(R.styleable.NavigationBar_rightTextColor, Color.BLACK);
		if (rightButtonText != null)
		{
			rightButton.setText(rightButtonText);
			rightButton.setTextColor(color);
			rightButton.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * With isRoot true and no drawable, the text and color are still applied, but the button stays
	 * GONE.
	 */
	private void updateLeftBtn()
	{
		if (isRoot)
		{
			leftButton.setVisibility(View.GONE);
		}
		Drawable leftBtnDrawable = mTypedArray.getDrawable(R.styleable.NavigationBar_leftButtonSrc);
		if (leftBtnDrawable != null)
		{
			leftImageView.setImageDrawable(leftBtnDrawable);
			leftImageView.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
		}
		else
		{

			String string = mTypedArray.getString(R.styleable.NavigationBar_leftButtonText);
			int color = mTypedArray.getColor(R.styleable.NavigationBar_leftTextColor, Color.BLACK);
			// Clears the background so that the text shows on its own.
			leftButton.setBackgroundDrawable(null);
			leftButton.setText(string);
			leftButton.setTextColor(color);
		}
	}

	private void updateTitleTextView()
	{
		String title = mTypedArray.getString(R.styleable.NavigationBar_titleText);
		// Defaults are white text and a single-line title when the attributes are absent.
		int color = mTypedArray.getColor(R.styleable.NavigationBar_NavTitleTextColor, Color.WHITE);
		boolean isSingleLine = mTypedArray.getBoolean(R.styleable.NavigationBar_isTitleSingleLine, true);
		Drawable drawable = mTypedArray.getDrawable(R.styleable.NavigationBar_titleBackground);
		if (drawable != null)
		{
			titleTextView.setBackgroundDrawable(drawable);
		}
		titleTextView.setTextColor(color);
		titleTextView.setText(title);
		if (isSingleLine)
			titleTextView.setSingleLine();
	}

	private void updateRightAnimation()
	{
		Drawable rightAniDrawable = mTypedArray.getDrawable(R.styleable.NavigationBar_rightButtonWithAnimation);
		// A drawable that is not an AnimationDrawable is ignored here.
		if (rightAniDrawable != null && rightAniDrawable instanceof AnimationDrawable)
		{
			rightImageView.setBackgroundDrawable(rightAniDrawable);
			startAnimation((AnimationDrawable) rightAniDrawable, false);
		}
	}

	private void updateLeftAnimation()
	{
		Drawable leftAniDrawable = mTypedArray.getDrawable(R.styleable.NavigationBar_leftButtonWithAnimation);
		if (leftAniDrawable != null && leftAniDrawable instanceof AnimationDrawable)
		{
			leftImageView.setBackgroundDrawable(leftAniDrawable);
			startAnimation((AnimationDrawable) leftAniDrawable, true);
		}
	}

	/**
	 * Dispatches on the view id: a left view without a listener navigates back, and a right view
	 * without a listener does nothing.
	 */
	@Override
	public void onClick(View view)
	{
		if (view.getId() == R.id.title_left_btn)
		{
			if (onLeftButtOnClickListener != null)
			{
				onLeftButtOnClickListener.onClick(view);
			} else
			{
				returnToLastActivity();
			}
		}
		else if (view.getId() == R.id.title_right_btn)
		{
			if (onRightButtOnClickListener != null)
			{
				onRightButtOnClickListener.onClick(view);
			}
		}
		else if(view.getId() == R.id.title_left_imageView)
		{
			if (onLeftButtOnClickListener != null)
			{
				onLeftButtOnClickListener.onClick(view);
			} else
			{
				returnToLastActivity();
			}
		}else if(view.getId() == R.id.title_right_imageView)
		{
			if (onRightButtOnClickListener != null)
			{
				onRightButtOnClickListener.onClick(view);
			}
		}
	}

	/**
	 * Pops the top back-stack entry when there is one, and otherwise finishes the activity. The
	 * support fragment manager is checked first; below API 11 the activity just finishes.
	 */
	@SuppressLint("NewApi")
	private void returnToLastActivity()
	{
		if (mContext instanceof FragmentActivity)
		{
			FragmentActivity fragmentActivity = (FragmentActivity) mContext;
			FragmentManager fm = fragmentActivity.getSupportFragmentManager();
			if (fm.getBackStackEntryCount() == 0)
			{
				fragmentActivity.finish();
			} else
			{
				fm.popBackStack();
			}
		}
		else if (mContext instanceof Activity)
		{
			Activity activity = (Activity) mContext;
			if (Build.VERSION.SDK_INT >= 11)
			{
				android.app.FragmentManager nativeFragmentManager = activity.getFragmentManager();
				if (nativeFragmentManager.getBackStackEntryCount() == 0)
				{
					activity.finish();
				} else
				{
					nativeFragmentManager.popBackStack();
				}
			}
			else
			{
				activity.finish();
			}
		}
	}

	/**
	 * Passing null restores the default back behavior of the left slot.
	 */
	public void setOnLeftButtonClickListener(OnBarButtonClickListener onLeftButtOnClickListener)
	{
		this.onLeftButtOnClickListener = onLeftButtOnClickListener;
	}

	public void setOnRightButtonClickListener(OnBarButtonClickListener onRightButtOnClickListener)
	{
		this.onRightButtOnClickListener = onRightButtOnClickListener;
	}

	public void setOnTitleTextClickListener(OnClickListener listener)
	{
		// A null listener is ignored, so this method cannot remove a listener that is already set.
		if (listener != null)
		{
			onTitleTextClickListener = listener;
			titleTextView.setClickable(true);
			titleTextView.setOnClickListener(onTitleTextClickListener);
		}

	}

	public void setLoading(boolean isLoading)
	{
		if (isLoading)
		{
			progressBar.setVisibility(View.VISIBLE);
		} else
		{
			progressBar.setVisibility(View.GONE);
		}
	}

	public void setRightButtonText(String rightButtonText)
	{
		// A null or empty string hides the text button; the image view is left as it is.
		if (rightButtonText != null && !rightButtonText.equals(""))
		{
			rightButton.setText(rightButtonText);
			rightButton.setVisibility(View.VISIBLE);
		}
		else
		{
			rightButton.setVisibility(View.GONE);
		}

	}
	
	public void setLeftButtonText(String leftButtonText)
	{
		if(leftButtonText != null && !leftButtonText.equals(""))
		{
			leftButton.setText(leftButtonText);
			leftButton.setVisibility(View.VISIBLE);
			// Removes any background that setLeftButtonBackground gave the text button.
			leftButton.setBackgroundDrawable(null);
		}else
		{
			leftButton.setVisibility(View.GONE);
		}
	}

	/**
	 * Applies to both views of the slot, so VISIBLE shows the text and image buttons together.
	 */
	public void setRightButtonVisibility(int visibility)
	{
		rightButton.setVisibility(visibility);
		rightImageView.setVisibility(visibility);
	}

	public void setTitle(String title)
	{
		titleTextView.setText(title);
	}

	/**
	 * Unlike setRightButtonBackground, this changes the text button's background and leaves the
	 * image view alone.
	 */
	public void setLeftButtonBackground(int resId)
	{
		leftButton.setBackgroundResource(resId);
		leftButton.setVisibility(VISIBLE);
	}

	public void setRightButtonBackground(int resId)
	{
		rightButton.setVisibility(GONE);
		rightImageView.setVisibility(VISIBLE);
		rightImageView.setImageResource(resId);
	}

	public void setLeftButtonVisibility(int visibility)
	{
		leftButton.setVisibility(visibility);
		leftImageView.setVisibility(visibility);
	}
	
	public void setLeftButtonWithFrameAnim(int resId)
	{
		leftImageView.setBackgroundResource(resId);
		// The cast throws ClassCastException unless resId is an animation-list drawable.
		final AnimationDrawable animationDrawable = (AnimationDrawable) leftImageView.getBackground();
		startAnimation(animationDrawable, true);
	}

	public void setRightButtonWithFrameAnim(int resId)
	{
		rightImageView.setBackgroundResource(resId);
		final AnimationDrawable animationDrawable = (AnimationDrawable) rightImageView.getBackground();
		startAnimation(animationDrawable, false);
	}

	/**
	 * Calls start() from a pre-draw listener, so the animation begins when the view tree is about
	 * to draw. The listener stays registered, so start() is called before each draw, and returning
	 * true lets each draw go ahead.
	 */
	private void startAnimation(final AnimationDrawable animationDrawable, boolean isLeftButton)
	{
		ViewTreeObserver.OnPreDrawListener preDrawListener = new ViewTreeObserver.OnPreDrawListener()
		{
			@Override
			public boolean onPreDraw()
			{
				animationDrawable.start();
				return true;
			}
		};
		if (isLeftButton)
		{
			leftImageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			leftImageView.setVisibility(View.VISIBLE);
			leftButton.setVisibility(View.GONE);
		}
		else
		{
			rightImageView.getViewTreeObserver().addOnPreDrawListener(preDrawListener);
			rightImageView.setVisibility(View.VISIBLE);
			rightButton.setVisibility(View.GONE);
		}
	}

	public void performRightButtonClick()
	{
		// Prefers the text button; if neither view is VISIBLE, nothing is clicked.
		if (rightButton.getVisibility() == View.VISIBLE)
		{
			rightButton.performClick();
		} else if (rightImageView.getVisibility() == View.VISIBLE)
		{
			rightImageView.performClick();
		}
	}

	public View getLeftButton()
	{
		// isShown() also checks ancestors, so while the bar itself is hidden this returns the
		// image view even if the text button is VISIBLE.
		return leftButton.isShown() ? leftButton : leftImageView;
	}

	public View getRightButton()
	{
		return rightButton.isShown() ? rightButton : rightImageView;
	}

	public TextView getTitleView()
	{
		return titleTextView;
	}

}

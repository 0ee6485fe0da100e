/*
 * Keeps one floating window per process, holding a cart button with an item-count badge and a
 * go-to-top button. The window is added through the application's WindowManager as a phone-type
 * overlay that never takes focus. The instance is created lazily by getView; on construction it
 * adds the layout and subscribes to "buyCartChangedNotification" to keep the badge current.
 * playAnimation adds a short-lived full-screen overlay whose image slides down toward the cart.
 * removeView takes the window down and clears the shared instance, so a later getView builds a new
 * one.
 */
package com.lanletia.view;

import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.lanletia.activity.Main;
import com.evralin.bean.BuyCart;
import com.evralin.util.NotificationCenter;

public class FloatCartView {
	private ImageView mFloatButton;//购物车
	private ImageView go_top;
	private LinearLayout floatCartLayout;
	private WindowManager mWindowManager;
	private WindowManager.LayoutParams floatCartParams;
	private TextView mCartNum;
	private int screenWidth;
	private int screenHeight;
	private static FloatCartView floatCart;
	
	/**
	 * Protected, so instances normally come from getView.
	 */
	protected FloatCartView() {
		createView();
		listenToBuyCartChanged();
	}
	
	 //创建FloatView
    protected void createView(){
    	// Must run first, because it sets mWindowManager and the screen size that initParams and
    	// addView rely on.
    	getScreenWidthAndHeight();
		initParams();
		floatCartLayout = (LinearLayout) LayoutInflater.from(MyApplication.Instance).inflate(R.layout.float_cart_layout, null);
		mWindowManager.addView(floatCartLayout, floatCartParams);
		floatCartLayout.setPadding(0, 0, 30, 30);
		floatCartLayout.measure(View.MeasureSpec.makeMeasureSpec(0,
				View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0,
						View.MeasureSpec.UNSPECIFIED));
		initComponent();
    }
    
    public static FloatCartView getView(){
    	if(floatCart == null)
    		floatCart = new FloatCartView();
		return floatCart;
    }
    
    private void initParams(){
    	floatCartParams = new LayoutParams();
		floatCartParams.type = LayoutParams.TYPE_PHONE;
		floatCartParams.format = PixelFormat.RGBA_8888;
		// 悬浮窗不获取焦点
		floatCartParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;

		floatCartParams.gravity = Gravity.LEFT | Gravity.TOP; // 调整悬浮窗口至左上角
		// 以屏幕左上角为原点，设置x、y初始值
		floatCartParams.x = screenWidth;
		floatCartParams.y = screenHeight;

		// 设置悬浮窗口长宽数据
		floatCartParams.width = LayoutParams.WRAP_CONTENT;
		floatCartParams.height = LayoutParams.WRAP_CONTENT;
    }
    
    public void playAnimation(int startX,int startY){
    	// The same duration drives both the slide and the timer that removes the overlay, so the
    	// layer goes once the motion ends.
    	final int TOTAL_ANIMATION_TIME = 500;
    	RelativeLayout animationImageLayout = (RelativeLayout) LayoutInflater.from(MyApplication.Instance).inflate(R.layout.float_cart_animation_imageview, null);
    	LayoutParams animationImageParams = new LayoutParams();
    	animationImageParams.type = LayoutParams.TYPE_PHONE;
    	animationImageParams.format = PixelFormat.RGBA_8888;
    	// The overlay neither takes focus nor accepts touches, so input reaches whatever lies
    	// beneath it while the image moves.
    	animationImageParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE | LayoutParams.FLAG_NOT_TOUCHABLE | LayoutParams.FLAG_NOT_TOUCH_MODAL;
    	animationImageParams.width = LayoutParams.MATCH_PARENT;
    	animationImageParams.height = LayoutParams.MATCH_PARENT;
    	mWindowManager.addView(animationImageLayout, animationImageParams);
    	animationImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
    	ImageView animationView = (ImageView) animationImageLayout.findViewById(R.id.animationImageView);
    	playLinearAnimation(startX, startY, TOTAL_ANIMATION_TIME, animationView);
    	removeAnimationImageView(TOTAL_ANIMATION_TIME, animationImageLayout);
    }
    
    private void removeAnimationImageView(int TOTAL_ANIMATION_TIME,
			final RelativeLayout animationImageLayout) {
		// The tick interval is longer than the 500 ms total, so only onFinish matters and removes
		// the layer, through the manager it was added to: removeView may clear mWindowManager meanwhile.
		final WindowManager windowManager = mWindowManager;
		new CountDownTimer(TOTAL_ANIMATION_TIME, 1000) {

			@Override
			public void onTick(long millisUntilFinished) {

			}

			@Override
			public void onFinish() {
				windowManager.removeView(animationImageLayout);
			}
		}.start();
	}
    
    private void playLinearAnimation(int startX,int startY, int TOTAL_ANIMATION_TIME, ImageView animationView){
		// Absolute offsets from the image's own position: x stays at startX, and y moves from
		// startY - 40 to the window's y - 10. For example, startY 800 on a 1920 px screen moves
		// from 760 to 1910.
		TranslateAnimation linearAnimation = new TranslateAnimation(startX, startX, startY - 40, floatCartParams.y - 10);
		linearAnimation.setDuration(TOTAL_ANIMATION_TIME);
		animationView.startAnimation(linearAnimation);
    }
    
    private void initComponent(){
    	mFloatButton = (ImageView) floatCartLayout.findViewById(R.id.float_cart);
		mCartNum = (TextView) floatCartLayout.findViewById(R.id.item_num);
		mCartNum.setText(getCartNum());
		go_top = (ImageView) floatCartLayout.findViewById(R.id.iv_go_top);
		
		mFloatButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				goToCart();
			}
		});
    }
    
    private String getCartNum(){
		// The badge shows the count from the shared cart as plain text.
		Integer in = BuyCart.shareCart().getCartItemCount();
		String text = in.toString();
		return text;
	}
    
    //获取屏幕的宽度和高度
    private void getScreenWidthAndHeight() {
        mWindowManager = (WindowManager) MyApplication.Instance.getSystemService(Context.WINDOW_SERVICE);
        Display My_Display = mWindowManager.getDefaultDisplay();
        screenWidth = My_Display.getWidth();
        screenHeight = My_Display.getHeight();
    }
    
    /**
     * Also drops the shared instance and stops listening to cart changes. This object cannot be
     * used afterward, since mWindowManager is cleared.
     */
    public void removeView(){
    	// The layout is removed through the manager before the field is cleared, and the observer
    	// is dropped so cart changes stop reaching this object.
    	mWindowManager.removeView(floatCartLayout);
    	NotificationCenter.defaultCenter().removeObserver(this);
    	if(floatCart != null)
    		floatCart = null;
    	if(mWindowManager != null)
    		mWindowManager = null;
    }
    
    public void setViewVisibility(int visibility){
    	floatCartLayout.setVisibility(visibility);
    	// Hiding the whole window also hides the go-to-top button, so showing the window again
    	// leaves that button hidden until setGoToTopButtonVisibility is called.
    	if(visibility == View.GONE){
    		go_top.setVisibility(View.GONE);
    	}
    }
    
    private void listenToBuyCartChanged(){
    	NotificationCenter.defaultCenter().addObserver(this, "buyCartChangedNotification", new NotificationCenter.NotificationListener() {
			@Override
			public void onReceiveNotification(Object data) {
				// Refreshes the badge from the shared cart on every change notification.
				mCartNum.setText(getCartNum());
			}
		});
    }
    
    private boolean detectIsRoot(){
    	ActivityManager am = (ActivityManager) MyApplication.Instance.getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.RunningTaskInfo cinfo = am.getRunningTasks(1).get(0);
    	return cinfo.topActivity.getClassName().equals("com.lanletia.activity.Main");
    }

	public void addOnGoToTopListener(View.OnClickListener mListener) {
		// A null listener is ignored and any earlier listener stays.
		if(mListener != null)
			go_top.setOnClickListener(mListener);
	}

	public void setGoToTopButtonVisibility(int visibility) {
		go_top.setVisibility(visibility);
	}
	
	private void goToCart(){
		Intent intent = new Intent(MyApplication.Instance, Main.class);
		// The intent is started from the application context, not an activity, which Android
		// requires to carry FLAG_ACTIVITY_NEW_TASK.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		MyApplication.Instance.startActivity(intent);
		// Only when Main already exists is tab 3 selected and this window hidden.
		if(Main.instance != null){
			((Main)Main.instance).selectTab(3);
			setViewVisibility(View.GONE);
		}
	}
}

/*
 * Keeps one floating cart button in a system overlay window, shared across screens through
 * getView. Building it adds the overlay, shows the cart's item count and registers for the
 * cart-changed notification so the count stays current. Tapping the button opens Main in a new
 * task and, when Main is live, switches its tab and hides the overlay. playAnimation draws a
 * short-lived full-screen layer where an image slides down toward the button, and removeView takes
 * the overlay away and clears the shared instance so the next getView builds a new one.
 */
package com.zennomex.view;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.Context;
import android.content.Intent;
import android.graphics.PixelFormat;
import android.os.CountDownTimer;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.Main;
import com.evralin.bean.BuyCart;
import com.evralin.util.NotificationCenter;
import com.evralin.util.NotificationCenter.NotificationListener;

public class FloatCartView {
    /**
     * Created on first getView and cleared by removeView.
     */
    private static FloatCartView floatCart = null;
    private WindowManager mWindowManager;
    private int screenWidth, screenHeight;
    private LayoutParams floatCartParams;
    private LinearLayout floatCartLayout;
    private ImageView mFloatButton,go_top;
    private TextView  mCartNum;
    
    /**
     * Protected, so instances normally come from getView; building one adds the overlay to the
     * screen and subscribes to cart changes.
     */
    protected FloatCartView(){
        createView();
        listenToBuyCartChanged();
    }
    
    protected void createView(){
        // Must run first: it sets mWindowManager and the screen size that initParams and addView
        // use.
        getScreenWidthAndHeight();
        
        initParams();
        floatCartLayout=(LinearLayout)LayoutInflater.from(MyApplication.Instance).inflate(R.layout.float_cart_layout, null);
        mWindowManager.addView(floatCartLayout, floatCartParams);
        floatCartLayout.setPadding(0, 0, 30, 30);
        // Measures the layout at its natural size, with no limit from a parent.
        floatCartLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));  
        
        initComponent();
    }
    
    /**
     * Returns the existing overlay, or builds and shows a new one, so the first call also adds it
     * to the screen.
     */
    public static FloatCartView getView(){
        if(floatCart==null){
            floatCart=new FloatCartView();
        }
        return floatCart;
    }
    
    private void initParams(){
        floatCartParams=new LayoutParams();
        // TYPE_PHONE draws above application windows and needs the system-alert-window permission;
        // FLAG_NOT_FOCUSABLE leaves key input to the activity below.
        floatCartParams.type=LayoutParams.TYPE_PHONE;
        floatCartParams.format=PixelFormat.RGBA_8888;
        floatCartParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE;
        floatCartParams.gravity=Gravity.LEFT|Gravity.TOP;
        // With LEFT|TOP gravity these are offsets from the top-left corner, set to the full screen
        // width and height.
        floatCartParams.x=screenWidth;
        floatCartParams.y=screenHeight;
        floatCartParams.width=LayoutParams.WRAP_CONTENT;
        floatCartParams.height=LayoutParams.WRAP_CONTENT;
    }
    
    /**
     * Adds a full-screen layer, slides an image from the given point toward the button for 500 ms,
     * then removes the layer.
     */
    public void playAnimation(int startX,int startY){
        RelativeLayout animationImageLayout=(RelativeLayout)LayoutInflater.from(MyApplication.Instance).inflate(R.layout.float_cart_animation_imageview, null);
        LayoutParams animationImageParams=new LayoutParams();  
        animationImageParams.type=LayoutParams.TYPE_PHONE;  
        animationImageParams.format=PixelFormat.RGBA_8888;  
        // NOT_TOUCHABLE lets touches pass through to the screen below while the animation plays.
        animationImageParams.flags=LayoutParams.FLAG_NOT_FOCUSABLE|LayoutParams.FLAG_NOT_TOUCHABLE|LayoutParams.FLAG_NOT_TOUCH_MODAL;  
        animationImageParams.width=LayoutParams.MATCH_PARENT;  
        animationImageParams.height=LayoutParams.MATCH_PARENT; 
        mWindowManager.addView(animationImageLayout, animationImageParams);
        animationImageLayout.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED), View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
        
        final int TOTAL_ANIMATION_TIME=500;
        ImageView animationView=(ImageView) animationImageLayout.findViewById(R.id.animationImageView);
        
        //添加线性运动动画
        playLinearAnimation(startX,startY,TOTAL_ANIMATION_TIME,animationView);
       
        removeAnimationImageView(TOTAL_ANIMATION_TIME,animationImageLayout);
        
    }
    
    private void removeAnimationImageView(int TOTAL_ANIMATION_TIME,final RelativeLayout animationImageLayout){
        // Used only as a delay. The 1000 ms interval is longer than the total time, so only
        // onFinish matters. removeView may clear mWindowManager meanwhile, so the layer keeps the
        // manager it was added to.
        final WindowManager windowManager=mWindowManager;
        new CountDownTimer(TOTAL_ANIMATION_TIME,1000){

            @Override
            public void onTick(long millisUntilFinished) {
            }

            @Override
            public void onFinish() {
                windowManager.removeView(animationImageLayout);
            }
            
        }.start();
        
    }
    
    private void playLinearAnimation(int startX,int startY,int TOTAL_ANIMATION_TIME,ImageView animationView){
        // Both X values are startX, so the image moves only vertically, from 40 above startY to 10
        // above the button's y. Example: startY 300 on a 1920-high screen moves from 260 to 1910.
        TranslateAnimation linearAnimation=new TranslateAnimation(startX, startX, startY-40, floatCartParams.y-10);
        linearAnimation.setDuration(TOTAL_ANIMATION_TIME);
        animationView.startAnimation(linearAnimation);
    }
    
    private void initComponent(){
        mFloatButton=(ImageView)floatCartLayout.findViewById(R.id.float_cart);
        mCartNum=(TextView) floatCartLayout.findViewById(R.id.item_num);
        mCartNum.setText(getCartNum());
        go_top=(ImageView) floatCartLayout.findViewById(R.id.iv_go_top);
        mFloatButton.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                goToCart();
            }
        });
    }
    
    private String getCartNum(){
        Integer count=BuyCart.shareCart().getCartItemCount();
        String text=count.toString();
        return text;
    }
    
    @SuppressWarnings("deprecation")
    private void getScreenWidthAndHeight(){
        mWindowManager=(WindowManager)MyApplication.Instance.getSystemService(Context.WINDOW_SERVICE);
        Display My_Display = mWindowManager.getDefaultDisplay(); 
        screenWidth=My_Display.getWidth();
        screenHeight=My_Display.getHeight();
    }
    
    /**
     * Takes the overlay off the window, stops listening to cart changes and clears the singleton
     * and the window manager reference.
     */
    public void removeView(){
            mWindowManager.removeView(floatCartLayout);
            // The observer is removed with the same key, this instance, that
            // listenToBuyCartChanged used to add it.
            NotificationCenter.defaultCenter().removeObserver(this);
            // Once the field is cleared, the next getView builds and adds a fresh overlay.
            if(floatCart!=null){
                floatCart=null;
            }
            if(mWindowManager!=null){
                mWindowManager=null;
            }
    }
    
    /**
     * Hiding the overlay also hides the go-top button, but showing it again leaves go_top as it
     * was; setGoToTopButtonVisibility controls that.
     */
    public void setViewVisibility(int state){
        floatCartLayout.setVisibility(state);
        if(state==View.GONE)
            go_top.setVisibility(View.GONE);
    }
    
    private void listenToBuyCartChanged(){
        // Keyed by this instance for removeView; the count is reread from the shared cart instead
        // of taken from the notification data.
        NotificationCenter.defaultCenter().addObserver(this, "buyCartChangedNotification", new NotificationListener() {
            
            @Override
            public void onReceiveNotification(Object data) {
                mCartNum.setText(getCartNum());
            }
        });
    }
    
    /**
     * True when the top activity of the most recent task is Main, compared by class-name string.
     */
    private boolean detectIsRoot(){
        ActivityManager am=(ActivityManager) MyApplication.Instance.getSystemService(Context.ACTIVITY_SERVICE);
        RunningTaskInfo info = am.getRunningTasks(1).get(0);
        return info.topActivity.getClassName().equals("com.zennomex.activity.Main");
    }
    
    public void addOnGoToTopListener(OnClickListener mListener){
        // A null listener is ignored, so any earlier listener stays in place.
        if(mListener!=null){
            go_top.setOnClickListener(mListener);
        }
    }
    
   public void setGoToTopButtonVisibility(int visibility){
       go_top.setVisibility(visibility);
   }
    
   private void goToCart() {
       Intent cartIntent = new Intent(MyApplication.Instance, Main.class);
       // NEW_TASK is required because the activity is started from the application context rather
       // than from an activity.
       cartIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
       MyApplication.Instance.startActivity(cartIntent);
       // Only when a Main instance exists is its tab set to index 3 and the overlay hidden.
       if(Main.instance!=null) {
           ((Main)Main.instance).selectTab(3);
           setViewVisibility(View.GONE);
       }
   }
    
}

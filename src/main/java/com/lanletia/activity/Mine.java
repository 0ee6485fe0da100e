/*
 * Builds the account page: a header with the user's nickname and score, entry rows for contacts,
 * favorites, order history, settings and sharing, and a header image the user can stretch by
 * dragging. Actions that need an account check AccountManager.isLogin() first and open SignIn when
 * logged out. Touch events feed a GestureDetector whose onScroll grows or shrinks the image in 7px
 * steps. On ACTION_UP a chain of Handler messages shrinks it back to its starting height. Sign-in
 * and sign-up results come in through onTabActivityResult and update the header labels.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletia.R;
import com.lanletia.activity.contacts.MyContactsActivity;
import com.lanletia.global.AppCommonInfos.IntentRequestCode;
import com.lanletia.listener.OnTabActivityResultListener;
import com.lanletia.util.UmengUtils;
import com.umeng.analytics.MobclickAgent;
import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;

public class Mine extends Activity implements View.OnClickListener, OnTabActivityResultListener {

    private TextView tvLoginUser;
    private TextView tvScore;
    private TextView tvMyContacts;
    private TextView tvMyFavorites;
    private TextView tvShare;
    private TextView tvCreditsExchange;
    private ImageView mineSetting;
    private LinearLayout mineLogin;
    private Intent intent;
    /**
     * Becomes true on the first ACTION_DOWN, so the weighted layouts are turned into fixed pixel
     * sizes only once.
     */
    private boolean isParamsSet = false;
    /**
     * Taken from the ManagerCenter singleton when the activity is constructed, and read for login
     * state, nickname, username and score.
     */
    private AccountManager manager = ManagerCenter.getManagerCenter().getAccountManager();
    /**
     * Rewrites the score label whenever a broadcast reaches it; onDestroy unregisters it from
     * LocalBroadcastManager.
     */
    private BroadcastReceiver mReceiver = new JiFenChangeListener();
    private ImageView imagePart;
    private LinearLayout upper;
    private LinearLayout lower;
    /**
     * Intrinsic height of the header drawable and the upper limit for stretching; it stays 0 if
     * the image has no drawable.
     */
    private int height;
    /**
     * Layout-params height of the header image read at creation, used as the lower stretch limit
     * and as the height the spring-back returns to.
     */
    private int originHeight;
    private GestureDetector gestureDetector;
    private LinearLayout.LayoutParams upperLayoutParams;
    private LinearLayout.LayoutParams lowerlayoutParams;
    /**
     * Created once in initHandler and driven by onTouchEvent on ACTION_UP.
     */
    private Handler handler;

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("personal page");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_mine);
        initComponents();
        initHandler();
    }

    @Override
    protected void onResume() {
        MobclickAgent.onPageStart("personal page");
        MobclickAgent.onResume(this);
        // Runs on every resume, so a login finished in SignIn shows up when the user returns here.
        if (manager.isLogin()) {
            tvLoginUser.setText(manager.getNickname());
            setPoints();
            tvScore.setTextSize(15);
        } else {
            tvLoginUser.setText(R.string.home_title_name);
            tvScore.setText(R.string.welcome_2);
            tvScore.setTextSize(20);
        }
        super.onResume();
    }

    private void setPoints() {
        // Dereferences getAccount(), so it is only reached when logged in or when the score-change
        // receiver fires.
        tvScore.setText("积分:"+manager.getAccount().getScore());
    }
    
    private void initComponents() {
        tvLoginUser = (TextView) findViewById(R.id.nick_name);
        tvScore = (TextView) findViewById(R.id.accumulated_point);
        tvMyContacts = (TextView) findViewById(R.id.address);
        tvMyFavorites = (TextView) findViewById(R.id.my_favorite);
        tvShare = (TextView) findViewById(R.id.mine_share);
        tvCreditsExchange = (TextView) findViewById(R.id.credits_exchange);
        mineSetting = (ImageView) findViewById(R.id.mine_setting);
        mineLogin = (LinearLayout) findViewById(R.id.mine_login);
        imagePart = (ImageView) findViewById(R.id.background_image);
        upper = (LinearLayout) findViewById(R.id.upper_part);
        lower = (LinearLayout) findViewById(R.id.lower_part);
        gestureDetector = new GestureDetector(this, new GestureHandler());
        tvMyContacts.setOnClickListener(this);
        tvMyFavorites.setOnClickListener(this);
        tvShare.setOnClickListener(this);
        tvCreditsExchange.setOnClickListener(this);
        mineSetting.setOnClickListener(this);
        mineLogin.setOnClickListener(this);
        // Must run after the findViewById calls above, because it reads imagePart's drawable and
        // layout params.
        getScale();

    }

    private void login() {
        intent = new Intent(this, SignIn.class);
        startActivity(intent);
    }

    /**
     * Sets the two stretch bounds. If the drawable is null, height stays 0, so no newHeight in
     * onScroll can satisfy newHeight <= height while originHeight is positive, and dragging does
     * nothing.
     */
    private void getScale() {
        if(imagePart != null) {
            Drawable drawable = imagePart.getDrawable();
            if (drawable != null) {
                height = drawable.getIntrinsicHeight();
            }
            ViewGroup.LayoutParams layout = imagePart.getLayoutParams();
            originHeight = layout.height;
        }
    }


    class JiFenChangeListener extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            setPoints();
        }
    }

    @Override
    public void onClick(View v) {
        // The contacts and favorites rows show a "please log in" toast before opening SignIn when
        // logged out. Credits exchange opens SignIn without a toast, or MyOrders when logged in.
        // The login row does nothing once logged in.
        switch (v.getId()) {
            case R.id.mine_login:
                if(!manager.isLogin()) {
                    login();
                }
                break;
            case R.id.mine_setting:
                intent = new Intent(this, Setting.class);
                startActivity(intent);
                break;
            case R.id.address:
                if(!manager.isLogin()) {
                    Toast.makeText(this, R.string.please_login_first, Toast.LENGTH_SHORT).show();
                    login();
                } else {
                    intent = new Intent(this, MyContactsActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.my_favorite:
                if(!manager.isLogin()) {
                    Toast.makeText(this, R.string.please_login_first, Toast.LENGTH_SHORT).show();
                    login();
                } else {
                    intent = new Intent(this, MyFavorites.class);
                    startActivity(intent);
                }
                break;
            case R.id.credits_exchange:
                if(!manager.isLogin()) {
                    login();
                } else {
                    startActivity(new Intent(this, MyOrders.class));
                }
                break;
            case R.id.mine_share:
                UmengUtils.openUmengShare(this);
                break;
        }
    }

    @Override
    public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case IntentRequestCode.REQ_MINE_SIGNIN:
                switch (resultCode) {
                    case RESULT_OK:
                        tvLoginUser.setText(manager.getAccount().getUsername());
                        tvScore.setText(manager.getAccount().getScore().toString());
                        break;
                    case IntentRequestCode.RES_GO_SIGNUP:
                        Intent intent = new Intent(this, SignUp.class);
                        // Launched from the parent, so the result goes to the parent activity
                        // rather than straight to this one.
                        getParent().startActivityForResult(intent, IntentRequestCode.REQ_MINE_SIGNUP);
                    // RES_GO_SIGNUP falls through into default, which only breaks.
                    default:
                        break;
                }
                break;
            case IntentRequestCode.REQ_MINE_SIGNUP:
                switch (resultCode) {
                    case RESULT_OK:
                        tvLoginUser.setText(manager.getAccount().getUsername());
                        tvScore.setText(manager.getAccount().getScore().toString());
                        break;
                    case IntentRequestCode.RES_GO_SIGNIN:
                        Intent intent = new Intent(this, SignIn.class);
                        getParent().startActivityForResult(intent, IntentRequestCode.REQ_MINE_SIGNIN);
                        break;
                    default:
                        break;
                }
                break;

            default:
                break;

        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Finger lifted: posts the image's current height so the handler can shrink it back step
        // by step.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Message msg = handler.obtainMessage();
            msg.arg1 = imagePart.getHeight();
            handler.sendMessage(msg);
        } else if(event.getAction() == MotionEvent.ACTION_DOWN && !isParamsSet) {
           upperLayoutParams = (LinearLayout.LayoutParams) upper.getLayoutParams();
            upperLayoutParams.height = upper.getHeight();
            upperLayoutParams.width = upper.getWidth();
            upperLayoutParams.weight = 0;
            upper.setLayoutParams(upperLayoutParams);
            lowerlayoutParams = (LinearLayout.LayoutParams) lower.getLayoutParams();
            lowerlayoutParams.weight = 0;
            lowerlayoutParams.height = lower.getHeight();
            lowerlayoutParams.width = lower.getWidth();
            lower.setLayoutParams(lowerlayoutParams);
            isParamsSet = true;
        }
        // Every event, including UP and DOWN, goes to the detector. Returning true keeps the rest
        // of the gesture coming to this activity.
        gestureDetector.onTouchEvent(event);
        return true;
    }


    class GestureHandler extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            int rate = 7;
            int iv_height = imagePart.getHeight();
            int newHeight;
            if (distanceY < 0){
               newHeight = iv_height + rate;
            } else {
                newHeight = iv_height - rate;
            }
            if(newHeight <= height && newHeight >= originHeight) {
                setImagePartHeight(newHeight);
            }
            return false;
        }
    }

    /**
     * Each message with arg1 above originHeight sets the image to arg1 - 30 and posts that value
     * again with no delay. With origin 300 and a release at 380, the image goes to 350, 320, 290,
     * then snaps to 300 once arg1 <= originHeight.
     */
    private void initHandler() {
        if (handler == null) {
            handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.arg1 <= originHeight) {
                        setImagePartHeight(originHeight);
                    } else {
                        Message message = obtainMessage();
                        message.arg1 = msg.arg1 - 30;
                        setImagePartHeight(message.arg1);
                        handler.sendMessage(message);
                    }
                }
            };
        }
    }

    /**
     * Reassigns the layout params so the new height takes effect on the next layout pass.
     */
    private void setImagePartHeight(int h) {
        ViewGroup.LayoutParams layout = imagePart.getLayoutParams();
        layout.height = h;
        imagePart.setLayoutParams(layout);
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mReceiver != null) {
            LocalBroadcastManager.getInstance(this).unregisterReceiver(mReceiver);

        }
    }

}

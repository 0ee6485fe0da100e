/*
 * Personal page: it shows the nickname and points when logged in, otherwise a welcome text, and
 * routes its entries (contacts, favorites, orders, share, settings, login). Contacts, favorites
 * and orders lead to sign-in for logged-out users. The header image stretches with touch: the
 * first touch-down fixes the upper and lower parts to pixel sizes, scrolling grows or shrinks the
 * image 7 px at a time within bounds, and release starts a handler loop that shrinks it back 30 px
 * per message. Sign-in and sign-up results arrive through onTabActivityResult, and SSO results
 * from sharing are passed on to the share handler.
 */
package com.zennomex.activity;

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

import com.zennomex.R;
import com.zennomex.activity.contacts.MyContactsActivity;
import com.zennomex.global.AppCommonInfos.IntentRequestCode;
import com.zennomex.listener.OnTabActivityResultListener;
import com.zennomex.util.ToastUtils;
import com.zennomex.util.UmengUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.sso.UMSsoHandler;
import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;

public class Mine extends Activity implements View.OnClickListener,
		OnTabActivityResultListener {

	private TextView tvMyContacts;
	private TextView tvMyFavorites;
	private TextView tvLoginUser;
	private TextView tvCreditsExchange;
	private TextView tvShare;
	private ImageView mineSetting;
	private LinearLayout mineLogin;

	/**
	 * Holds the intent most recently built by login or onClick.
	 */
	private Intent intent;

	private AccountManager manager;

	private boolean isShare = false;

	private ImageView imagePart;

	/**
	 * Intrinsic height of the header drawable, the upper limit when stretching; it stays 0 if
	 * there is no drawable.
	 */
	private int height;

	/**
	 * Layout height of the header image at start, used as the lower limit and as the height to
	 * spring back to.
	 */
	private int originHeight;

	private LinearLayout upper;

	private LinearLayout lower;

	private LinearLayout.LayoutParams upperLayoutParams;

	/**
	 * Ensures the weights are swapped for fixed sizes only on the first touch-down.
	 */
	private boolean isParamsSet = false;

	private LinearLayout.LayoutParams lowerlayoutParams;

	private GestureDetector gestureDetector;

	private TextView tvScore;

	/**
	 * Unregistered from LocalBroadcastManager in onDestroy.
	 */
	private BroadcastReceiver mReceiver;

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
		mReceiver = new JiFenChangeListener();
		manager = ManagerCenter.getManagerCenter().getAccountManager();
		initComponents();
		initHandler();
	}

	@Override
	protected void onResume() {
		// Refreshed on every resume, so a login completed elsewhere shows up on return; a
		// logged-in user gets a smaller font for the points line.
		MobclickAgent.onPageStart("personal page");
		MobclickAgent.onResume(this);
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
		// Prefixes the account's score with a fixed label.
		tvScore.setText("积分:" + manager.getAccount().getScore());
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
		getScale();
	}

	private void login() {
		intent = new Intent(this, SignIn.class);
		startActivity(intent);
	}

	/**
	 * Reads both limits for the header stretch; with originHeight 300 and an intrinsic height 500,
	 * scrolling keeps the image between 300 and 500 px.
	 */
	private void getScale() {
		if (imagePart != null) {
			Drawable drawable = imagePart.getDrawable();
			if (drawable != null)
				height = drawable.getIntrinsicHeight();
			ViewGroup.LayoutParams layout = imagePart.getLayoutParams();
			originHeight = layout.height;

		}
	}

	@Override
	public void onClick(View v) {

		// The login tile acts only when logged out. Contacts and favorites show a toast before
		// sign-in, while orders goes straight to sign-in.
		switch (v.getId()) {
		case R.id.mine_login:
			if (!manager.isLogin()) {
				login();
			}
			break;
		case R.id.mine_setting:
			intent = new Intent(this, Setting.class);
			startActivity(intent);
			break;
		case R.id.address:
			if (manager.isLogin()) {
				intent = new Intent(this, MyContactsActivity.class);
				startActivity(intent);
			} else {
				ToastUtils.toastShow("亲，请先登录", false);
				login();
			}
			break;
		case R.id.my_favorite:
			if (manager.isLogin()) {
				intent = new Intent(this, MyFavorites.class);
				startActivity(intent);
			} else {
				ToastUtils.toastShow("亲，请先登录", false);
				login();
			}
			break;
		case R.id.credits_exchange:
			if (manager.isLogin()) {
				startActivity(new Intent(this, MyOrders.class));
			} else {
				login();
			}
			break;
		case R.id.mine_share:
			UmengUtils.openUmengShare(this);
			isShare = !isShare;
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Looks up the share controller's SSO handler for this request code and passes the result
		// on, so a social login started by sharing can finish.
		UMSsoHandler ssoHandler = UmengUtils.controller.getConfig()
				.getSsoHandler(requestCode);
		if (null != ssoHandler) {
			ssoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
	}

	@Override
	public void onTabActivityResult(int requestCode, int resultCode, Intent data) {
		// Sign-up and sign-in screens are started through getParent(), so their results reach the
		// tab host and come back through this callback. A success shows the username and raw
		// score, unlike onResume, which shows the nickname and labelled points; the RES_GO_* codes
		// switch between the two screens.
		switch (requestCode) {
		case IntentRequestCode.REQ_MINE_SIGNIN:

			switch (resultCode) {
			case Activity.RESULT_OK:
				tvLoginUser.setText(manager.getAccount().getUsername());
				tvScore.setText(manager.getAccount().getScore().toString());
				break;
			case IntentRequestCode.RES_GO_SIGNUP: {
				Intent intent = new Intent(this, SignUp.class);
				getParent().startActivityForResult(intent, IntentRequestCode.REQ_MINE_SIGNUP);
				break;
			}
			default:
				break;
			}
			break;
		case IntentRequestCode.REQ_MINE_SIGNUP:
			switch (resultCode) {
			case IntentRequestCode.RES_GO_SIGNIN: {
				Intent intent = new Intent(this, SignIn.class);
				getParent().startActivityForResult(intent, IntentRequestCode.REQ_MINE_SIGNIN);
				break;
			}
			case Activity.RESULT_OK:
				tvLoginUser.setText(manager.getAccount().getUsername());
				tvScore.setText(manager.getAccount().getScore().toString());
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

		// Release posts the current image height to start the spring-back loop. On the first
		// touch-down, both parts get their measured sizes as fixed params with weight 0, so later
		// height changes of the image don't shift space between them through weights. Returning
		// true keeps the whole gesture coming here.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			Message msg = handler.obtainMessage();
			msg.arg1 = imagePart.getHeight();
			handler.sendMessage(msg);
		} else if (event.getAction() == MotionEvent.ACTION_DOWN) {
			if (!isParamsSet) {
				upperLayoutParams = (LinearLayout.LayoutParams) upper.getLayoutParams();
				upperLayoutParams.height = upper.getHeight();
				upperLayoutParams.width = upper.getWidth();
				upperLayoutParams.weight = 0.0f;
				upper.setLayoutParams(upperLayoutParams);

				lowerlayoutParams = (LinearLayout.LayoutParams) lower.getLayoutParams();
				lowerlayoutParams.weight = 0.0f;
				lowerlayoutParams.height = lower.getHeight();
				lowerlayoutParams.width = lower.getWidth();
				lower.setLayoutParams(lowerlayoutParams);
				isParamsSet = true;
			}
		}
		gestureDetector.onTouchEvent(event);
		return true;
	}

	private void initHandler() {
		if (handler == null) {
			// Each message checks its height: above originHeight it sets 30 px less and posts
			// again, otherwise it snaps to originHeight and stops. Example with originHeight 300
			// and a release at 380: 350, 320, 290, then 290 ≤ 300 sets 300.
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

	private void setImagePartHeight(int h) {
		ViewGroup.LayoutParams layout = imagePart.getLayoutParams();
		layout.height = h;
		imagePart.setLayoutParams(layout);
	}

	/**
	 * Any broadcast it receives re-reads the score from the account.
	 */
	class JiFenChangeListener extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			setPoints();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			LocalBroadcastManager.getInstance(this).unregisterReceiver(
					mReceiver);
	}

	class GestureHandler extends GestureDetector.SimpleOnGestureListener {

		@Override
		public boolean onScroll(MotionEvent e1, MotionEvent e2,
				float distanceX, float distanceY) {
			// A negative distanceY means the finger moved down, which grows the image by 7 px;
			// otherwise it shrinks by 7. A step that would leave the range from originHeight to
			// height is dropped entirely, not clamped.
			int rate = 7;
			int newHeight;
			int iv_height = imagePart.getHeight();

			if (distanceY < 0) {
				newHeight = iv_height + rate;
			} else {
				newHeight = iv_height - rate;
			}
			if (newHeight <= height && newHeight >= originHeight) {
				setImagePartHeight(newHeight);
			}
			return false;
		}
	}

}

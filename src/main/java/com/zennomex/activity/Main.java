/*
 * Hosts the app's five bottom tabs (home, search, market, cart, mine), each backed by its own
 * activity, and moves the tab bar below the content. The cart tab uses a BadgeView instead of the
 * default indicator, and its count is kept in sync through the "buyCartChangedNotification"
 * observer. Every tab change goes through btnChange, which recolours all five indicators. Back
 * presses are handled here rather than in the tab activities: non-home tabs return to home, and on
 * home a double press exits, after a prompt if the cart still holds items. When launched with a
 * "targetName" extra, it forwards once to that screen, provided the name is allowed.
 */
package com.zennomex.activity;

import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TabWidget;
import android.widget.TextView;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Utils;
import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.activity.search.NewSearch;
import com.zennomex.util.ToastUtils;
import com.zennomex.util.UmengUtils;
import com.umeng.fb.FeedbackAgent;
import com.umeng.update.UmengUpdateAgent;
import com.evralin.bean.AboutUrls;
import com.evralin.bean.BuyCart;
import com.evralin.util.NotificationCenter;
import com.evralin.view.BadgeView;

import java.util.Arrays;
import java.util.List;

public class Main extends TabActivity {
	
	/**
	 * Time in milliseconds of the last single back press on the home tab; a second press less than
	 * 800 ms later exits.
	 */
	private long currTime = 0;
	private TabHost tabHost;
	private TabWidget tabWidget;
	/**
	 * Set on the first forward, so later onResume calls on returning to this screen don't reopen
	 * the push target.
	 */
	private boolean isOpen = false;

	/**
	 * Public static reference to this activity, assigned in onCreate.
	 */
	public static Context instance;
	/**
	 * Indicator of the cart tab (index 3); btnChange and the cart observer update it through its
	 * own setters.
	 */
	private BadgeView badgeView;

	/**
	 * Used by getTopActivity to find out whether this activity is in front when back is pressed.
	 */
	private ActivityManager am;
	
	
	// 选中的图标
	private int[] icon_highlight = new int[] { R.drawable.ic_home_highlight,
			R.drawable.ic_search_highlight, R.drawable.ic_market_highlight,
			R.drawable.ic_cart_highlight, R.drawable.ic_mine_highlight};

	// 正常的图标
	private int[] icon = new int[] { R.drawable.ic_home,
			R.drawable.ic_search, R.drawable.ic_market,
			R.drawable.ic_cart, R.drawable.ic_mine };

	/**
	 * The only screens Splash may hand on in "targetName": those PushMessageReceiver names.
	 */
	private static final List<String> PUSH_TARGETS = Arrays.asList("com.zennomex.activity.Mine",
			"com.zennomex.activity.ProductDetails", "com.zennomex.activity.productlist.ProductListActivity");

	/**
	 * Runs on every resume, but isOpen limits the push forward to once per instance.
	 */
	@Override
	public void onResume() {
		super.onResume();
		if(isFromPush() && !isOpen) {
			isOpen = true;
			goToTargetActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		FeedbackAgent agent = new FeedbackAgent(this);
        agent.sync();
        UmengUpdateAgent.update(this);
		instance = this;
		am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
		
		// Must run before buildButtomTab, because addTag installs badgeView as the cart indicator
		// and btnChange recolours it.
		initBadgeView();
		buildButtomTab(); // 创建底部的TAB导航
		selectTab(0);
		startBaiduPush(); //开启百度推送
		updateStuff();

	}
	
	/**
	 * Checks only that the key is present; a null or unknown value is filtered out later in
	 * goToTargetActivity.
	 */
	private boolean isFromPush() {
		return getIntent().hasExtra("targetName");
	}
	
	/**
	 * Reuses the launching intent with all its extras and only swaps the target class, so the
	 * opened screen receives whatever the push put in it. Names outside PUSH_TARGETS are ignored,
	 * and a missing class is only printed.
	 */
	private void goToTargetActivity() {
		Intent intent = getIntent();
		String className = intent.getStringExtra("targetName");
		if(className != null && PUSH_TARGETS.contains(className)) {
			try {
				Class cls = Class.forName(className);
				intent.setClass(this, cls);
				startActivity(intent);
			} catch(ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 检查是否有更新
	 */
	private void updateStuff() {
		UmengUpdateAgent.update(this);
	}

	/**
	 * 开启百度推送
	 */
	private void startBaiduPush() {
		// Starts the push service only when Utils.hasBind reports no existing binding, using the
		// "api_key" value read by Utils.getMetaValue.
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,
					Utils.getMetaValue(this, "api_key"));
		}
	}

	/**
	 * Paints the tab at index red with its highlight icon and every other tab gray with its normal
	 * icon. Default indicators are cast to a RelativeLayout whose child 0 is the icon and child 1
	 * the label; tab 3 is the BadgeView. Example: index 2 makes market red, home, search and mine
	 * gray, and sets the badge gray with ic_cart.
	 */
	private void btnChange(int index) {
		for (int i = 0; i < 5; i++) {
			if (index == i) {
				if (i != 3) {
					((TextView) ((RelativeLayout) tabWidget
							.getChildTabViewAt(index)).getChildAt(1))
							.setTextColor(getResources().getColor(
									R.color.main_red));
					((ImageView) ((RelativeLayout) tabWidget
							.getChildTabViewAt(index)).getChildAt(0))
							.setImageResource(icon_highlight[index]);
				} else {
					badgeView.setTitleColor(getResources().getColor(
							R.color.main_red));
					badgeView.setImgResource(icon_highlight[3]);
				}
			} else {
				if (i != 3) {
					((TextView) ((RelativeLayout) tabWidget.getChildTabViewAt(i))
							.getChildAt(1)).setTextColor(Color.GRAY);
					((ImageView) ((RelativeLayout) tabWidget.getChildTabViewAt(i))
							.getChildAt(0)).setImageResource(icon[i]);
				} else {
					badgeView.setTitleColor(Color.GRAY);
					badgeView.setImgResource(icon[3]);

				}

			}
		}
	}

	/**
	 * Order matters: the tab widget is moved first, tabs are added next, and only then can
	 * changeTabBackground walk the indicators it finds.
	 */
	private void buildButtomTab() {
		// This local shadows the field, but initButtonTab stores and returns the same TabWidget.
		TabWidget tabWidget = initButtonTab(); //初始化TAB
		addTag();
		changeTabBackground(tabWidget);
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				btnChange(tabHost.getCurrentTab());
			}
		});
		// The observer is registered under this activity, and it updates the badge count on every
		// cart change.
		NotificationCenter.defaultCenter().addObserver(this, "buyCartChangedNotification",
				new NotificationCenter.NotificationListener() {
					@Override
					public void onReceiveNotification(Object obj) {
						badgeView.setCountHint(BuyCart.shareCart().getCartItemCount());
					}
				});

		// Sets the count now so the badge is right before the first notification arrives.
		badgeView.setCountHint(BuyCart.shareCart().getCartItemCount());

		// Paints the initial state explicitly, because the change listener is attached only after
		// the tabs exist.
		btnChange(0);
	}

	/**
	 * Takes the TabHost's first child LinearLayout, removes its view at index 0 and appends the
	 * TabWidget again, so the tab bar ends up after the content. The layout is assumed to hold the
	 * widget first.
	 */
	private TabWidget initButtonTab() {

		tabHost = getTabHost();
		LinearLayout layout = (LinearLayout) tabHost.getChildAt(0);
		layout.removeViewAt(0);
		tabWidget = tabHost.getTabWidget();
		tabWidget.setStripEnabled(false);
		layout.addView(tabWidget);

		return tabWidget;
	}

	/**
	 * 为所有的activity添加到TAB上， 这样就可以实现TAB功能，TAB跳转
	 */
	private void addTag() {

		// The order of these calls gives the tab indices 0 to 4 that selectTab, btnChange and both
		// icon arrays rely on; cart must stay at index 3.
		tabHost.addTab(getTabSpec("home", R.string.main_tabbar_home,
				R.drawable.ic_home, new Intent(this, NewHome.class)));

		tabHost.addTab(getTabSpec("search",
				R.string.main_tabbar_search, R.drawable.ic_search, new Intent(this,
						NewSearch.class)));

		tabHost.addTab(getTabSpec("market",
				R.string.main_tabbar_market, R.drawable.ic_market, new Intent(this, Market.class)));

		// 以购物车Tab项目将自定义视图设置为该Tab的指示器
		tabHost.addTab(tabHost
				.newTabSpec("cart")
				.setIndicator(badgeView)
				.setContent(new Intent(this,
						NewCart.class)));



		tabHost.addTab(getTabSpec("mine",
				R.string.main_tabbar_mine, R.drawable.ic_mine, new Intent(this, Mine.class)));

	}

	private void initBadgeView() {
		badgeView = new BadgeView(this);
		badgeView.setImgResource(icon[3]);
		badgeView.setTitle(getString(R.string.tab_cart));
	}

	/**
	 * Makes the bar white and every indicator transparent except index 3, which keeps the
	 * BadgeView's own background.
	 */
	private void changeTabBackground(TabWidget tabWidget) {
		tabWidget.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			if (i != 3) {
				tabWidget.getChildAt(i).setBackgroundColor(
						Color.TRANSPARENT);
			}
		}
	}

	/**
	 * The tag given here is what getCurrentTabTag returns, so dispatchKeyEvent depends on "home".
	 */
	private TabHost.TabSpec getTabSpec(String tag, int strResource, int idResource,
			Intent intent) {
		return tabHost
				.newTabSpec(tag)
				.setIndicator(getResources().getText(strResource),
						getResources().getDrawable(idResource))
				.setContent(intent);
	}

	/**
	 * 创建系统Menu
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}
	
	/***
	 * setting menu click
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Every item is reported as consumed, including ids the switch does not handle.
		respondMenuClickBy(item);
		return true;
	}

	/***
	 * 用来响应menu点击事件
	 * 
	 * @param item
	 */
	private void respondMenuClickBy(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.feedback: {
			FeedbackAgent agent = new FeedbackAgent(Main.this);
			agent.startFeedbackActivity();
			break;
		}
		case R.id.update: {
			UmengUtils.checkUpdate(this);
			break;
		}
		case R.id.share: {
			UmengUtils.openUmengShare(this);
			break;
		}
		case R.id.setting:
			startActivity(new Intent(Main.this, Setting.class));
			break;
        case R.id.help: {
            Intent intent = new Intent(Main.this, CommonWebView.class);
            // Opens CommonWebView with the guide URL taken from AboutUrls and a fixed title.
            intent.putExtra("url", AboutUrls.shareAboutUrls().getUrlBean()
                    .getGuide());
            intent.putExtra("title", getString(R.string.page_title_user_guide));
            startActivity(intent);
            break;
        }
		case R.id.exit: {
			System.exit(0);
			break;
		}
		default:
			break;
		}
	}
	
	/***
	 * 用来处理back键
	 */
	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		// Only the back key is handled here; all other keys go to super. The tab bar is shown
		// again on every back event, both down and up, and the exit and tab logic runs only on up.
		// Example: a press at t=1000 stores currTime and shows a toast; one at t=1500 is 500 ms
		// later, under 800, so handleCart runs; one at t=2000 instead would restart the window.
		int keyCode = event.getKeyCode();
		boolean ret = false;
		

		if (keyCode == KeyEvent.KEYCODE_BACK) {
			placeTab();	//再次出现tab
			switch (event.getAction()) {
			case KeyEvent.ACTION_DOWN:
				break;
			case KeyEvent.ACTION_UP:
				
				// Acts only while this activity is the task's top activity; tab content is
				// embedded in it, but a screen started on top is not.
				if( Main.class.getName().equals(getTopActivity(am).getClassName()) ){
					if (tabHost.getCurrentTabTag().equals("home")) {
						if(System.currentTimeMillis() - currTime < 800){//双击退出应用
							handleCart();
						}else{
							currTime = System.currentTimeMillis();
					        ToastUtils.toastShow("再按一次退出疯狂岭", false);
						}
				        ret = true; 
					} 
					else {
						selectTab(0);
						ret = true; 
					}
				}
			default:
				break;
			}
		}
		else {
			ret = super.dispatchKeyEvent(event);
		}
		
		return ret;
	}

	/**
	 * Reads the top activity of the first running task; this requires getRunningTasks to return at
	 * least one task.
	 */
	private ComponentName getTopActivity(ActivityManager am) {

		return am.getRunningTasks(1).get(0).topActivity;

	}

	/**
	 * A non-empty cart opens a dialog whose buy button switches to the cart tab (3) and whose exit
	 * button ends the process; an empty cart exits at once.
	 */
	private void handleCart() {
			if (!BuyCart.shareCart().isEmpty()) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.tips)
					.setMessage(R.string.dialog_cart_with_products)
					.setPositiveButton(R.string.btn_buy,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									selectTab(3);
								}
							})
					.setNegativeButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									doExit();
								}
							}).show();
			
		} else {
			doExit();
		}
	}

	private void doExit() {
		System.exit(0);
	}

	public void selectTab(int i) {
		tabHost.setCurrentTab(i);
	}
	
	/**
	 * removeTab hides the bar with GONE; placeTab, called on every back event, shows it again.
	 */
	public void removeTab() {
		tabWidget.setVisibility(View.GONE);
	}
	public void placeTab(){
		tabWidget.setVisibility(View.VISIBLE);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the flag that Market sets when the top-level catalog is empty.
		MyApplication.flag = false;
	}

}

/*
 * Hosts the app's five bottom tabs (home, search, market, cart, mine) in a TabHost whose tab strip
 * is moved below the content. The cart tab is drawn by a BadgeView showing the cart item count. On
 * create it builds the badge, the tabs and their highlight handling, selects home, starts push
 * binding and checks for updates. When launched with a "targetName" extra, the first resume
 * forwards the same intent to that screen if the name is in an allowed list. The back key is
 * intercepted: away from home it jumps to home, and on home a second press within 800 ms exits,
 * first asking whether to keep the cart if it holds products.
 */
package com.lanletia.activity;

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
import android.widget.Toast;

import com.baidu.android.pushservice.PushConstants;
import com.baidu.android.pushservice.PushManager;
import com.baidu.push.Utils;
import com.lanletia.R;
import com.lanletia.activity.search.NewSearch;
import com.lanletia.util.ConsultProductUtil;
import com.lanletia.util.UmengUtils;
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
	 * Set to the most recently created Main in onCreate.
	 */
	public static Context instance;
	/**
	 * 记录按下 Back 键的时间，如果只是按下一次的话，则提示再按一次退出程序，如果两次间隔时间小于某一个值，
	 * 则退出
	 */
	private long currTime = 0;
	/**
	 * Set in onCreate and used by dispatchKeyEvent to find the top activity.
	 */
	private ActivityManager am;
	/**
	 * Becomes true after the first push redirect, so later resumes of this instance don't start
	 * the target again.
	 */
	private boolean isOpen = false;
	private TabWidget tabWidget;
	private TabHost tabHost;
	/**
	 * Indexed by tab position in addTag order, as is icon; entry 3 goes to the cart BadgeView
	 * rather than to a tab child view.
	 */
	private int[] icon_highlight = { R.drawable.ic_home_highlight,
			R.drawable.ic_search_highlight, R.drawable.ic_market_highlight,
			R.drawable.ic_cart_highlight, R.drawable.ic_mine_highlight

	};

	private int[] icon = { R.drawable.ic_home, R.drawable.ic_search,
			R.drawable.ic_market, R.drawable.ic_cart, R.drawable.ic_mine };

	/**
	 * Indicator view of the cart tab; it must exist before addTag uses it and before btnChange
	 * styles index 3.
	 */
	private BadgeView badgeView;

	/**
	 * The only screens Splash may hand on in "targetName": those PushMessageReceiver names, which
	 * are com.zennomex's.
	 */
	private static final List<String> PUSH_TARGETS = Arrays.asList("com.zennomex.activity.Mine",
			"com.zennomex.activity.ProductDetails", "com.zennomex.activity.productlist.ProductListActivity");

	public void onResume() {
		super.onResume();
		if (isFromPush() && isOpen == false) {
			isOpen = true;
			goToTargetActivity();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		instance = this;

		am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		// The order matters: the badge is built before the tabs use it, and buildButtomTab sets
		// tabHost before selectTab(0) calls into it.
		initBadgeView();
		buildButtomTab();
		selectTab(0);
		startBaiduPush();

		updateStuff();
	}

	private boolean isFromPush() {
		return getIntent().hasExtra("targetName");
	}

	private void goToTargetActivity() {
		Intent intent = this.getIntent();
		String className = intent.getStringExtra("targetName");
		// Only names in PUSH_TARGETS are loaded by reflection; other names are ignored, and a name
		// that fails to load is only printed. The launching intent itself is re-targeted, so its
		// extras reach the new screen.
		if (className != null && PUSH_TARGETS.contains(className)) {
			try {
				Class<?> cls = Class.forName(className);
				intent.setClass(this, cls);
				this.startActivity(intent);
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

	private void updateStuff() {
		// onCreate友盟升级接口
		UmengUpdateAgent.update(this);
	}

	/**
	 * 开启百度推送
	 */
	private void startBaiduPush() {
		// Push work starts only when Utils reports no existing bind; the API key is read as
		// metadata named api_key.
		if (!Utils.hasBind(getApplicationContext())) {
			PushManager.startWork(this, PushConstants.LOGIN_TYPE_API_KEY,
					Utils.getMetaValue(this, "api_key"));
		}
	}

	/**
	 * 点击底部按钮之后，按钮的动作变化
	 * 
	 * @param currTab
	 */

	private void btnChange(int currTab) {
		// Fixed at five tabs, matching the icon arrays. Each normal indicator is cast to a
		// RelativeLayout whose child 0 is the icon and child 1 the label; index 3 goes through
		// badgeView instead. The selected tab gets main_red and its highlight icon, and the rest
		// get opaque gray 0xff888888.
		for (int i = 0; i < 5; i++) {
			if (currTab == i) {
				if (i != 3) {
					((TextView) ((RelativeLayout) tabWidget
							.getChildTabViewAt(currTab)).getChildAt(1))
							.setTextColor(getResources().getColor(
									R.color.main_red));
					((ImageView) ((RelativeLayout) tabWidget
							.getChildTabViewAt(currTab)).getChildAt(0))
							.setImageResource(icon_highlight[currTab]);
				} else {
					badgeView
							.setTitleColor(getResources().getColor(
									R.color.main_red));
					badgeView.setImgResource(icon_highlight[3]);
				}
			} else {
				if (i != 3) {
					((TextView) ((RelativeLayout) tabWidget.getChildTabViewAt(i))
							.getChildAt(1)).setTextColor(0xff888888);
					((ImageView) ((RelativeLayout) tabWidget.getChildTabViewAt(i))
							.getChildAt(0)).setImageResource(icon[i]);
				} else {
					badgeView.setTitleColor(0xff888888);
					badgeView.setImgResource(icon[3]);
				}
			}
		}
	}

	/**
	 * 主要处理tabWidget点击和改变背景
	 * */
	private void buildButtomTab() {
		// initButtonTab must run first because it sets tabHost; backgrounds change after addTag
		// because the tab child views exist only then.
		final TabWidget tabWidget = initButtonTab();
		addTag();
		changeTabBackground(tabWidget);
		// The listener fires only on changes, so the btnChange(0) call at the end styles the
		// initial tab.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				// 设置索引与按钮UI变化
				btnChange(tabHost.getCurrentTab());
			}
		});

		// Keeps the badge count in step with the cart whenever this notification is posted; the
		// line after the registration sets the starting count.
		NotificationCenter.defaultCenter().addObserver(this,
				"buyCartChangedNotification", new NotificationCenter.NotificationListener() {
					@Override
					public void onReceiveNotification(Object data) {
						badgeView.setCountHint(BuyCart.shareCart()
								.getCartItemCount());
					}
				});
		badgeView.setCountHint(BuyCart.shareCart().getCartItemCount());
		btnChange(0);
	}

	private TabWidget initButtonTab() {

		tabHost = getTabHost();
		// Removes the root LinearLayout's first child and appends the TabWidget at the end, so the
		// tab strip is laid out after the content.
		LinearLayout tabroot = (LinearLayout) tabHost.getChildAt(0);
		tabroot.removeViewAt(0);
		tabWidget = tabHost.getTabWidget();
		tabWidget.setStripEnabled(false);// 去掉分割线.
		tabroot.addView(tabWidget);
		return tabWidget;

	}

	/**
	 * Tab order fixes the indexes used elsewhere: 0 is home and 3 is cart, and the "home" tag is
	 * checked on back. The cart tab takes badgeView as a custom indicator.
	 */
	private void addTag() {
		tabHost.addTab(getTabSpec("home", R.string.main_tabbar_home,
				R.drawable.ic_home, new Intent(this, NewHome.class)));
		tabHost.addTab(getTabSpec("search", R.string.main_tabbar_search,
				R.drawable.ic_search, new Intent(this, NewSearch.class)));
		tabHost.addTab(getTabSpec("market", R.string.main_tabbar_market,
				R.drawable.ic_market, new Intent(this, Market.class)));
		tabHost.addTab(tabHost.newTabSpec("cart").setIndicator(badgeView)
				.setContent(new Intent(this, NewCart.class)));
		tabHost.addTab(getTabSpec("mine", R.string.main_tabbar_mine,
				R.drawable.ic_mine, new Intent(this, Mine.class)));

	}

	/**
	 * 
	 * 初始化badgeView
	 * 
	 * */
	private void initBadgeView() {
		badgeView = new BadgeView(this);
		badgeView.setImgResource(icon[3]);
		badgeView.setTitle(this.getString(R.string.tab_cart));

	}

	private void changeTabBackground(TabWidget tabWidget) {
		tabWidget.setBackgroundColor(Color.WHITE);
		for (int i = 0; i < tabWidget.getChildCount(); i++) {
			// Index 3, the badge indicator, keeps its own background.
			if (i != 3) {
				tabWidget.getChildAt(i).setBackgroundColor(Color.TRANSPARENT);
			}
		}

	}

	private TabHost.TabSpec getTabSpec(String tag, int title, int image, Intent content) {
		return tabHost
				.newTabSpec(tag)
				.setIndicator(getResources().getText(title),
						getResources().getDrawable(image)).setContent(content);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		respondMenuClickBy(item);
		return true;
	}

	private void respondMenuClickBy(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.update:
			UmengUtils.checkUpdate(this);
			break;
		case R.id.share:
			UmengUtils.openUmengShare(this);
			break;
		case R.id.setting:
			startActivity(new Intent(this, Setting.class));
			break;
		case R.id.help:
			Intent intent = new Intent(this, CommonWebView.class);
			intent.putExtra("url", AboutUrls.shareAboutUrls().getUrlBean()
					.getGuide());
			intent.putExtra("title", getString(R.string.page_title_user_guide));
			startActivity(intent);
			break;
		case R.id.exit:
			System.exit(0);
			break;
		default:
			break;
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {
		boolean handled = true;

		int keyCode = event.getKeyCode();
		// Any back event re-shows the tab strip first, even if removeTab hid it.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			placeTab();
			int action = event.getAction();
			// Only ACTION_UP is acted on; the down event, and back while another activity is on
			// top, return false without reaching super.
			if (action == KeyEvent.ACTION_UP) {
				if (Main.class.getName()
						.equals(getTopActivity(am).getClassName())) {
					// 若当前顶层Activity是Main，则自行处理返回按钮事件处理，否则交给父类处理。
					if (tabHost.getCurrentTabTag().equals("home")) {
						// Example: a first press at 1000 ms stores 1000 and shows the toast; a
						// press at 1500 (500 < 800) goes to handleCart, while one at 2000 toasts
						// again and stores 2000.
						if (System.currentTimeMillis() - currTime < 800) {
							handleCart();

						} else {
							currTime = System.currentTimeMillis();
							Toast.makeText(this,
									R.string.toast_tap_again_to_exit,
									Toast.LENGTH_SHORT).show();
						}
					} else {
						selectTab(0);
					}
				} else {
					handled = false;
				}
			} else {
				handled = false;
			}
		} else {
			handled = super.dispatchKeyEvent(event);
		}
		return handled;
	}

	/**
	 * 获取最上层的Activity
	 */
	private ComponentName getTopActivity(ActivityManager am2) {
		List<ActivityManager.RunningTaskInfo> runningTaskInfo = am2
				.getRunningTasks(1);
		// getRunningTasks(1) returns at most the front task; get(0) takes that entry as present.
		ActivityManager.RunningTaskInfo rti = runningTaskInfo.get(0);
		ComponentName top = rti.topActivity;
		return top;
	}

	/**
	 * 若购物车记录不为空，提示用户是否需要保留购物车记录
	 */
	private void handleCart() {

		// A non-empty cart asks first: buy switches to the cart tab (3) and exit quits; an empty
		// cart quits at once.
		if (!BuyCart.shareCart().isEmpty()) {
			new AlertDialog.Builder(Main.this)
					.setTitle(R.string.tips)
					.setMessage(R.string.dialog_cart_with_products)
					.setPositiveButton(R.string.btn_buy,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									selectTab(3);
								}
							})
					.setNegativeButton(R.string.exit,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									doExit();
								}
							}).show();
		} else {
			doExit();
		}
	}

	private void doExit() {
		// Disconnects the consultant before System.exit ends the process.
		ConsultProductUtil.getConsultant().disConnect();
		System.exit(0);
	}

	/**
	 * 选择tabhost里的tab
	 * 
	 * @param i
	 */
	public void selectTab(int i) {
		tabHost.setCurrentTab(i);
	}

	public void removeTab() {

		// Hides the tab strip; placeTab, which also runs on every back key, shows it again.
		tabWidget.setVisibility(View.GONE);
	}

	public void placeTab() {

		tabWidget.setVisibility(View.VISIBLE);
	}

}

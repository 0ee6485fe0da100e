/*
 * Drives the app under Robolectric through push binding, push notification clicks, the custom
 * notification screen and connectivity broadcasts, and checks which screen each one leads to. The
 * looped tests run once per entry in VERSIONS, so both variants face the same checks. A click is
 * simulated by broadcasting the push library's click action straight at the push receiver. Whether
 * the app counts as running is set beforehand through the shadowed ActivityManager task list, so
 * appRunning must come before click. Started activities are read back one at a time with
 * AppRunner.nextStarted, so each assertion consumes the intents the step before it produced.
 */
package com.zennomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.TabActivity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.baidu.android.pushservice.PushConstants;
import com.evralin.beanManger.ManagerCenter;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Collections;

/**
 * Push and receiver jobs: binding at start and the ids sent with the next sign-in,
 * notification clicks delivered the way the push stand-in delivers its broadcasts (with the app
 * running and not), the custom notification screen, and network changes.
 */
public class PushJobsTest extends AppTest {
	/**
	 * Variant prefixes: each is passed to cls with a simple activity name or built into class
	 * names like com.<v>.activity.Splash.
	 */
	private static final String[] VERSIONS = { "zennomex", "lanletia" };
	/**
	 * Phone number used to sign in; userOf returns the account record for it, which is then
	 * checked for push ids.
	 */
	private static final String DEMO_USER = "13912345678";
	/**
	 * Order id placed into the custom content by orderContent and expected on the order detail
	 * screen.
	 */
	private static final String DEMO_ORDER = "20150001";

	// ------------------------------------------------------------------ binding

	@Test
	public void mainBindsPushAndTheNextSignInSendsTheIds() throws Exception {
		for (String v : VERSIONS) {
			// Clearing bdpush forces a fresh bind on each pass; otherwise the second variant would
			// find channel_id from the first and the wait would succeed at once.
			prefs("bdpush").edit().clear().commit();
			AppRunner.launch(cls(v, "Splash"));
			assertTrue(v, AppRunner.waitFor(() -> prefs("bdpush").contains("channel_id")));
			assertEquals("demo_api_key", prefs("bdpush").getString("appid", null));
			assertTrue(com.baidu.push.Utils.hasBind(app()));

			signIn(v, DEMO_USER, "demo123");
			JsonObject user = userOf(DEMO_USER);
			// Signing in must carry the stored user_id and channel_id to the account record as
			// bdp_userID and bdp_channelID.
			assertEquals(prefs("bdpush").getString("user_id", null), user.get("bdp_userID").getAsString());
			assertEquals(prefs("bdpush").getString("channel_id", null), user.get("bdp_channelID").getAsString());
			// Logs out so the next variant's signIn really signs in; signIn only waits for
			// isLogin, which would already be true.
			ManagerCenter.getManagerCenter().getAccountManager().logout();
		}
	}

	@Test
	public void aBoundAppDoesNotBindAgain() throws Exception {
		// The test expects these three keys to count as an existing binding: a new bind would
		// overwrite channel_id and user_id, which the asserts below require to stay "c" and "u".
		prefs("bdpush").edit().putString("appid", "a").putString("user_id", "u").putString("channel_id", "c").commit();
		AppRunner.launch(com.zennomex.activity.Splash.class);
		// A fixed idle rather than waitFor, since success means nothing changes.
		AppRunner.idleFor(100);
		assertEquals("c", prefs("bdpush").getString("channel_id", null));
		assertEquals("u", prefs("bdpush").getString("user_id", null));
	}

	// ------------------------------------------------------------------ notification clicks, app running

	@Test
	public void clickWithEmptyContentWhileRunningShowsTheHomeTab() throws Exception {
		TabActivity main = AppRunner.launch(com.zennomex.activity.Splash.class);
		// Moves off tab 0 so that a switch back to tab 0 can be observed.
		main.getTabHost().setCurrentTab(2);
		appRunning(true);
		// Empty custom content names no target, so a running app is expected to show tab 0 and
		// start nothing.
		click("标题", "内容", "");
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertNull(AppRunner.nextStarted());
	}

	@Test
	public void orderClickWhileRunningOpensTheOrderWhenSignedInElseMine() throws Exception {
		AppRunner.launch(com.zennomex.activity.Splash.class);
		appRunning(true);
		// Not signed in yet, so an order click must lead to Mine instead of the order.
		click("订单状态变更", "您的订单已发货", orderContent(DEMO_ORDER));
		Intent mine = AppRunner.nextStarted();
		assertEquals(com.zennomex.activity.Mine.class.getName(), mine.getComponent().getClassName());

		signIn("zennomex", DEMO_USER, "demo123");
		click("订单状态变更", "您的订单已发货", orderContent(DEMO_ORDER));
		Intent detail = AppRunner.nextStarted();
		assertEquals(com.zennomex.activity.OrderDetail.class.getName(), detail.getComponent().getClassName());
		// Opening the intent checks that the order id from the custom content reaches the detail
		// screen.
		Activity order = AppRunner.open(detail);
		assertTrue(AppRunner.waitFor(() -> texts(order).contains("订单编号：" + DEMO_ORDER)));
	}

	@Test
	public void productAndPromotionClicksWhileRunningOpenTheirScreens() throws Exception {
		AppRunner.launch(com.zennomex.activity.Splash.class);
		appRunning(true);
		// The custom content key picks the target: product with an id opens ProductDetails for it,
		// promotion opens a product list.
		click("新品", "", "{\"product\":101}");
		Activity details = AppRunner.open(AppRunner.nextStarted());
		assertEquals(com.zennomex.activity.ProductDetails.class, details.getClass());
		assertTrue(AppRunner.waitFor(() -> texts(details).contains("红富士苹果 5斤装")));

		click("", "", "{\"promotion\":1}");
		Intent list = AppRunner.nextStarted();
		// The promotion list is expected to be started with engineType 3.
		assertEquals(3, list.getIntExtra("engineType", -1));
		assertProductList(AppRunner.open(list), "红富士苹果 5斤装", "东北大米 10公斤");
	}

	// ------------------------------------------------------------------ notification clicks, app not running

	@Test
	public void clicksWhileNotRunningGoThroughSplashAndMainToTheTarget() throws Exception {
		// An empty task list makes the receiver start Splash instead of the target.
		appRunning(false);
		click("标题", "", "");
		Intent splash = AppRunner.nextStarted();
		assertEquals(com.zennomex.activity.Splash.class.getName(), splash.getComponent().getClassName());
		// With no target, Main stays on tab 0 and opens nothing further.
		TabActivity main = startFrom(splash);
		assertEquals(0, main.getTabHost().getCurrentTab());
		assertNull(AppRunner.nextStarted());

		for (String v : VERSIONS) {
			click("", "", orderContent(DEMO_ORDER));
			// The receiver's intent names com.zennomex's Splash; throughSplashOf retargets it, so
			// each variant's Splash and Main must forward the target.
			Intent mine = throughSplashOf(v, AppRunner.nextStarted());
			assertEquals(v, com.zennomex.activity.Mine.class.getName(), mine.getComponent().getClassName());
			assertNotNull(AppRunner.open(mine));

			click("", "", "{\"product\":101}");
			Activity details = AppRunner.open(throughSplashOf(v, AppRunner.nextStarted()));
			assertEquals(v, com.zennomex.activity.ProductDetails.class, details.getClass());
			assertTrue(v, AppRunner.waitFor(() -> texts(details).contains("红富士苹果 5斤装")));

			click("周末特价", "", "{\"promotion\":1}");
			assertProductList(AppRunner.open(throughSplashOf(v, AppRunner.nextStarted())), "东北大米 10公斤");
		}
	}

	@Test
	public void startNamingAScreenNoPushOpensStaysOnMain() throws Exception {
		for (String v : VERSIONS) {
			// targetName alone, without push content, must not make Main open the named Setting
			// screen.
			Intent splash = new Intent().setClassName(app(), "com." + v + ".activity.Splash")
					.putExtra("targetName", "com." + v + ".activity.Setting");
			assertEquals(v, cls(v, "Main"), startFrom(splash).getClass());
			assertNull(v, AppRunner.nextStarted());
		}
	}

	@Test
	public void clicksThatNameNoTargetOpenNothing() {
		appRunning(true);
		// order_state_change without orderid, an unknown key and text that is not JSON must each
		// start no screen.
		click("", "", "{\"order_state_change\":1}");
		click("", "", "{\"other\":1}");
		click("", "", "not json");
		assertNull(AppRunner.nextStarted());
	}

	// ------------------------------------------------------------------ custom notification screen

	@Test
	public void customNotificationShowsItsTextAndItsButtonStartsTheApp() throws Exception {
		// Extras the custom notification screen shows as its title and body.
		Intent intent = new Intent(app(), com.baidu.push.CustomNotificationActivity.class);
		intent.putExtra("notification_title", "促销通知");
		intent.putExtra("extra_extra_custom_content", "今日水果八折");
		// setup takes the screen through create to resume, so its views exist before texts reads
		// them.
		Activity screen = Robolectric.buildActivity(com.baidu.push.CustomNotificationActivity.class, intent).setup().get();
		String shown = texts(screen);
		assertTrue(shown, shown.contains("促销通知") && shown.contains("今日水果八折") && shown.contains("打开应用"));

		// RCStroke is the button that must start com.zennomex's Splash, which then opens Main with
		// no target.
		screen.findViewById(com.lanletia.R.id.RCStroke).performClick();
		Intent splash = shadowOf(screen).getNextStartedActivity();
		assertEquals(com.zennomex.activity.Splash.class.getName(), splash.getComponent().getClassName());
		assertEquals(com.zennomex.activity.Main.class, startFrom(splash).getClass());
	}

	// ------------------------------------------------------------------ network changes

	@Test
	public void networkChangesUpdateTheMobileFlag() throws Exception {
		for (String v : VERSIONS) {
			// Each variant's receiver is built by reflection and called directly, so no broadcast
			// registration is involved.
			android.content.BroadcastReceiver receiver = (android.content.BroadcastReceiver) Class
					.forName("com." + v + ".receiver.NetworkStateReceiver").getDeclaredConstructor().newInstance();
			// The expectations show the flag follows the mobile subtype: connected LTE leaves
			// isMobileConnected false, connected EDGE sets it true.
			network(TelephonyManager.NETWORK_TYPE_LTE, NetworkInfo.State.CONNECTED);
			receiver.onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertFalse(v, MyApplication.isMobileConnected);

			network(TelephonyManager.NETWORK_TYPE_EDGE, NetworkInfo.State.CONNECTED);
			receiver.onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertTrue(v, MyApplication.isMobileConnected);
			assertNull(v, AppRunner.nextStarted());

			// offline: the flag keeps its value; only com.zennomex opens Refre while MyApplication.flag is set
			MyApplication.flag = true;
			network(TelephonyManager.NETWORK_TYPE_EDGE, NetworkInfo.State.DISCONNECTED);
			receiver.onReceive(app(), new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			assertTrue(v, MyApplication.isMobileConnected);
			Intent started = AppRunner.nextStarted();
			// A started intent is expected for zennomex only; lanletia must start nothing.
			assertEquals(v, v.equals("zennomex"), started != null);
			MyApplication.flag = false;
		}
	}

	@Test
	public void aNetworkChangeAfterAnEmptyCatalogReloadsItThroughRefre() throws Exception {
		// The test relies on getCatalog(-1) returning the list the app reads, so clearing it below
		// empties the catalog the app sees.
		java.util.List<?> catalog = ManagerCenter.getManagerCenter().getMarketManager().getCatalog(-1);
		// The result is ignored; this only gives the startup load time to fill the list.
		AppRunner.waitFor(() -> !catalog.isEmpty());
		TabActivity main = AppRunner.launch(com.zennomex.activity.Splash.class);
		// With a filled catalog, a connectivity broadcast must not start Refre.
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		AppRunner.idleFor(10);
		assertNull(AppRunner.nextStarted());

		catalog.clear(); // as if the catalog had not loaded at start
		try {
			// Showing tab 2 with an empty catalog is expected to set MyApplication.flag, the
			// condition under which a network change starts Refre.
			main.getTabHost().setCurrentTab(2);
			AppRunner.idleFor(100);
			assertTrue(MyApplication.flag);

			app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			AppRunner.idleFor(10);
			Intent refre = AppRunner.nextStarted();
			assertEquals(com.zennomex.activity.Refre.class.getName(), refre.getComponent().getClassName());
			Activity screen = AppRunner.open(refre);
			// Refre is expected to finish itself, clear the flag and start Main, after which the
			// catalog fills again.
			assertTrue(screen.isFinishing());
			assertFalse(MyApplication.flag);
			assertEquals(com.zennomex.activity.Main.class.getName(), AppRunner.nextStarted().getComponent().getClassName());
			assertTrue(AppRunner.waitFor(() -> !catalog.isEmpty()));
		} finally {
			// Restores shared state for later tests: clears the flag and, if the catalog is still
			// empty, reloads it and waits.
			MyApplication.flag = false;
			if (catalog.isEmpty()) {
				ManagerCenter.getManagerCenter().getMarketManager().getAllCatalogAtOnce();
				AppRunner.waitFor(() -> !catalog.isEmpty());
			}
		}
	}

	// ------------------------------------------------------------------ helpers

	private static SharedPreferences prefs(String name) {
		// bdpush holds appid, user_id and channel_id once binding has run.
		return app().getSharedPreferences(name, Context.MODE_PRIVATE);
	}

	private static String orderContent(String orderId) {
		// For example, orderContent("20150001") gives
		// {"order_state_change":1,"orderid":"20150001"}.
		return "{\"order_state_change\":1,\"orderid\":\"" + orderId + "\"}";
	}

	/** A tap on a push notification, broadcast to the app's push receiver as the push service does. */
	private static void click(String title, String description, String customContent) {
		Intent intent = new Intent(PushConstants.ACTION_NOTIFICATION_CLICK);
		// An explicit component delivers the click to the push receiver alone, whatever its intent
		// filters.
		intent.setClassName(app().getPackageName(), com.baidu.push.PushMessageReceiver.class.getName());
		intent.putExtra(PushConstants.EXTRA_TITLE, title);
		intent.putExtra(PushConstants.EXTRA_DESCRIPTION, description);
		intent.putExtra(PushConstants.EXTRA_CUSTOM_CONTENT, customContent);
		app().sendBroadcast(intent);
		// Idling lets the receiver run and record any started activity before the caller reads
		// nextStarted.
		AppRunner.idleFor(10);
	}

	/** What the system lists as running tasks: the app's Main on top, or nothing. */
	private static void appRunning(boolean running) {
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		// The task's top and base are com.zennomex's Main, which the receiver is expected to treat
		// as the running app.
		task.topActivity = new ComponentName("com.zennomex", com.zennomex.activity.Main.class.getName());
		task.baseActivity = task.topActivity;
		// true yields that one task, false an empty list.
		shadowOf((ActivityManager) app().getSystemService(Context.ACTIVITY_SERVICE)).setTasks(
				running ? Collections.singletonList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
	}

	/** Runs a Splash started with the given intent and returns the Main it opens. */
	private static TabActivity startFrom(Intent splash) throws ClassNotFoundException {
		// The class comes from the intent's component, so a retargeted intent runs that variant's
		// Splash.
		Robolectric.buildActivity(cls(splash.getComponent().getClassName()), splash).setup();
		// The tests expect Splash to start Main within these 1100 ms of idle time; otherwise
		// nextStarted returns null.
		AppRunner.idleFor(1100);
		return AppRunner.open(AppRunner.nextStarted());
	}

	/** The receiver's Splash intent run through the given version's Splash and Main: the screen Main opens. */
	private static Intent throughSplashOf(String version, Intent splash) throws ClassNotFoundException {
		// Whichever variant is tested, the receiver's intent must name com.zennomex's Splash.
		assertEquals(com.zennomex.activity.Splash.class.getName(), splash.getComponent().getClassName());
		splash.setClassName(app().getPackageName(), "com." + version + ".activity.Splash");
		assertEquals("com." + version + ".activity.Main", startFrom(splash).getClass().getName());
		// After Main, the next started intent is the push target it forwarded; a null fails the
		// test.
		Intent target = AppRunner.nextStarted();
		assertNotNull(target);
		return target;
	}

	private static void signIn(String version, String user, String password) throws Exception {
		// Opens the variant's SignIn but fills it through com.zennomex R ids for both variants.
		Activity signIn = AppRunner.open(new Intent(app(), cls(version, "SignIn")));
		setText(signIn, com.zennomex.R.id.ed_phonenum, user);
		setText(signIn, com.zennomex.R.id.et_password, password);
		signIn.findViewById(com.zennomex.R.id.btnSignIn).performClick();
		assertTrue(AppRunner.waitFor(() -> ManagerCenter.getManagerCenter().getAccountManager().isLogin()));
	}

	private static void assertProductList(Activity list, String... names) {
		assertEquals(com.zennomex.activity.productlist.ProductListActivity.class, list.getClass());
		// Passes only when every name appears in one poll of the screen text; with no names it
		// passes at once.
		assertTrue(AppRunner.waitFor(() -> {
			String shown = texts(list);
			for (String name : names) {
				if (!shown.contains(name)) {
					return false;
				}
			}
			return true;
		}));
	}

	private static void network(int mobileSubtype, NetworkInfo.State state) {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		// DetailedState follows state, so a connected call gives a connected mobile link with the
		// caller's subtype.
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(state == NetworkInfo.State.CONNECTED
				? NetworkInfo.DetailedState.CONNECTED : NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_MOBILE, mobileSubtype, true, state);
		// Wi-Fi is always disconnected, so the mobile link alone decides what the receiver sees.
		NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, mobile);
		shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
		// Offline means no active network, which is how the disconnected case reaches the
		// receiver.
		shadowOf(cm).setActiveNetworkInfo(state == NetworkInfo.State.CONNECTED ? mobile : null);
	}
}

/*
 * Drives both app versions under Robolectric through the home, search, benefit and notice screens,
 * and checks what each tap starts, shows or changes against the shop server's seeded data. Tests
 * reach their screens through tab. It launches Splash, keeps the resulting Main in lastMain and
 * opens one tab of it. scan and the history test read lastMain later, so each must follow the tab
 * call that made its screen. Started intents are consumed one at a time through
 * AppRunner.nextStarted and openNext, so each step must take the intent its own tap caused before
 * the next tap. The shake helpers share one SensorManager across tests.
 */
package com.zennomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.evralin.view.ImageViewPager;

import org.junit.Test;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Home, benefits, browse history and store notices, in both versions, against the shop server. */
public class BrowseJobsTest extends AppTest {
	/**
	 * Package prefixes of the two versions. Every class name below is built as prefix plus a
	 * suffix, so one test body drives either version; the looping tests run it once per prefix, in
	 * this order.
	 */
	private static final String[] VERSIONS = { "com.zennomex", "com.lanletia" };

	/** Search tab -> the search box -> the word typed and searched: the result screen. */
	static Activity searchFor(String pkg, String word) throws Exception {
		// Index 1 is the search tab. Each call launches a new Splash and Main, so no search state
		// from an earlier call is reused, and lastMain now points at this Main.
		Activity search = tab(pkg, 1);
		openSearchBox(search);
		((android.widget.EditText) search.findViewById(R.id.et_query_string)).setText(word);
		// The search button must start ProductListActivity; openNext fails the test if the next
		// started screen is any other class.
		search.findViewById(R.id.btn_txt_search).performClick();
		return openNext(pkg + ".activity.productlist.ProductListActivity");
	}

	/** Taps the "搜索商品" box of the home or search tab, which shows the search input. */
	static void openSearchBox(Activity screen) {
		// The box is found by its shown text, not an id. The 100 ms of idling lets the posted view
		// change land before the query field is checked.
		byText(screen.getWindow().getDecorView(), "搜索商品").performClick();
		AppRunner.idleFor(100);
		assertNotNull(screen.findViewById(R.id.et_query_string));
	}

	/**
	 * Text of the latest toast in the process, which may be left over from an earlier step;
	 * callers read it right after the action that should raise it.
	 */
	static String toast() {
		return org.robolectric.shadows.ShadowToast.getTextOfLatestToast();
	}

	/** Gives the device an accelerometer, so the search tab can listen for a shake. */
	static android.hardware.SensorManager accelerometer() {
		// The sensor is added only when none exists, so repeated calls across tests and versions
		// never register a second accelerometer on the same manager.
		android.hardware.SensorManager sm = (android.hardware.SensorManager) org.robolectric.RuntimeEnvironment
				.getApplication().getSystemService(android.content.Context.SENSOR_SERVICE);
		if (sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER) == null)
			shadowOf(sm).addSensor(org.robolectric.shadows.ShadowSensor.newInstance(android.hardware.Sensor.TYPE_ACCELEROMETER));
		return sm;
	}

	static void shake(android.hardware.SensorManager sm) {
		// The reading is x=25, y=3, z=9.8. Its length is sqrt(625+9+96.04) ≈ 27, close to three
		// times the 9.8 of gravity alone. The event reaches only listeners registered at that
		// moment.
		shadowOf(sm).sendSensorEventToListeners(org.robolectric.shadows.SensorEventBuilder
				.newBuilder(sm.getDefaultSensor(android.hardware.Sensor.TYPE_ACCELEROMETER), new float[] { 25f, 3f, 9.8f })
				.build());
	}

	/** The Main screen the last tab(...) started. */
	static TabActivity lastMain;

	/** Splash -> Main of the version, then the given tab's screen. */
	static Activity tab(String pkg, int index) throws Exception {
		// AppRunner.launch is given Splash, but its result is used as the Main tab host. It is
		// stored so that later helpers can reach the activity-for-result requests and current
		// child recorded on it.
		TabActivity main = AppRunner.launch(cls(pkg + ".activity.Splash"));
		lastMain = main;
		return openTab(main, index);
	}

	static Object bridge(Activity home) {
		WebView web = home.findViewById(R.id.promotion_webView);
		// The object the home page's WebView exposes to JavaScript under the name "Home"; the
		// reflective calls below go straight to it, without any page script.
		return shadowOf(web).getJavascriptInterface("Home");
	}

	static Intent call(Activity home, String method, Object... args) throws Exception {
		Object bridge = bridge(home);
		// Every public method with this name is invoked with the same arguments, so overloads of
		// one name all run. Boxed Integer arguments unbox to int parameters, and a count or type
		// mismatch throws IllegalArgumentException.
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(method))
				m.invoke(bridge, args);
		// Returns the first intent the bridge call started, or null when it started none.
		return AppRunner.nextStarted();
	}

	/** Drags a pull-to-refresh view from the start (down at the top) or from the end (up at the bottom). */
	static void pull(com.handmark.pulltorefresh.library.PullToRefreshBase<?> view, boolean fromStart) {
		// Starting at y=400, fromStart gives to=1000 (a 600 px drag down) and otherwise to=-200.
		// The middle move lands at 700 or 100. Events go straight to onTouchEvent, 10 ms apart.
		float y = 400, to = fromStart ? y + 600 : y - 600;
		long t = android.os.SystemClock.uptimeMillis();
		view.onTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 100, y, 0));
		view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 10, android.view.MotionEvent.ACTION_MOVE, 100, (y + to) / 2, 0));
		view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 20, android.view.MotionEvent.ACTION_MOVE, 100, to, 0));
		view.onTouchEvent(android.view.MotionEvent.obtain(t, t + 30, android.view.MotionEvent.ACTION_UP, 100, to, 0));
	}

	/** Taps the row at position of a list, as a finger would. */
	static void tapRow(android.widget.AbsListView list, int position) {
		// A fresh row view is built from the adapter instead of using the attached child. Row
		// clicks therefore work on lists that were never laid out, and the id passed matches the
		// adapter's.
		list.performItemClick(list.getAdapter().getView(position, null, list), position,
				list.getAdapter().getItemId(position));
	}

	/** All texts a row of the list shows. */
	static String rowText(android.widget.AbsListView list, int position) {
		// The '|' separator keeps the row's texts apart, so a contains check matches one field
		// without running into the next.
		return texts(list.getAdapter().getView(position, null, list), '|', false);
	}

	/** The next screen the app starts (waiting for a reply it may start it from), opened. */
	static Activity openNext(String expectedClass) throws Exception {
		// The one-slot array lets the lambda keep what it took. Polling stops at the first
		// non-null intent, so any earlier unrelated start is the one compared and fails the class
		// check.
		Intent[] started = new Intent[1];
		assertTrue("nothing started, expected " + expectedClass,
				AppRunner.waitFor(() -> (started[0] = AppRunner.nextStarted()) != null));
		assertEquals(expectedClass, started[0].getComponent().getClassName());
		return AppRunner.open(started[0]);
	}

	/** The list of a ProductSetList screen. */
	static android.widget.ListView setList(Activity sets) {
		// The pull-to-refresh wrapper is unwrapped to the ListView it holds, which carries the
		// adapter the tests count.
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) sets.findViewById(R.id.productListView))
				.getRefreshableView();
	}

	/** The grid and the list of a ProductListActivity screen. */
	static android.widget.GridView productGrid(Activity products) {
		// Grid form of the product list; the list form below uses the same unwrapping under
		// another id.
		return ((com.handmark.pulltorefresh.library.PullToRefreshGridView) products
				.findViewById(R.id.goods_classify_gridview)).getRefreshableView();
	}

	static android.widget.ListView productList(Activity products) {
		return ((com.handmark.pulltorefresh.library.PullToRefreshListView) products.findViewById(R.id.pull_refresh_list))
				.getRefreshableView();
	}

	/** The scanner stand-in the screen started: the code typed and confirmed, its result handed back. */
	static void scan(Activity screen, String code) throws Exception {
		// The request is read from lastMain, because a tab's child screen starts activities
		// through its parent. The screen passed must therefore belong to the Main made by the
		// latest tab call.
		org.robolectric.shadows.ShadowActivity.IntentForResult request = shadowOf((Activity) lastMain)
				.getNextStartedActivityForResult();
		assertEquals("com.google.zxing.CaptureActivity", request.intent.getComponent().getClassName());
		Activity capture = AppRunner.open(request.intent);
		List<View> edits = new ArrayList<View>();
		// The first EditText found in the scanner screen receives the code.
		collect(capture.getWindow().getDecorView(), android.widget.EditText.class, edits);
		((android.widget.EditText) edits.get(0)).setText(code);
		byText(capture.getWindow().getDecorView(), "确定").performClick();
		// Drains every other started intent, so a later openNext sees only what the result itself
		// starts.
		while (AppRunner.nextStarted() != null) {
			// screens started before the result (the scanner itself) are done with
		}
		// onActivityResult is protected on Activity. Reflection on the base declaration still
		// dispatches to the screen's own override, with the request code and the scanner's result
		// code and data, as Main would deliver them.
		Method result = Activity.class.getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
		result.setAccessible(true);
		result.invoke(screen, request.requestCode, shadowOf(capture).getResultCode(), shadowOf(capture).getResultIntent());
	}

	/** Runs the main looper until the list shows the given number of rows. */
	static boolean listShows(android.widget.AbsListView list, int count) {
		// A missing adapter counts as not shown. The count must match exactly, so a list that
		// grows past it fails too.
		return AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == count);
	}

	// one version a test: the pager's click listener is shared by all pagers of the process
	@Test
	public void homeSlidesShowAndOpenTheirProductsOrPageZennomex() throws Exception {
		// Each version gets its own test method instead of a loop, for the reason given above.
		homeSlidesShowAndOpenTheirProductsOrPage("com.zennomex");
	}

	@Test
	public void homeSlidesShowAndOpenTheirProductsOrPageLanletia() throws Exception {
		homeSlidesShowAndOpenTheirProductsOrPage("com.lanletia");
	}

	/**
	 * Index 0 is the home tab.
	 */
	private void homeSlidesShowAndOpenTheirProductsOrPage(String pkg) throws Exception {
		Activity home = tab(pkg, 0);
		ImageViewPager pager = home.findViewById(R.id.top_ads);
		// The wait ends only once the adapter reports three real slides.
		assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null
				&& ((ImageViewPager.ImageViewPagerAdapter) pager.getAdapter()).getRealChildCount() == 3));
		List<View> images = new ArrayList<View>();
		// Images are collected afresh on each poll until the pager has built at least one.
		assertTrue(AppRunner.waitFor(() -> {
			images.clear();
			collect(pager, com.evralin.view.GJImageView.class, images);
			return !images.isEmpty();
		}));
		// The same first image view is clicked for both checks. What opens depends on the pager's
		// current page, not on the view clicked: page 0 opens a product grid of 5, page 2 opens
		// the delivery web page.
		pager.setCurrentPage(0);
		images.get(0).performClick();
		Intent intent = AppRunner.nextStarted();
		assertEquals(pkg + ".activity.productlist.ProductListActivity", intent.getComponent().getClassName());
		Activity products = AppRunner.open(intent);
		assertTrue(listShows(((com.handmark.pulltorefresh.library.PullToRefreshGridView) products
				.findViewById(R.id.goods_classify_gridview)).getRefreshableView(), 5));

		pager.setCurrentPage(2);
		images.get(0).performClick();
		intent = AppRunner.nextStarted();
		assertEquals(pkg + ".activity.CommonWebView", intent.getComponent().getClassName());
		assertEquals("配送说明", intent.getStringExtra("title"));
		assertTrue(intent.getStringExtra("url").endsWith("/page/delivery"));
	}

	@Test
	public void homePageScriptsOpenSeckillGroupBuySetsAndLists() throws Exception {
		// Each version starts from a fresh Main and home tab, so the bridge is the one on this
		// home's WebView.
		for (String pkg : VERSIONS) {
			Activity home = tab(pkg, 0);
			Intent seckill = call(home, "toSeckill");
			assertEquals(pkg + ".activity.CommonWebView", seckill.getComponent().getClassName());
			assertTrue(seckill.getStringExtra("url").contains("seckill/?mstype=MS"));
			assertTrue(call(home, "toGroupBuying").getStringExtra("url").contains("TG"));
			// An arbitrary link is passed through unchanged as the web screen's url extra.
			assertEquals("http://x.example/a", call(home, "toHtmlLink", "http://x.example/a", "A").getStringExtra("url"));

			// The numeric arguments below are boxed and unboxed by reflection in call; the row
			// counts are those of the server's seeded sets.
			Activity sets = AppRunner.open(call(home, "toSaleProducts"));
			assertTrue(listShows(setList(sets), 1));
			assertTrue(rowText(setList(sets), 0).contains("特价水果"));

			sets = AppRunner.open(call(home, "toProductActivities", 1, "疯狂领"));
			assertTrue(listShows(setList(sets), 3));

			Activity products = AppRunner.open(call(home, "toProductList", 41, "特价水果"));
			assertTrue(listShows(productGrid(products), 3));
		}
	}

	@Test
	public void homePullReloadsPageAndSlides() throws Exception {
		for (String pkg : VERSIONS) {
			Activity home = tab(pkg, 0);
			ImageViewPager pager = home.findViewById(R.id.top_ads);
			// Page dots are collected only after the adapter exists, so the set taken is the first
			// build's.
			assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null));
			List<View> dots = new ArrayList<View>();
			collect(pager, android.widget.ImageView.class, dots);
			pull(home.findViewById(R.id.mainScrollview), true);
			// One pull reloads the page exactly once; a second reload would fail the equality.
			assertEquals(1, shadowOf((WebView) home.findViewById(R.id.promotion_webView)).getReloadInvocations());
			// the slides come again: the pager's page dots are made anew
			assertTrue(AppRunner.waitFor(() -> {
				List<View> now = new ArrayList<View>();
				collect(pager, android.widget.ImageView.class, now);
				// A new dot is any ImageView under the pager that is neither in the old set nor a
				// slide image.
				return now.stream().anyMatch(v -> !dots.contains(v) && !(v instanceof com.evralin.view.GJImageView));
			}));
			// The slide count is unchanged at 3 after the reload.
			assertEquals(3, ((ImageViewPager.ImageViewPagerAdapter) pager.getAdapter()).getRealChildCount());
		}
	}

	@Test
	public void homePullAfterAFailedPageAndChangedSlidesShowsBothZennomex() throws Exception {
		homePullAfterAFailedPageAndChangedSlidesShowsBoth("com.zennomex");
	}

	@Test
	public void homePullAfterAFailedPageAndChangedSlidesShowsBothLanletia() throws Exception {
		homePullAfterAFailedPageAndChangedSlidesShowsBoth("com.lanletia");
	}

	/**
	 * The page failed to load and the server dropped its first slide: after a pull the page that
	 * loads is shown, the pager shows the two slides left, and a tap opens the slide shown.
	 */
	private void homePullAfterAFailedPageAndChangedSlidesShowsBoth(String pkg) throws Exception {
		// A single test body, split per version like the slides test above.
		Activity home = tab(pkg, 0);
		ImageViewPager pager = home.findViewById(R.id.top_ads);
		assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null));
		WebView page = home.findViewById(R.id.promotion_webView);
		// An error reported for the page's own URL is enough to hide the WebView.
		shadowOf(page).getWebViewClient().onReceivedError(page, -2, "offline", page.getUrl());
		assertEquals(View.GONE, page.getVisibility());
		// The server's seed array is changed in place. The deep copy taken before removing the
		// first slide lets the finally block put all of them back, even when an assertion fails.
		com.google.gson.JsonArray slides = ((com.google.gson.JsonObject) field(shop(), "seed")).getAsJsonArray("slides");
		com.google.gson.JsonArray saved = slides.deepCopy();
		slides.remove(0);
		try {
			pull(home.findViewById(R.id.mainScrollview), true);
			// the page's reload, as the WebView reports it
			shadowOf(page).getWebViewClient().onPageStarted(page, page.getUrl(), null);
			// Visibility returns only once the page reports both start and finish for its URL.
			shadowOf(page).getWebViewClient().onPageFinished(page, page.getUrl());
			assertEquals(View.VISIBLE, page.getVisibility());
			// Two slides remain after the first was dropped.
			assertTrue(AppRunner.waitFor(() -> ((ImageViewPager.ImageViewPagerAdapter) pager.getAdapter()).getRealChildCount() == 2));
			AppRunner.idleFor(100);
			List<View> images = new ArrayList<View>();
			collect(pager, com.evralin.view.GJImageView.class, images);
			for (View v : images) // the dropped slide's image is gone
				assertTrue(!String.valueOf((Object) field(v, "currentImagePath")).endsWith("slide-fruit.png"));
			images.get(0).performClick();
			// The started intent's slider extra must be 2, that of the slide now first; 0 stands
			// for a missing extra.
			assertEquals(2, AppRunner.nextStarted().getIntExtra("slider", 0));
		} finally {
			// Emptying the same JsonArray and refilling it keeps the instance the server holds,
			// instead of swapping in a new one.
			while (slides.size() > 0)
				slides.remove(0);
			slides.addAll(saved);
		}
	}

	@Test
	public void theFloatingGoTopButtonScrollsTheProductListInFrontZ() throws Exception {
		theFloatingGoTopButtonScrollsTheProductListInFront("com.zennomex");
	}

	@Test
	public void theFloatingGoTopButtonScrollsTheProductListInFrontL() throws Exception {
		theFloatingGoTopButtonScrollsTheProductListInFront("com.lanletia");
	}

	private void theFloatingGoTopButtonScrollsTheProductListInFront(String pkg) throws Exception {
		// Main is started only for its side effects on the app; its screens are not used.
		tab(pkg, 0);
		Intent slide = new Intent().setClassName(app(), pkg + ".activity.productlist.ProductListActivity")
				.putExtra("engineType", 4).putExtra("slider", 1);
		// Two instances of the product list are built from one intent. The first is stopped while
		// the second is set up and destroyed, then the first is brought back to the front.
		org.robolectric.android.controller.ActivityController<? extends Activity> first = org.robolectric.Robolectric
				.buildActivity(cls(pkg + ".activity.productlist.ProductListActivity"), slide).setup();
		first.pause().stop();
		org.robolectric.Robolectric.buildActivity(cls(pkg + ".activity.productlist.ProductListActivity"), slide)
				.setup().pause().stop().destroy();
		first.restart().resume();
		// The floating view comes from a static getView, so every product list shares it. Its
		// go_top click listener must point, through its outer-instance field, at the list now in
		// front, not at the destroyed one.
		View goTop = field(Class.forName(pkg + ".view.FloatCartView").getMethod("getView").invoke(null), "go_top");
		assertEquals(first.get(), field(shadowOf(goTop).getOnClickListener(), "this$0"));
	}

	@Test
	public void allBenefitsDrillDownToProductsOrPage() throws Exception {
		for (String pkg : VERSIONS) {
			Activity home = tab(pkg, 0);
			// The benefits entry is found by its shown text, as in openSearchBox.
			byText(home.getWindow().getDecorView(), "疯狂领").performClick();
			Activity groups = openNext(pkg + ".activity.ProductSetList");
			android.widget.ListView top = setList(groups);
			assertTrue(listShows(top, 3));
			// Row 1 of the top list opens a second ProductSetList of 2 rows, whose row 0 opens a
			// product grid of 2.
			tapRow(top, 1);
			Activity sub = openNext(pkg + ".activity.ProductSetList");
			assertTrue(listShows(setList(sub), 2));
			tapRow(setList(sub), 0);
			Activity products = openNext(pkg + ".activity.productlist.ProductListActivity");
			assertTrue(listShows(productGrid(products), 2));
			// The top list still exists after the deeper screens opened, so its row 2 can be
			// tapped; it starts the delivery web page, not a list.
			tapRow(top, 2);
			Intent page = AppRunner.nextStarted();
			assertEquals(pkg + ".activity.CommonWebView", page.getComponent().getClassName());
			assertTrue(page.getStringExtra("url").endsWith("/page/delivery"));
		}
	}

	@Test
	public void lanletiaScansABarcodeFromHomeAndSearch() throws Exception {
		// The zennomex home hides the barcode button; only lanletia shows it.
		Activity zHome = tab("com.zennomex", 0);
		assertEquals(View.GONE, zHome.findViewById(R.id.home_barcode).getVisibility());

		Activity home = tab("com.lanletia", 0);
		View button = home.findViewById(R.id.home_barcode);
		assertEquals(View.VISIBLE, button.getVisibility());
		button.performClick();
		// A known code opens that product's details page, whose title is checked.
		scan(home, "6900000000102");
		Activity details = openNext("com.lanletia.activity.ProductDetails");
		assertEquals("海南香蕉 3斤装", ((android.widget.TextView) details.findViewById(R.id.notificationTitle)).getText());

		// lastMain is still the lanletia Main, so a second scan works from the same home. An
		// unknown code starts nothing and only raises the no-product toast.
		button.performClick();
		scan(home, "123");
		assertTrue(AppRunner.waitFor(() -> home.getString(R.string.error_no_product)
				.equals(org.robolectric.shadows.ShadowToast.getTextOfLatestToast())));

		// A new tab call switches lastMain to the Main whose search tab makes this request.
		Activity search = tab("com.lanletia", 1);
		search.findViewById(R.id.barcode_view).performClick();
		scan(search, "6900000000501");
		details = openNext("com.lanletia.activity.ProductDetails");
		assertEquals("原木抽纸 3层×10包", ((android.widget.TextView) details.findViewById(R.id.notificationTitle)).getText());
	}

	@Test
	public void searchWordGivesSuggestionsThenTheResultListWithItsCount() throws Exception {
		// Suggestions come from the home tab's box. searchFor then starts a fresh Main to run the
		// same word.
		for (String pkg : VERSIONS) {
			Activity home = tab(pkg, 0);
			openSearchBox(home);
			android.widget.AutoCompleteTextView box = home.findViewById(R.id.et_query_string);
			box.setText("苹果");
			// The suggestion adapter fills in later, so the test waits for exactly two entries.
			assertTrue(AppRunner.waitFor(() -> box.getAdapter().getCount() == 2));
			assertEquals("红富士苹果 5斤装", box.getAdapter().getItem(0));

			Activity found = searchFor(pkg, "苹果");
			assertTrue(listShows(productList(found), 2));
			// The hint joins the word and the result count, here 2, as one string.
			assertEquals("苹果:共搜索到2件", ((android.widget.TextView) found.findViewById(R.id.tv_spec_type_search_result_hint))
					.getText().toString());
		}
	}

	@Test
	public void emptySearchWordOnlyWarns() throws Exception {
		for (String pkg : VERSIONS) {
			Activity search = tab(pkg, 1);
			openSearchBox(search);
			// The query box is left empty before the search button is pressed.
			search.findViewById(R.id.btn_txt_search).performClick();
			assertEquals("请输入有意义的关键字", toast());
			// Nothing may be started: the empty word ends with the toast alone.
			assertEquals(null, AppRunner.nextStarted());
		}
	}

	@Test
	public void searchWithNoMatchSaysSo() throws Exception {
		for (String pkg : VERSIONS) {
			Activity found = searchFor(pkg, "没有这种东西");
			com.evralin.view.NavigationBar bar = found.findViewById(R.id.navigationBar);
			// The no-match state shows in the navigation bar title, not as a toast.
			assertTrue(AppRunner.waitFor(() -> "没有找到相关商品".equals(bar.getTitleView().getText().toString())));
			// By now the adapter exists and holds no rows.
			assertEquals(0, productList(found).getAdapter().getCount());
		}
	}

	@Test
	public void searchHistoryReRunsAWordAndClears() throws Exception {
		for (String pkg : VERSIONS) {
			searchFor(pkg, "牛奶");
			// searchFor leaves Main on the search tab, so its current activity is the search
			// screen that holds the history list.
			Activity search = lastMain.getCurrentActivity();
			android.widget.ListView history = search.findViewById(R.id.lv_search_history);
			AppRunner.idleFor(100);
			int row = -1;
			// The loop does not stop at a match, so the last row showing the word is the one
			// tapped.
			for (int i = 0; i < history.getAdapter().getCount(); i++)
				if (rowText(history, i).contains("牛奶"))
					row = i;
			assertTrue(row >= 0);
			tapRow(history, row);
			Activity again = openNext(pkg + ".activity.productlist.ProductListActivity");
			// The history row reruns the stored word, carried as the queryString extra.
			assertEquals("牛奶", again.getIntent().getStringExtra("queryString"));
			assertTrue(listShows(productList(again), 1));
			search.findViewById(R.id.clean_search_history).performClick();
			// Clearing empties the adapter at once, with no wait.
			assertEquals(0, history.getAdapter().getCount());
		}
	}

	@Test
	public void shakeShowsARecommendedProductToOpenOrAddToCart() throws Exception {
		// Registered once, outside the loop, so both versions use the same sensor.
		android.hardware.SensorManager sm = accelerometer();
		for (String pkg : VERSIONS) {
			Activity search = tab(pkg, 1);
			android.widget.TextView name = search.findViewById(R.id.search_pro_txt);
			// The first recommendation appears without a shake. Clearing its name lets the next
			// wait see the one the shake brings.
			assertTrue(AppRunner.waitFor(() -> name.getText().length() > 0));
			name.setText("");
			shake(sm);
			// The shake vibrates for 500 ms.
			assertEquals(500, shadowOf((android.os.Vibrator) search.getSystemService(android.content.Context.VIBRATOR_SERVICE))
					.getMilliseconds());
			assertTrue(AppRunner.waitFor(() -> name.getText().length() > 0));
			String shown = name.getText().toString();

			// The cart is a process-wide singleton, so the baseline is read anew for each version.
			int inCart = com.evralin.bean.BuyCart.shareCart().getCartItemCount();
			search.findViewById(R.id.add_carts).performClick();
			assertEquals("成功将商品加入到购物车", toast());
			assertEquals(inCart + 1, com.evralin.bean.BuyCart.shareCart().getCartItemCount());

			android.widget.TableLayout table = search.findViewById(R.id.tbl_recommend);
			((android.view.ViewGroup) table.getChildAt(0)).getChildAt(0).performClick();
			Activity details = openNext(pkg + ".activity.ProductDetails");
			assertTrue(AppRunner.waitFor(() -> shown.equals(((android.widget.TextView) details.findViewById(R.id.notificationTitle))
					.getText().toString())));
		}
	}

	@Test
	public void recommendationAfterTheSearchScreenIsLeftOrClosedZennomex() throws Exception {
		recommendationAfterTheSearchScreenIsLeftOrClosed("com.zennomex");
	}

	@Test
	public void recommendationAfterTheSearchScreenIsLeftOrClosedLanletia() throws Exception {
		recommendationAfterTheSearchScreenIsLeftOrClosed("com.lanletia");
	}

	/**
	 * A shake's recommendation that comes after the screen was left leaves the sensor off until the
	 * screen is back; one that comes after the screen closed is dropped quietly.
	 */
	private void recommendationAfterTheSearchScreenIsLeftOrClosed(String pkg) throws Exception {
		android.hardware.SensorManager sm = accelerometer();
		// NewSearch is built on its own, not through Main, so its lifecycle can be stepped by
		// hand.
		org.robolectric.android.controller.ActivityController<? extends Activity> screen = org.robolectric.Robolectric
				.buildActivity(cls(pkg + ".activity.search.NewSearch")).setup();
		android.widget.TextView name = screen.get().findViewById(R.id.search_pro_txt);
		assertTrue(AppRunner.waitFor(() -> name.getText().length() > 0));
		// The fragment is kept to read its flag after the activity is destroyed.
		Object fragment = ((android.support.v4.app.FragmentActivity) screen.get()).getSupportFragmentManager()
				.findFragmentById(R.id.search_container);

		// The shake's request is already running when the screen stops.
		shake(sm);
		name.setText("");
		screen.pause().stop();
		assertTrue(AppRunner.waitFor(() -> name.getText().length() > 0));
		// The reply arrives while stopped: the name is filled in, but no sensor listener is
		// registered.
		assertTrue(shadowOf(sm).getListeners().isEmpty());
		screen.restart().resume();
		// Resuming registers exactly one listener, not one per earlier registration.
		assertEquals(1, shadowOf(sm).getListeners().size());

		shake(sm);
		screen.pause().stop().destroy();
		// After a shake followed by destroy, the late reply must still turn isAllowGetRecommend
		// back to true without failing.
		assertTrue(AppRunner.waitFor(() -> (Boolean) get(fragment, "isAllowGetRecommend")));
	}

	/**
	 * Checked exceptions from field are rewrapped unchecked, so the lambda given to
	 * AppRunner.waitFor need not handle them.
	 */
	static Object get(Object o, String name) {
		try {
			return field(o, name);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	@Test
	public void lanletiaVoiceSearchRunsTheSpokenWords() throws Exception {
		// Only lanletia shows the voice button; the zennomex search tab hides it.
		assertEquals(View.GONE, tab("com.zennomex", 1).findViewById(R.id.btn_voice).getVisibility());
		Activity search = tab("com.lanletia", 1);
		View voice = search.findViewById(R.id.btn_voice);
		assertEquals(View.VISIBLE, voice.getVisibility());
		voice.performClick();
		// The voice button opens a dialog; the first EditText in it takes the words that are
		// searched.
		android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		List<View> edits = new ArrayList<View>();
		collect(dialog.getWindow().getDecorView(), android.widget.EditText.class, edits);
		((android.widget.EditText) edits.get(0)).setText("香蕉");
		byText(dialog.getWindow().getDecorView(), "确定").performClick();
		// Confirming closes the dialog before the search starts.
		assertTrue(!dialog.isShowing());
		Activity found = openNext("com.lanletia.activity.productlist.ProductListActivity");
		assertEquals("香蕉", found.getIntent().getStringExtra("queryString"));
		assertTrue(listShows(productList(found), 1));
	}

	@Test
	public void shakeRecommendationBecomesAFavouriteOnceSignedIn() throws Exception {
		for (String pkg : VERSIONS) {
			Activity search = tab(pkg, 1);
			View heart = search.findViewById(R.id.add_favorites);
			// The heart's tag is set once the recommendation has loaded; the test waits for it
			// before the first tap.
			assertTrue(AppRunner.waitFor(() -> heart.getTag() != null));
			heart.performClick();
			// Signed out, the tap starts SignIn instead of saving a favourite.
			Intent signIn = AppRunner.nextStarted();
			assertEquals(pkg + ".activity.SignIn", signIn.getComponent().getClassName());

			ProductJobsTest.signIn();
			heart.performClick();
			// Clickable again means the save request finished. The second tap must then unselect
			// the heart.
			assertTrue(AppRunner.waitFor(() -> heart.isSelected() && heart.isClickable()));
			assertEquals("收藏成功", toast());
			heart.performClick();
			assertTrue(AppRunner.waitFor(() -> !heart.isSelected()));
			assertEquals("删除收藏成功", toast());
			// Signs out so the next version starts signed out as well.
			com.evralin.beanManger.ManagerCenter.getManagerCenter().getAccountManager().logout();
		}
	}

	@Test
	public void storeNoticesListAndShowEachText() throws Exception {
		for (String pkg : VERSIONS) {
			Activity home = tab(pkg, 0);
			// Setting is reached from the home tab's service entry; the notices come from its
			// store info row.
			byText(home.getWindow().getDecorView(), "服务中心").performClick();
			Activity setting = openNext(pkg + ".activity.Setting");
			setting.findViewById(R.id.setting_store_info).performClick();
			Activity notices = openNext(pkg + ".activity.NoticeList");
			android.widget.ListView list = notices.findViewById(R.id.notice_list);
			assertTrue(listShows(list, 3));
			// Row 1 of the three notices carries the title checked on the detail screen.
			assertTrue(rowText(list, 1).contains("满99元免配送费"));
			tapRow(list, 1);
			Activity notice = openNext(pkg + ".activity.NoticeDetail");
			// The detail texts are filled in after opening, hence the idling before they are read.
			AppRunner.idleFor(100);
			android.widget.TextView title = notice.findViewById(R.id.tv_notice_title);
			android.widget.TextView content = notice.findViewById(R.id.tv_notice_content);
			assertEquals("满99元免配送费", title.getText().toString());
			assertTrue(content.getText().toString().startsWith("单笔订单商品金额满99元免配送费"));
			// both inside the window's visible area, not only set on a page laid out off screen
			assertTrue(title.isShown() && title.getGlobalVisibleRect(new android.graphics.Rect()));
			assertTrue(content.isShown() && content.getGlobalVisibleRect(new android.graphics.Rect()));
		}
	}
}

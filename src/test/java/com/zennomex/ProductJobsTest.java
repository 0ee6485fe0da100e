/*
 * Robolectric checks that drive two app builds through the market catalog, product lists, product
 * details, the floating cart and the variant window, and compare each screen with the data the
 * server returns. Most checks loop over both package prefixes and repeat the same steps for each.
 * Shared helpers walk from a main tab to a screen and hand back the opened Activity. Reflection
 * reads private fields and static methods by name. The cart singleton, the main screen kept in
 * BrowseJobsTest, the latest toast and the "shop.port" system property carry over between
 * iterations, so cart counts are read before acting and the port is put back in a finally block.
 */
package com.zennomex;

import static com.zennomex.BrowseJobsTest.listShows;
import static com.zennomex.BrowseJobsTest.openNext;
import static com.zennomex.BrowseJobsTest.productGrid;
import static com.zennomex.BrowseJobsTest.productList;
import static com.zennomex.BrowseJobsTest.pull;
import static com.zennomex.BrowseJobsTest.rowText;
import static com.zennomex.BrowseJobsTest.tab;
import static com.zennomex.BrowseJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.beanManger.MarketManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Market tab, product lists and product details, in both versions, against the shop server. */
public class ProductJobsTest extends AppTest {
	/**
	 * Package prefixes of the two builds. Activity class names, FloatCartView lookups and logo
	 * choices are built from these strings, so each must match a real package.
	 */
	private static final String[] VERSIONS = { "com.zennomex", "com.lanletia" };

	/** Market tab -> 生鲜水果 -> 水果: the product list of the type. */
	static Activity fruitList(String pkg) throws Exception {
		// The first catalog level must list 5 rows before row 0 is tapped. The second level reuses
		// the same ListView id inside a newly opened Market activity.
		Activity market = tab(pkg, 2);
		ListView top = market.findViewById(R.id.lv_market_top_catalog);
		assertTrue(listShows(top, 5));
		tapRow(top, 0);
		Activity fresh = openNext(pkg + ".activity.Market");
		ListView sub = fresh.findViewById(R.id.lv_market_top_catalog);
		assertTrue(listShows(sub, 2));
		assertTrue(rowText(sub, 0).contains("水果"));
		tapRow(sub, 0);
		return openNext(pkg + ".activity.productlist.ProductListActivity");
	}

	/**
	 * Gives product ids in adapter order, which lets sort results be compared as lists. Every item
	 * is cast to ProductBriefInfoBean, so an adapter holding any other type throws
	 * ClassCastException.
	 */
	static List<Integer> ids(ListView list) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((ProductBriefInfoBean) list.getAdapter().getItem(i)).getId());
		return out;
	}

	/**
	 * Reads the result-count line above a product list, for example "水果:共搜索到3件" for the fruit
	 * type.
	 */
	static String hint(Activity products) {
		return ((TextView) products.findViewById(R.id.tv_spec_type_search_result_hint)).getText().toString();
	}

	@Test
	public void marketCatalogOpensLevelByLevelToTheProductsOfAType() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			assertTrue(listShows(productList(products), 3));
			assertEquals("水果:共搜索到3件", hint(products));
			assertEquals(View.VISIBLE, productList(products).getVisibility());
		}
	}

	@Test
	public void productListSortsByPriceSalesAndFavourites() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			ListView list = productList(products);
			assertTrue(listShows(list, 3));
			// Unsorted order of the three fruit products. The later sort expectations are written
			// against these three ids.
			assertEquals(List.of(103, 101, 102), ids(list));
			products.findViewById(R.id.btn_by_price).performClick();
			// The condition checks the count as well as the order, so a half-reloaded adapter
			// cannot pass. The price button gives 102, 101, 103.
			assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 3 && ids(list).equals(List.of(102, 101, 103))));
			products.findViewById(R.id.btn_by_sellcount).performClick();
			assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 3 && ids(list).equals(List.of(101, 102, 103))));
			products.findViewById(R.id.btn_by_favorites).performClick();
			assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 3 && ids(list).equals(List.of(101, 103, 102))));
		}
	}

	@Test
	public void productListSwitchesBetweenListAndGrid() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			assertTrue(listShows(productList(products), 3));
			com.evralin.view.NavigationBar bar = products.findViewById(R.id.navigationBar);
			View list = products.findViewById(R.id.pull_refresh_list), grid = products.findViewById(R.id.goods_classify_gridview);
			assertEquals(View.GONE, grid.getVisibility());
			// Each build shows only its own logo in list mode: feangkuangling_logo for
			// com.zennomex and lanletia_logo for com.lanletia.
			View ownLogo = products.findViewById(pkg.equals("com.zennomex") ? R.id.feangkuangling_logo : R.id.lanletia_logo);
			View otherLogo = products.findViewById(pkg.equals("com.zennomex") ? R.id.lanletia_logo : R.id.feangkuangling_logo);
			assertEquals(View.VISIBLE, ownLogo.getVisibility());
			assertEquals(View.GONE, otherLogo.getVisibility());
			// The navigation bar's right button switches the view mode. In grid mode both logos
			// are hidden, and the grid holds the same 3 products.
			bar.getRightButton().performClick();
			assertEquals(View.VISIBLE, grid.getVisibility());
			assertEquals(View.GONE, list.getVisibility());
			assertEquals(View.GONE, ownLogo.getVisibility());
			assertEquals(View.GONE, otherLogo.getVisibility());
			assertEquals(3, productGrid(products).getAdapter().getCount());
			// A second click returns to the list, so the button toggles rather than always
			// choosing the grid.
			bar.getRightButton().performClick();
			assertEquals(View.VISIBLE, list.getVisibility());
			assertEquals(View.GONE, grid.getVisibility());
		}
	}

	@Test
	public void slideProductsStayInTheGridOnReloadAndListAndGridTakeTheirHeadersZ() throws Exception {
		// Runs the shared body for com.zennomex only.
		slideProductsStayInTheGridOnReloadAndListAndGridTakeTheirHeaders("com.zennomex");
	}

	@Test
	public void slideProductsStayInTheGridOnReloadAndListAndGridTakeTheirHeadersL() throws Exception {
		// Runs the shared body for com.lanletia only.
		slideProductsStayInTheGridOnReloadAndListAndGridTakeTheirHeaders("com.lanletia");
	}

	/** A list without paging (a home slide's) switches to the grid once; reloads keep the mode chosen. */
	private void slideProductsStayInTheGridOnReloadAndListAndGridTakeTheirHeaders(String pkg) throws Exception {
		// Opens the home tab first. The product list is then started straight from an Intent with
		// the engineType and slider extras, not by tapping through the screens.
		tab(pkg, 0);
		Activity products = AppRunner.open(new android.content.Intent().setClassName(org.robolectric.RuntimeEnvironment
				.getApplication(), pkg + ".activity.productlist.ProductListActivity").putExtra("engineType", 4).putExtra("slider", 1));
		View grid = products.findViewById(R.id.goods_classify_gridview);
		// This list opens in grid mode without any click.
		assertTrue(listShows(productGrid(products), 5));
		assertEquals(View.VISIBLE, grid.getVisibility());
		// A pull with true is a pull-down reload, as in the paging check further down. After the
		// reload the grid must still be the visible view.
		pull((com.handmark.pulltorefresh.library.PullToRefreshGridView) grid, true);
		assertTrue(listShows(productGrid(products), 5));
		assertEquals(View.VISIBLE, grid.getVisibility());
		assertEquals(View.GONE, products.findViewById(R.id.pull_refresh_list).getVisibility());
		// the list chosen stays on reload too
		com.handmark.pulltorefresh.library.PullToRefreshListView list = products.findViewById(R.id.pull_refresh_list);
		((com.evralin.view.NavigationBar) products.findViewById(R.id.navigationBar)).getRightButton().performClick();
		// One right-button click has switched to the list. The reload must keep the list, so the
		// chosen mode outlives both kinds of reload.
		pull(list, true);
		assertTrue(listShows(productList(products), 5));
		assertEquals(View.VISIBLE, list.getVisibility());

		// an engine's headers: one for the list, one for the grid, each shown in its own
		TextView listHeader = new TextView(products), gridHeader = new TextView(products);
		// setListHeaderView is called by reflection with the list header first and the grid header
		// second.
		products.getClass().getMethod("setListHeaderView", View.class, View.class).invoke(products, listHeader, gridHeader);
		com.evralin.view.NavigationBar bar = products.findViewById(R.id.navigationBar);
		// Two clicks go to the grid and back to the list, so each header gets a chance to attach
		// while its own view is shown. A layout pass runs before and after idling so the attached
		// views are measured.
		for (int i = 0; i < 2; i++) {
			bar.getRightButton().performClick();
			layOut(products);
			AppRunner.idleFor(10);
			layOut(products);
		}
		// The list header hangs directly under the ListView.
		assertEquals(productList(products), listHeader.getParent());
		// The grid header is not placed directly in the grid. It sits in a wrapper whose class is
		// named HeaderCell.
		assertEquals("HeaderCell", gridHeader.getParent().getClass().getSimpleName()); // the grid's header row
	}

	/**
	 * Forces a measure and layout of the whole window at an exact 720 by 1280 size, so newly
	 * attached headers and adapter views get real bounds.
	 */
	static void layOut(Activity a) {
		View root = a.getWindow().getDecorView();
		root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, 720, 1280);
	}

	@Test
	public void productListPagesOnPullUpAndReloadsOnPullDown() throws Exception {
		for (String pkg : VERSIONS) {
			// Searching for a single space returns every product, 21 in all, and the first page
			// shows 12.
			Activity products = BrowseJobsTest.searchFor(pkg, " ");
			PullToRefreshListView pulled = products.findViewById(R.id.pull_refresh_list);
			ListView list = pulled.getRefreshableView();
			assertTrue(listShows(list, 12));
			assertTrue(hint(products).endsWith("共搜索到21件"));
			// Selects the last loaded row before the pull-up (false), which loads the remaining 9
			// rows: 12 + 9 = 21.
			list.setSelection(11);
			AppRunner.idleFor(100);
			pull(pulled, false);
			assertTrue(listShows(list, 21));
			// Going back to row 0 and pulling down reloads from the start, so the list drops back
			// to the first page of 12.
			list.setSelection(0);
			AppRunner.idleFor(100);
			pull(pulled, true);
			assertTrue(listShows(list, 12));
		}
	}

	@Test
	public void productListWithTheServerUnreachableSaysTheConnectionFailed() throws Exception {
		for (String pkg : VERSIONS) {
			Activity market = tab(pkg, 2);
			ListView top = market.findViewById(R.id.lv_market_top_catalog);
			assertTrue(listShows(top, 5));
			// Keeps the configured port so it can be restored in the finally block below.
			String port = System.getProperty("shop.port");
			int closed;
			// Port 0 makes the system pick a free port. Closing the socket at the end of
			// try-with-resources leaves a port that nothing listens on.
			try (java.net.ServerSocket socket = new java.net.ServerSocket(0)) {
				closed = socket.getLocalPort();
			}
			// Only requests made after this line go to the dead port. The catalog top level was
			// already loaded before it.
			System.setProperty("shop.port", String.valueOf(closed));
			try {
				tapRow(top, 3);
				ListView sub = openNext(pkg + ".activity.Market").findViewById(R.id.lv_market_top_catalog);
				tapRow(sub, 0);
				Activity products = openNext(pkg + ".activity.productlist.ProductListActivity");
				// The failure shows up as a toast, and the list stays empty.
				assertTrue(AppRunner.waitFor(() -> "网络连接失败".equals(ShadowToast.getTextOfLatestToast())));
				assertEquals(0, productList(products).getAdapter().getCount());
			} finally {
				System.setProperty("shop.port", port);
			}
			// Clears the toast so the next package's check cannot match the toast from this one.
			ShadowToast.reset();
		}
	}

	@Test
	public void oneTapAddsASingleStyleProductAndTheFloatingCartOpensTheCartTab() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			ListView list = productList(products);
			assertTrue(listShows(list, 3));
			// Reads the cart count first, because the cart is a shared singleton and may already
			// hold items.
			int inCart = com.evralin.bean.BuyCart.shareCart().getCartItemCount();
			// Builds a fresh row for position 1 from the adapter rather than using an on-screen
			// row. The button still acts on the product at that position.
			View row = list.getAdapter().getView(1, null, list);
			row.findViewById(R.id.btn_buynow).performClick();
			assertEquals("成功加入1件到购物车", ShadowToast.getTextOfLatestToast());
			View floatCart = floatCartLayout(pkg);
			assertEquals(String.valueOf(inCart + 1), ((TextView) floatCart.findViewById(R.id.item_num)).getText().toString());
			floatCart.findViewById(R.id.float_cart).performClick();
			// Tapping the floating cart switches the main tab host to index 3, the same tab whose
			// badge badge() reads.
			assertEquals(3, BrowseJobsTest.lastMain.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void floatingCartTakenOffAtOnceAfterATapCountsNoMoreAndItsFallEnds() throws Exception {
		for (String pkg : VERSIONS) {
			ListView list = productList(fruitList(pkg));
			assertTrue(listShows(list, 3));
			View buy = list.getAdapter().getView(1, null, list).findViewById(R.id.btn_buynow);
			buy.performClick();
			// The count shown after the first tap is the baseline. Once the overlay is removed, a
			// second tap must leave that count unchanged.
			TextView count = floatCartLayout(pkg).findViewById(R.id.item_num);
			String shown = count.getText().toString();
			Class<?> cls = Class.forName(pkg + ".view.FloatCartView");
			// FloatCartView.getView() is static and takes no arguments, so null is passed as the
			// target. removeView is then called on the instance it returns.
			cls.getMethod("removeView").invoke(cls.getMethod("getView").invoke(null));
			AppRunner.idleFor(600); // the falling image's 500 ms
			buy.performClick();
			assertEquals(shown, count.getText().toString());
		}
	}

	@Test
	public void networkTypeIsNoneWithoutAnActiveNetwork() throws Exception {
		android.net.ConnectivityManager cm = (android.net.ConnectivityManager) app().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
		// With the active network info set to null, both builds' NetworkUtils must report null
		// rather than a type.
		org.robolectric.Shadows.shadowOf(cm).setActiveNetworkInfo(null);
		assertEquals(null, com.zennomex.util.NetworkUtils.getNetworkType());
		assertEquals(null, com.lanletia.util.NetworkUtils.getNetworkType());
	}

	@Test
	public void oneTapRefusesSoldOutAndManyStyleProducts() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			ListView list = productList(products);
			assertTrue(listShows(list, 3));
			// Finds product 103 by its id rather than by its position, then taps its one-tap buy
			// button.
			int soldOut = ids(list).indexOf(103);
			list.getAdapter().getView(soldOut, null, list).findViewById(R.id.btn_buynow).performClick();
			assertEquals("sorry,没有货了", ShadowToast.getTextOfLatestToast());

			// 矿泉水 has several styles, the ones the variant window offers further down, so one-tap
			// buying sends the user to the details page instead.
			Activity water = BrowseJobsTest.searchFor(pkg, "矿泉水");
			ListView waterList = productList(water);
			assertTrue(listShows(waterList, 1));
			waterList.getAdapter().getView(0, null, waterList).findViewById(R.id.btn_buynow).performClick();
			assertEquals("当前商品需要进入详情页面进行选择操作", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void zennomexRefreshButtonReloadsAnEmptyCatalog() throws Exception {
		// The com.lanletia market has no refresh button at all, even with its catalog loaded.
		Activity lMarket = tab("com.lanletia", 2);
		assertEquals(View.GONE, lMarket.findViewById(R.id.tv_sx).getVisibility());

		MarketManager manager = com.evralin.beanManger.ManagerCenter.getManagerCenter().getMarketManager();
		// The private mCatalogReady flag is set to false by reflection, and the catalog list that
		// getCatalog(-1) returns is emptied. The ManagerCenter instance is shared, so com.zennomex
		// then sees an empty catalog.
		Field ready = MarketManager.class.getDeclaredField("mCatalogReady");
		ready.setAccessible(true);
		ready.setBoolean(manager, false); // as after a failed first load
		manager.getCatalog(-1).clear();
		Activity market = tab("com.zennomex", 2);
		ListView top = market.findViewById(R.id.lv_market_top_catalog);
		// With no rows loaded, the refresh button is visible. Clicking it must bring back the 5
		// top-level rows.
		assertEquals(0, top.getAdapter().getCount());
		View refresh = market.findViewById(R.id.tv_sx);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		refresh.performClick();
		assertTrue(listShows(top, 5));
	}

	/** The floating cart overlay of the version. */
	static View floatCartLayout(String pkg) throws Exception {
		// Gets the overlay instance from the static getView() and reads its private
		// floatCartLayout field by reflection.
		Class<?> cls = Class.forName(pkg + ".view.FloatCartView");
		Object view = cls.getMethod("getView").invoke(null);
		Field layout = cls.getDeclaredField("floatCartLayout");
		layout.setAccessible(true);
		return (View) layout.get(view);
	}

	/** Signs a new user in through AccountManager, as SignIn does. */
	static void signIn() throws Exception {
		// Each call signs in a brand-new user from freshUser(), so no account state carries over
		// between iterations. The short idle lets the sign-in callbacks run.
		signInAs(freshUser(), PASSWORD);
		AppRunner.idleFor(100);
	}

	/** Search for the word and open the first product found. */
	static Activity details(String pkg, String word) throws Exception {
		// The search must show at least one row. Row 0 is opened, so the word should pick out the
		// intended product first.
		Activity found = BrowseJobsTest.searchFor(pkg, word);
		assertTrue(listShows(productList(found), 1));
		tapRow(productList(found), 0);
		return openNext(pkg + ".activity.ProductDetails");
	}

	/** The count the cart tab's badge shows, or "" when hidden. */
	static String badge() {
		// Gathers every TextView under the cart tab's indicator. It returns the first one that is
		// visible and all digits, which skips any text label.
		List<View> texts = new ArrayList<View>();
		collect(BrowseJobsTest.lastMain.getTabWidget().getChildTabViewAt(3), TextView.class, texts);
		for (View v : texts)
			if (v.getVisibility() == View.VISIBLE && ((TextView) v).getText().toString().matches("\\d+"))
				return ((TextView) v).getText().toString();
		return "";
	}

	@Test
	public void productDetailsShowImagesPriceStockSimilarProductsAndDetailPage() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			assertTrue(listShows(productList(products), 3));
			tapRow(productList(products), 1);
			// ProductDetails is built directly from the next started Intent so that its controller
			// is kept. The controller is needed to pause and stop the screen further down.
			org.robolectric.android.controller.ActivityController<Activity> screen = org.robolectric.Robolectric
					.buildActivity((Class<Activity>) Class.forName(pkg + ".activity.ProductDetails"), AppRunner.nextStarted()).setup();
			Activity details = screen.get();
			// Row 1 of the fruit list is product 101: the detail page URL ends in
			// /page/product/101, and the browsing history is searched for id 101.
			assertEquals("红富士苹果 5斤装", text(details, R.id.notificationTitle));
			assertEquals("¥24.9", text(details, R.id.product_price));
			assertEquals("29.9", text(details, R.id.prime_price));
			// The actual inventory text is passed as the failure message, so a mismatch shows what
			// was on screen.
			assertTrue(text(details, R.id.inventory), text(details, R.id.inventory).matches("库存\\d+件"));

			android.widget.Gallery album = details.findViewById(R.id.album);
			assertEquals(2, album.getAdapter().getCount());
			// Clicking the second of the two album images shows the large image, and clicking the
			// large image hides it again.
			album.performItemClick(album.getAdapter().getView(1, null, album), 1, 1);
			View big = details.findViewById(R.id.productBigImg);
			assertEquals(View.VISIBLE, big.getVisibility());
			big.performClick();
			assertEquals(View.GONE, big.getVisibility());

			assertTrue(org.robolectric.Shadows.shadowOf((android.webkit.WebView) details.findViewById(R.id.detailWebView))
					.getLastLoadedUrl().endsWith("/page/product/101"));
			android.view.ViewGroup similar = details.findViewById(R.id.recommand_table);
			List<View> shown = new ArrayList<View>();
			// The similar-products table fills in asynchronously. The list of TextViews is cleared
			// and collected again on every poll, so views from an earlier pass do not linger.
			assertTrue(AppRunner.waitFor(() -> {
				shown.clear();
				collect(similar, TextView.class, shown);
				return shown.stream().anyMatch(v -> ((TextView) v).getText().toString().equals("海南香蕉 3斤装"));
			}));
			View banana = shown.stream().filter(v -> ((TextView) v).getText().toString().equals("海南香蕉 3斤装")).findFirst().get();
			// The title text itself may not hold the click listener. The loop climbs the parent
			// chain to the first view that does and clicks that view.
			while (!banana.hasOnClickListeners())
				banana = (View) banana.getParent();
			banana.performClick();
			Activity next = openNext(pkg + ".activity.ProductDetails");
			assertTrue(AppRunner.waitFor(() -> "海南香蕉 3斤装".equals(text(next, R.id.notificationTitle))));

			// The first details screen is paused and stopped before returning to the home tab. The
			// browsing history there opens as a ProductListActivity shown in grid mode.
			screen.pause().stop();
			BrowseJobsTest.lastMain.getTabHost().setCurrentTab(0);
			AppRunner.idleFor(100);
			Activity home = BrowseJobsTest.lastMain.getCurrentActivity();
			byText(home.getWindow().getDecorView(), "浏览历史").performClick();
			Activity history = openNext(pkg + ".activity.productlist.ProductListActivity");
			android.widget.GridView grid = productGrid(history);
			assertTrue(AppRunner.waitFor(() -> grid.getAdapter().getCount() > 0));
			// The loop keeps the last row whose id is 101. It must find at least one, and that row
			// reopens the apple's details.
			int row = -1;
			for (int i = 0; i < grid.getAdapter().getCount(); i++)
				if (((ProductBriefInfoBean) grid.getAdapter().getItem(i)).getId() == 101)
					row = i;
			assertTrue(row >= 0);
			tapRow(grid, row);
			Activity again = openNext(pkg + ".activity.ProductDetails");
			assertTrue(AppRunner.waitFor(() -> "红富士苹果 5斤装".equals(text(again, R.id.notificationTitle))));
		}
	}

	@Test
	public void quantityStopsAtOneAndAtTheStockAndTheCartBadgeCountsWhatIsAdded() throws Exception {
		for (String pkg : VERSIONS) {
			Activity details = details(pkg, "花生油");
			int inCart = com.evralin.bean.BuyCart.shareCart().getCartItemCount();
			// At quantity 1 the minus button leaves the count at 1. Then 17 plus clicks take it
			// from 1 to 18, the stock of this product.
			details.findViewById(R.id.jianhao).performClick();
			assertEquals("1", text(details, R.id.tvProductNumber));
			for (int i = 1; i < 18; i++)
				details.findViewById(R.id.jiahao).performClick();
			assertEquals("18", text(details, R.id.tvProductNumber));
			// The 19th unit is refused with a toast, and the number stays at 18.
			details.findViewById(R.id.jiahao).performClick();
			assertEquals("没有更多存货了", ShadowToast.getTextOfLatestToast());
			assertEquals("18", text(details, R.id.tvProductNumber));
			details.findViewById(R.id.add_to_cart_button).performClick();
			assertEquals("成功加入18件到购物车", ShadowToast.getTextOfLatestToast());
			// After a successful add the quantity resets to 1, and the cart badge shows the
			// earlier count plus 18.
			assertEquals("1", text(details, R.id.tvProductNumber));
			assertEquals(String.valueOf(inCart + 18), badge());
			details.findViewById(R.id.add_to_cart_button).performClick();
			// With the whole stock already in the cart, a second add is refused as sold out.
			assertEquals("抱歉，这个商品已经卖完了", ShadowToast.getTextOfLatestToast());
		}
	}

	/** The latest sign-in screen started for a result. */
	static org.robolectric.shadows.ShadowActivity.IntentForResult nextForResult(Activity a) {
		// Drains every intent started for a result and keeps the last one whose class ends in
		// ".SignIn". It returns null if there is none. Because the queue is emptied, a later call
		// sees only newer starts.
		org.robolectric.shadows.ShadowActivity.IntentForResult r, signIn = null;
		while ((r = org.robolectric.Shadows.shadowOf(a).getNextStartedActivityForResult()) != null)
			if (r.intent.getComponent().getClassName().endsWith(".SignIn"))
				signIn = r;
		return signIn;
	}

	/** The choice a grid of the variant window offers at position, as shown in the window. */
	static View choice(View window, int property, int position) {
		// property is the row index in the window's ListView. A fresh row view is built, then a
		// fresh choice view from that row's grid. Both come from their adapters, so clicks on them
		// reach the adapter's handlers.
		ListView rows = window.findViewById(R.id.listview);
		View row = rows.getAdapter().getView(property, null, rows);
		android.widget.GridView grid = row.findViewById(R.id.propertyGridView);
		return grid.getAdapter().getView(position, null, grid);
	}

	@Test
	public void variantWindowAsksForAStyleAndKeepsTheQuantityWithinItsStock() throws Exception {
		for (String pkg : VERSIONS) {
			Activity details = details(pkg, "矿泉水");
			// The window's properties load asynchronously. The checked exception from the field
			// lookup is wrapped because the lambda cannot throw it.
			Object window = field(details, "choosePropertyWindow");
			assertTrue(AppRunner.waitFor(() -> {
				try {
					return field(window, "properties") != null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}));
			// For a product with several styles, the plus button on the details page opens the
			// variant popup.
			details.findViewById(R.id.jiahao).performClick();
			android.widget.PopupWindow popup = org.robolectric.Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).getLatestPopupWindow();
			assertTrue(popup.isShowing());
			View view = popup.getContentView();
			// Before any style is chosen, both add-to-cart and plus are refused, each with its own
			// toast.
			byText(view, "加入购物车").performClick();
			assertEquals("请先选择好商品属性", ShadowToast.getTextOfLatestToast());
			byText(view, "+").performClick();
			assertEquals("请先选择商品属性", ShadowToast.getTextOfLatestToast());

			choice(view, 0, 1).performClick(); // 1.5升
			choice(view, 1, 1).performClick(); // 整箱
			AppRunner.idleFor(100);
			assertEquals("清泉矿泉水 1.5升×12瓶", ((TextView) view.findViewById(R.id.productName)).getText().toString());
			// After these choices the stock is 12. Eleven clicks take the count from 1 to 12, and
			// one more click is refused.
			for (int i = 1; i < 12; i++)
				byText(view, "+").performClick();
			assertEquals("12", ((TextView) view.findViewById(R.id.tvProductNumber)).getText().toString());
			byText(view, "+").performClick();
			assertEquals("库存不足了", ShadowToast.getTextOfLatestToast());
			int inCart = com.evralin.bean.BuyCart.shareCart().getCartItemCount();
			byText(view, "加入购物车").performClick();
			assertEquals("成功加入12件到购物车", ShadowToast.getTextOfLatestToast());
			assertEquals(inCart + 12, com.evralin.bean.BuyCart.shareCart().getCartItemCount());
			// Dismisses the popup so it is not left showing when the next package runs.
			popup.dismiss();
		}
	}

	@Test
	public void variantDataSerializesAndTheWindowLetsGoOfItsScreenAtItsEnd() throws Exception {
		for (String pkg : VERSIONS) {
			Activity found = BrowseJobsTest.searchFor(pkg, "矿泉水");
			assertTrue(listShows(productList(found), 1));
			tapRow(productList(found), 0);
			// Counts the window's broadcast receivers before the screen exists, to measure what
			// the screen adds and later removes.
			long before = selectionReceivers();
			org.robolectric.android.controller.ActivityController<? extends Activity> screen = org.robolectric.Robolectric
					.buildActivity(cls(pkg + ".activity.ProductDetails"), AppRunner.nextStarted()).setup();
			Object window = field(screen.get(), "choosePropertyWindow");
			assertTrue(AppRunner.waitFor(() -> {
				try {
					return field(window, "properties") != null;
				} catch (Exception e) {
					throw new IllegalStateException(e);
				}
			}));
			// Writing the properties to an ObjectOutputStream throws NotSerializableException if
			// any part of them cannot be serialized.
			new java.io.ObjectOutputStream(new java.io.ByteArrayOutputStream()).writeObject(field(window, "properties"));
			assertEquals(before + 1, selectionReceivers());
			// Destroying the screen must unregister its receiver, bringing the count back to the
			// earlier value.
			screen.pause().stop().destroy();
			assertEquals(before, selectionReceivers());
		}
	}

	/** The property windows' receivers of a changed choice that LocalBroadcastManager holds. */
	static long selectionReceivers() throws Exception {
		// Reads LocalBroadcastManager's private mReceivers map and counts the keys whose class is
		// named RefreshReceiver.
		java.util.Map<?, ?> receivers = field(android.support.v4.content.LocalBroadcastManager.getInstance(app()), "mReceivers");
		return receivers.keySet().stream().filter(r -> r.getClass().getSimpleName().equals("RefreshReceiver")).count();
	}

	@Test
	public void buyNowSignsInFirstThenOpensTheNewOrder() throws Exception {
		for (String pkg : VERSIONS) {
			Activity details = details(pkg, "牙膏");
			// While signed out, buy-now shows a toast and starts SignIn for a result with request
			// code 183.
			details.findViewById(R.id.buy_at_once_button).performClick();
			assertEquals("亲，请先登录", ShadowToast.getTextOfLatestToast());
			org.robolectric.shadows.ShadowActivity.IntentForResult signIn = nextForResult(details);
			assertEquals(183, signIn.requestCode);
			assertEquals(pkg + ".activity.SignIn", signIn.intent.getComponent().getClassName());

			// After signing in, one plus click raises the quantity to 2. The Intent that opens
			// NewOrder carries that count and the from_ProductDetails.java flag.
			signIn();
			details.findViewById(R.id.jiahao).performClick();
			details.findViewById(R.id.buy_at_once_button).performClick();
			Activity order = openNext(pkg + ".activity.NewOrder");
			com.evralin.bean.BuyItemBean item = (com.evralin.bean.BuyItemBean) order.getIntent()
					.getSerializableExtra("currentBuyItemBean");
			assertEquals(2, (int) item.getNumber());
			assertTrue(order.getIntent().getBooleanExtra("from_ProductDetails.java", false));
			OrderJobsTest.restart(); // the order screen left behind mustn't hear the next sign-in
		}
	}

	@Test
	public void favouriteTurnsOnAndOffAfterSigningIn() throws Exception {
		for (String pkg : VERSIONS) {
			Activity details = details(pkg, "洗发水");
			// The favourite heart is the right button of the details navigation bar. While signed
			// out, it starts SignIn for a result.
			View heart = ((com.evralin.view.NavigationBar) details.findViewById(R.id.navigation)).getRightButton();
			heart.performClick();
			assertEquals(pkg + ".activity.SignIn", nextForResult(details).intent.getComponent().getClassName());

			signIn();
			heart.performClick();
			assertTrue(String.valueOf(ShadowToast.getTextOfLatestToast()), AppRunner.waitFor(heart::isSelected));
			// The second tap waits until the heart is clickable again, then turning the favourite
			// off clears the selection and shows a toast.
			assertTrue(AppRunner.waitFor(heart::isClickable));
			heart.performClick();
			assertTrue(AppRunner.waitFor(() -> !heart.isSelected()));
			assertEquals("删除收藏成功", ShadowToast.getTextOfLatestToast());
			// Logs out so the next package starts again without a signed-in user.
			com.evralin.beanManger.ManagerCenter.getManagerCenter().getAccountManager().logout();
		}
	}

	@Test
	public void favouriteWaitsForTheProductAndAClosedDetailsScreenIsLeftAloneZ() throws Exception {
		favouriteWaitsForTheProductAndAClosedDetailsScreenIsLeftAlone("com.zennomex");
	}

	@Test
	public void favouriteWaitsForTheProductAndAClosedDetailsScreenIsLeftAloneL() throws Exception {
		favouriteWaitsForTheProductAndAClosedDetailsScreenIsLeftAlone("com.lanletia");
	}

	private void favouriteWaitsForTheProductAndAClosedDetailsScreenIsLeftAlone(String pkg) throws Exception {
		tab(pkg, 0);
		signIn();
		Class<? extends Activity> screen = cls(pkg + ".activity.ProductDetails");
		org.robolectric.android.controller.ActivityController<? extends Activity> missing = org.robolectric.Robolectric
				.buildActivity(screen, new android.content.Intent(app(), screen).putExtra("productId", 999)).setup();
		// Product id 999 yields the not-found toast. With no product loaded, a heart tap leaves
		// the heart unselected and still clickable.
		assertTrue(AppRunner.waitFor(() -> "没有找到该商品".equals(ShadowToast.getTextOfLatestToast())));
		View heart = ((com.evralin.view.NavigationBar) missing.get().findViewById(R.id.navigation)).getRightButton();
		heart.performClick();
		assertTrue(!heart.isSelected() && heart.isClickable());

		// a closed details screen no longer takes the picture notifications
		org.robolectric.android.controller.ActivityController<? extends Activity> details = org.robolectric.Robolectric
				.buildActivity(screen, new android.content.Intent(app(), screen).putExtra("productId", 101)).setup();
		TextView name = details.get().findViewById(R.id.notificationTitle);
		TextView counter = details.get().findViewById(R.id.image_counter);
		// Waits until product 101's name has loaded, then destroys both screens.
		assertTrue(AppRunner.waitFor(() -> name.getText().length() > 0));
		missing.pause().stop().destroy();
		details.pause().stop().destroy();
		// The counter is cleared by hand. After a PictureChangeNotification is posted, it must
		// still be empty, which shows the destroyed screen no longer responds.
		counter.setText("");
		com.evralin.util.NotificationCenter.defaultCenter().postNotification("PictureChangeNotification");
		assertEquals("", counter.getText().toString());
	}
}

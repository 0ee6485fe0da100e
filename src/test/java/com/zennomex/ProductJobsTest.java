package com.zennomex;

import static com.zennomex.BrowseJobsTest.byText;
import static com.zennomex.BrowseJobsTest.listShows;
import static com.zennomex.BrowseJobsTest.openNext;
import static com.zennomex.BrowseJobsTest.productGrid;
import static com.zennomex.BrowseJobsTest.productList;
import static com.zennomex.BrowseJobsTest.pull;
import static com.zennomex.BrowseJobsTest.rowText;
import static com.zennomex.BrowseJobsTest.tab;
import static com.zennomex.BrowseJobsTest.tapRow;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.evralin.bean.ProductBriefInfoBean;
import com.evralin.beanManger.MarketManager;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/** Market tab, product lists and product details, in both versions, against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class ProductJobsTest {
	private static final String[] VERSIONS = { "com.zennomex", "com.lanletia" };

	@BeforeClass
	public static void startServer() {
		AppRunner.startServer();
	}

	@After
	public void reset() throws Exception {
		AppRunner.reset();
		BrowseJobsTest.forgetFloatCarts();
	}

	/** Market tab -> 生鲜水果 -> 水果: the product list of the type. */
	static Activity fruitList(String pkg) throws Exception {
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

	static List<Integer> ids(ListView list) {
		List<Integer> out = new ArrayList<Integer>();
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			out.add(((ProductBriefInfoBean) list.getAdapter().getItem(i)).getId());
		return out;
	}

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
			assertEquals(List.of(103, 101, 102), ids(list));
			products.findViewById(R.id.btn_by_price).performClick();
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
			bar.getRightButton().performClick();
			assertEquals(View.VISIBLE, productGrid(products).getVisibility());
			assertEquals(View.GONE, productList(products).getVisibility());
			assertEquals(3, productGrid(products).getAdapter().getCount());
			bar.getRightButton().performClick();
			assertEquals(View.VISIBLE, productList(products).getVisibility());
			assertEquals(View.GONE, productGrid(products).getVisibility());
		}
	}

	@Test
	public void productListPagesOnPullUpAndReloadsOnPullDown() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = BrowseJobsTest.searchFor(pkg, " ");
			PullToRefreshListView pulled = products.findViewById(R.id.pull_refresh_list);
			ListView list = pulled.getRefreshableView();
			assertTrue(listShows(list, 12));
			assertTrue(hint(products).endsWith("共搜索到21件"));
			list.setSelection(11);
			AppRunner.idleFor(100);
			pull(pulled, false);
			assertTrue(listShows(list, 21));
			pull(pulled, true);
			assertTrue(listShows(list, 12));
		}
	}

	@Test
	public void oneTapAddsASingleStyleProductAndTheFloatingCartOpensTheCartTab() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			ListView list = productList(products);
			assertTrue(listShows(list, 3));
			View row = list.getAdapter().getView(1, null, list);
			row.findViewById(R.id.btn_buynow).performClick();
			assertEquals("成功加入1件到购物车", ShadowToast.getTextOfLatestToast());
			View floatCart = floatCartLayout(pkg);
			assertEquals("1", ((TextView) floatCart.findViewById(R.id.item_num)).getText().toString());
			floatCart.findViewById(R.id.float_cart).performClick();
			assertEquals(3, BrowseJobsTest.lastMain.getTabHost().getCurrentTab());
		}
	}

	@Test
	public void oneTapRefusesSoldOutAndManyStyleProducts() throws Exception {
		for (String pkg : VERSIONS) {
			Activity products = fruitList(pkg);
			ListView list = productList(products);
			assertTrue(listShows(list, 3));
			int soldOut = ids(list).indexOf(103);
			list.getAdapter().getView(soldOut, null, list).findViewById(R.id.btn_buynow).performClick();
			assertEquals("sorry,没有货了", ShadowToast.getTextOfLatestToast());

			Activity water = BrowseJobsTest.searchFor(pkg, "矿泉水");
			ListView waterList = productList(water);
			assertTrue(listShows(waterList, 1));
			waterList.getAdapter().getView(0, null, waterList).findViewById(R.id.btn_buynow).performClick();
			assertEquals("当前商品需要进入详情页面进行选择操作", ShadowToast.getTextOfLatestToast());
		}
	}

	@Test
	public void zennomexRefreshButtonReloadsAnEmptyCatalog() throws Exception {
		Activity lMarket = tab("com.lanletia", 2);
		assertEquals(View.GONE, lMarket.findViewById(R.id.tv_sx).getVisibility());

		MarketManager manager = com.evralin.beanManger.ManagerCenter.getManagerCenter().getMarketManager();
		Field ready = MarketManager.class.getDeclaredField("mCatalogReady");
		ready.setAccessible(true);
		ready.setBoolean(manager, false); // as after a failed first load
		manager.getCatalog(-1).clear();
		Activity market = tab("com.zennomex", 2);
		ListView top = market.findViewById(R.id.lv_market_top_catalog);
		assertEquals(0, top.getAdapter().getCount());
		View refresh = market.findViewById(R.id.tv_sx);
		assertEquals(View.VISIBLE, refresh.getVisibility());
		refresh.performClick();
		assertTrue(listShows(top, 5));
	}

	/** The floating cart overlay of the version. */
	static View floatCartLayout(String pkg) throws Exception {
		Class<?> cls = Class.forName(pkg + ".view.FloatCartView");
		Object view = cls.getMethod("getView").invoke(null);
		Field layout = cls.getDeclaredField("floatCartLayout");
		layout.setAccessible(true);
		return (View) layout.get(view);
	}
}

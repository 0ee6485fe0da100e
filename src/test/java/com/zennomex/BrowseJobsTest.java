package com.zennomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.evralin.view.ImageViewPager;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;

/** Home, benefits, browse history and store notices, in both versions, against the shop server. */
@RunWith(RobolectricTestRunner.class)
public class BrowseJobsTest {
	private static final String[] VERSIONS = { "com.zennomex", "com.lanletia" };

	@BeforeClass
	public static void startServer() {
		AppRunner.startServer();
	}

	@After
	public void reset() {
		AppRunner.reset();
	}

	/** Splash -> Main of the version, then the given tab's screen. */
	static Activity tab(String pkg, int index) throws Exception {
		@SuppressWarnings("unchecked")
		TabActivity main = AppRunner.launch((Class<? extends Activity>) Class.forName(pkg + ".activity.Splash"));
		main.getTabHost().setCurrentTab(index);
		AppRunner.idleFor(100);
		return main.getCurrentActivity();
	}

	static void collect(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, out);
	}

	static Object bridge(Activity home) {
		WebView web = home.findViewById(R.id.promotion_webView);
		return shadowOf(web).getJavascriptInterface("Home");
	}

	static Intent call(Activity home, String method, Object... args) throws Exception {
		Object bridge = bridge(home);
		for (Method m : bridge.getClass().getMethods())
			if (m.getName().equals(method))
				m.invoke(bridge, args);
		return AppRunner.nextStarted();
	}

	@Test
	public void homeSlidesShowAndOpenTheirPageOrProducts() throws Exception {
		for (String pkg : VERSIONS) {
			Activity home = tab(pkg, 0);
			ImageViewPager pager = home.findViewById(R.id.top_ads);
			assertTrue(AppRunner.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() == 3));
			List<View> images = new ArrayList<View>();
			AppRunner.waitFor(() -> {
				images.clear();
				collect(pager, android.widget.ImageView.class, images);
				return !images.isEmpty();
			});
			images.get(0).performClick();
			Intent list = AppRunner.nextStarted();
			assertEquals(pkg + ".activity.productlist.ProductListActivity", list.getComponent().getClassName());
			assertEquals(4, list.getIntExtra("engineType", -1));
			Activity products = AppRunner.open(list);
			assertTrue(AppRunner.waitFor(() -> ((android.widget.ListView) products.findViewById(R.id.pull_refresh_list)
					.findViewById(android.R.id.list)) != null));
		}
	}
}

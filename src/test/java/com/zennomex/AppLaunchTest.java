/*
 * Launches each of the two app versions from its own Splash screen, checks that it lands on that
 * version's Main, then shows every tab in turn and checks the screen class behind it.
 */
package com.zennomex;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.TabActivity;

import org.junit.Test;

/** Each version starts from its own Splash, reaches its own Main, and each of the five tabs opens. */
public class AppLaunchTest extends AppTest {
	@Test
	public void zennomexStartsWithItsFiveTabs() throws Exception {
		checkTabs(com.zennomex.activity.Splash.class, com.zennomex.activity.Main.class,
				com.zennomex.activity.NewHome.class, com.zennomex.activity.search.NewSearch.class,
				com.zennomex.activity.Market.class, com.zennomex.activity.NewCart.class,
				com.zennomex.activity.Mine.class);
	}

	@Test
	public void lanletiaStartsWithItsFiveTabs() throws Exception {
		checkTabs(com.lanletia.activity.Splash.class, com.lanletia.activity.Main.class,
				com.lanletia.activity.NewHome.class, com.lanletia.activity.search.NewSearch.class,
				com.lanletia.activity.Market.class, com.lanletia.activity.NewCart.class,
				com.lanletia.activity.Mine.class);
	}

	/**
	 * The tab classes must come in tab-index order, since tabs[i] is compared with the screen
	 * shown at index i.
	 */
	private static void checkTabs(Class<? extends Activity> splash, Class<?> mainClass, Class<?>... tabs)
			throws Exception {
		TabActivity main = AppRunner.launch(splash);
		assertEquals(mainClass, main.getClass());
		for (int i = 0; i < tabs.length; i++) {
			// openTab idles the looper after switching, so the tab's screen exists before it is
			// read.
			assertEquals(tabs[i], openTab(main, i).getClass());
		}
	}
}

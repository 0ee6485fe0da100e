package com.zennomex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** Temporary: PNGs of the browse screens (not a test). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class BrowseScreensPeek {
	@BeforeClass
	public static void startServer() {
		AppRunner.startServer();
	}

	@After
	public void reset() throws Exception {
		AppRunner.reset();
		BrowseJobsTest.forgetFloatCarts();
	}

	static void png(String name, View window) throws Exception {
		long end = System.currentTimeMillis() + 1500;
		AppRunner.waitFor(() -> System.currentTimeMillis() > end);
		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		try (FileOutputStream out = new FileOutputStream(new File("/tmp/browse-screens", name + ".png"))) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
	}

	@Test
	public void peek() throws Exception {
		for (String pkg : new String[] { "com.zennomex", "com.lanletia" }) {
			String v = pkg.substring(4);
			Activity home = BrowseJobsTest.tab(pkg, 0);
			png(v + "-home", BrowseJobsTest.lastMain.getWindow().getDecorView());
			BrowseJobsTest.lastMain.getTabHost().setCurrentTab(1);
			png(v + "-search", BrowseJobsTest.lastMain.getWindow().getDecorView());
			BrowseJobsTest.lastMain.getTabHost().setCurrentTab(2);
			png(v + "-market", BrowseJobsTest.lastMain.getWindow().getDecorView());
			Activity products = ProductJobsTest.fruitList(pkg);
			png(v + "-list", products.getWindow().getDecorView());
			((com.evralin.view.NavigationBar) products.findViewById(R.id.navigationBar)).getRightButton().performClick();
			png(v + "-grid", products.getWindow().getDecorView());
			Activity empty = BrowseJobsTest.searchFor(pkg, "没有这种东西");
			png(v + "-empty", empty.getWindow().getDecorView());
			Activity details = ProductJobsTest.details(pkg, "苹果汁");
			png(v + "-details", details.getWindow().getDecorView());
		}
	}
}

package com.zennomex;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.BeforeClass;
import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/**
 * The start command (README): starts the shop server on localhost and launches each version's
 * Splash under Robolectric, the app's host here, until its Main shows; prints the text on the
 * screen and saves a PNG of the window to screens/. Not part of the test run (no "Test" name).
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp")
public class StartApp extends AppTest {
	@BeforeClass
	public static void startServer() {
		AppRunner.startServer();
		System.out.println("shop server: http://127.0.0.1:" + System.getProperty("shop.port") + "/");
	}

	@Test
	public void zennomex() throws Exception {
		show("zennomex", AppRunner.launch(com.zennomex.activity.Splash.class));
	}

	@Test
	public void lanletia() throws Exception {
		show("lanletia", AppRunner.launch(com.lanletia.activity.Splash.class));
	}

	private static void show(String name, Activity main) throws Exception {
		long end = System.currentTimeMillis() + 3000;
		AppRunner.waitFor(() -> System.currentTimeMillis() > end);
		View window = main.getWindow().getDecorView();
		System.out.println("== " + main.getClass().getName() + " ==\n" + texts(window, '\n', true));

		Bitmap bitmap = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(bitmap));
		File file = new File("screens", name + "-main.png");
		file.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("saved " + file.getAbsolutePath());
	}
}

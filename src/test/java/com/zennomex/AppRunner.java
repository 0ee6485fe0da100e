package com.zennomex;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.time.Duration;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/**
 * Test helper: one shop server on localhost, started from @BeforeClass (Robolectric creates the
 * Application before @Before); the app's process-wide singletons cleared after each test
 * (Robolectric keeps static fields between tests); the app started from a Splash screen the way a
 * user starts it.
 */
public final class AppRunner {
	private static ShopServer server;

	/** Classes whose static state the app builds up while it runs. */
	private static final String[] STATEFUL = { "com.evralin.beanManger.ManagerCenter",
			"com.evralin.beanManger.AccountManager", "com.evralin.beanManger.ContactManager",
			"com.evralin.beanManger.MarketManager", "com.evralin.beanManger.OrderManager",
			"com.evralin.beanManger.FavouriteManager", "com.evralin.bean.Payments", "com.evralin.bean.AboutUrls",
			"com.evralin.bean.BuyCart", "com.evralin.bean.BrowseHistoryBean", "com.evralin.util.NotificationCenter",
			"com.zennomex.MyApplication", "com.zennomex.activity.Main", "com.lanletia.activity.Main" };

	private AppRunner() {
	}

	/** Starts the shop server once and points the app at it; call from @BeforeClass. */
	public static void startServer() {
		if (server == null) {
			server = ShopServer.start(0);
			System.setProperty("shop.host", "127.0.0.1");
			System.setProperty("shop.port", String.valueOf(server.getPort()));
		}
	}

	/** Forgets the app's static state, so that the next test's Application starts afresh. */
	public static void reset() {
		for (String name : STATEFUL) {
			clearStatics(name);
		}
	}

	private static void clearStatics(String className) {
		try {
			Class<?> cls = Class.forName(className);
			for (Field field : cls.getDeclaredFields()) {
				int mod = field.getModifiers();
				if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == cls
						&& cls.getSimpleName().equals("NotificationCenter")) {
					// made when the class loads, never again: a new, empty one
					Constructor<?> constructor = cls.getDeclaredConstructor();
					constructor.setAccessible(true);
					field.setAccessible(true);
					field.set(null, constructor.newInstance());
				} else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && !field.getType().isPrimitive()) {
					field.setAccessible(true);
					field.set(null, null);
				} else if (Modifier.isStatic(mod) && !Modifier.isFinal(mod) && field.getType() == int.class) {
					field.setAccessible(true);
					field.setInt(null, 0);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Runs the main looper (and lets background requests finish) until the condition holds. */
	public static boolean waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return true;
			}
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
				return false;
			}
		}
		return false;
	}

	/** Lets the main looper run the given time of the app's clock, e.g. a splash delay. */
	public static void idleFor(long millis) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
	}

	/** The next screen the app asked to start, or null. */
	public static Intent nextStarted() {
		Application app = RuntimeEnvironment.getApplication();
		return shadowOf(app).getNextStartedActivity();
	}

	/**
	 * Robolectric's ActivityThread has no system context, which the framework's LocalActivityManager
	 * needs to start the screens of Main's tabs; the application's own context stands in for it.
	 */
	private static void giveHostASystemContext() {
		try {
			Object thread = Class.forName("android.app.ActivityThread").getMethod("currentActivityThread").invoke(null);
			Field field = thread.getClass().getDeclaredField("mSystemContext");
			field.setAccessible(true);
			if (field.get(thread) == null) {
				field.set(thread, RuntimeEnvironment.getApplication().getBaseContext());
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	/** Opens the screen an Intent names, as the system would. */
	public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
		giveHostASystemContext();
		return Robolectric.buildActivity(cls, intent).setup().get();
	}

	/** Starts the app from a Splash screen and returns the Main screen it opens after its delay. */
	public static <T extends Activity> T launch(Class<? extends Activity> splash) throws ClassNotFoundException {
		Robolectric.buildActivity(splash).setup();
		idleFor(1100);
		return open(nextStarted());
	}
}

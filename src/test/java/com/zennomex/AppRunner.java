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
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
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
			"com.evralin.beanManger.AccountManager", "com.evralin.bean.Payments", "com.evralin.bean.AboutUrls",
			"com.evralin.bean.BuyCart", "com.evralin.bean.BrowseHistoryBean", "com.zennomex.MyApplication",
			"com.zennomex.activity.Main", "com.lanletia.activity.Main", "com.zennomex.view.FloatCartView",
			"com.lanletia.view.FloatCartView", "com.evralin.view.ImageViewPager$ImageViewPagerAdapter",
			"com.lanletia.util.ConsultProductUtil" };

	/** Singletons made when their class loads, and never again: each gets a new instance. */
	private static final String[] MADE_AT_LOAD = { "com.evralin.beanManger.OrderManager",
			"com.evralin.beanManger.FavouriteManager" };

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

	/** The shop server startServer() started. */
	static ShopServer server() {
		return server;
	}

	/**
	 * Forgets the app's static state, so that the next test's Application starts afresh: screens
	 * leave NotificationCenter (the managers that live as long as the process stay), lazily made
	 * singletons and the app's flags are cleared, the singletons made at class load are made anew.
	 */
	public static void reset() {
		try {
			Object center = Class.forName("com.evralin.util.NotificationCenter").getMethod("defaultCenter").invoke(null);
			Field observables = center.getClass().getDeclaredField("observableMap");
			observables.setAccessible(true);
			for (Object observable : ((Map<?, ?>) observables.get(center)).values()) {
				Field observerMap = observable.getClass().getField("observerMap");
				observerMap.setAccessible(true);
				Map<?, ?> observers = (Map<?, ?>) observerMap.get(observable);
				for (Object observer : new ArrayList<Object>(observers.keySet())) {
					if (!livesForTheProcess(observer)) {
						center.getClass().getMethod("removeObserver", Object.class).invoke(center, observer);
					}
				}
			}
			for (String name : STATEFUL) {
				for (Field field : staticFields(Class.forName(name))) {
					if (field.getType() == boolean.class) {
						field.setBoolean(null, false);
					} else if (!field.getType().isPrimitive()) {
						field.set(null, null);
					}
				}
			}
			// the update stand-in keeps the last screen's listener
			Class.forName("com.umeng.update.UmengUpdateAgent").getMethod("setUpdateListener",
					Class.forName("com.umeng.update.UmengUpdateListener")).invoke(null, (Object) null);
			// fetches of the payment ways are counted per process
			for (Field field : staticFields(Class.forName("com.evralin.bean.Payments"))) {
				if (field.getName().equals("request_time")) {
					field.setInt(null, 0);
				}
			}
			for (String name : MADE_AT_LOAD) {
				Class<?> cls = Class.forName(name);
				Constructor<?> constructor = cls.getDeclaredConstructor();
				constructor.setAccessible(true);
				for (Field field : staticFields(cls)) {
					if (field.getType() == cls) {
						field.set(null, constructor.newInstance());
					}
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}

	private static List<Field> staticFields(Class<?> cls) {
		List<Field> fields = new ArrayList<Field>();
		for (Field field : cls.getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) && !Modifier.isFinal(mod)) {
				field.setAccessible(true);
				fields.add(field);
			}
		}
		return fields;
	}

	/** A singleton held in a static final field of its own class, such as ContactManager. */
	private static boolean livesForTheProcess(Object observer) throws IllegalAccessException {
		for (Field field : observer.getClass().getDeclaredFields()) {
			int mod = field.getModifiers();
			if (Modifier.isStatic(mod) && Modifier.isFinal(mod) && field.getType() == observer.getClass()) {
				field.setAccessible(true);
				if (field.get(null) == observer) {
					return true;
				}
			}
		}
		return false;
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

package com.zennomex;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.app.TabActivity;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ContactManager;
import com.evralin.beanManger.ManagerCenter;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Base of the Robolectric tests that run the app against the shop server: the server started once
 * from @BeforeClass, the app's static state forgotten after each test (see AppRunner); and the
 * helpers the job tests share: screens and views by name or text, the shop server's data read by
 * reflection, new accounts and signing them in.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
	/** The password of the accounts freshUser registers. */
	static final String PASSWORD = "pw1234";
	private static final Random RANDOM = new Random();

	@BeforeClass
	public static void startServer() {
		AppRunner.startServer();
	}

	@After
	public void reset() {
		AppRunner.reset();
	}

	// ------------------------------------------------------------------ screens

	static Application app() {
		return RuntimeEnvironment.getApplication();
	}

	/** A screen by its class name, e.g. "com.lanletia.activity.Splash". */
	static Class<? extends Activity> cls(String name) throws ClassNotFoundException {
		return Class.forName(name).asSubclass(Activity.class);
	}

	/** A screen of a version ("zennomex" or "lanletia"), e.g. cls("lanletia", "SignIn"). */
	static Class<? extends Activity> cls(String version, String screen) throws ClassNotFoundException {
		return cls("com." + version + ".activity." + screen);
	}

	/** Shows Main's tab at the index and returns its screen. */
	static Activity openTab(TabActivity main, int index) {
		main.getTabHost().setCurrentTab(index);
		AppRunner.idleFor(100);
		return main.getCurrentActivity();
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	static void setText(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	// ------------------------------------------------------------------ views by their text

	/**
	 * The first view under root (root first, depth first) of the type that shows exactly the text,
	 * or null; shownOnly passes over views that are not VISIBLE, with all they hold.
	 */
	static View viewWithText(View root, String text, Class<? extends TextView> type, boolean shownOnly) {
		if (shownOnly && root.getVisibility() != View.VISIBLE) {
			return null;
		}
		if (type.isInstance(root) && text.equals(((TextView) root).getText().toString())) {
			return root;
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				View found = viewWithText(((ViewGroup) root).getChildAt(i), text, type, shownOnly);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** The first view under root showing exactly this text. */
	static View byText(View root, String text) {
		View found = viewWithText(root, text, TextView.class, false);
		if (found == null) {
			throw new AssertionError("no view shows " + text);
		}
		return found;
	}

	/** The first view of the screen's window showing exactly this text. */
	static View byText(Activity a, String text) {
		return byText(a.getWindow().getDecorView(), text);
	}

	/** Every view of the type under v (v included), depth first. */
	public static void collect(View v, Class<?> type, List<View> out) {
		if (type.isInstance(v))
			out.add(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++)
				collect(((ViewGroup) v).getChildAt(i), type, out);
	}

	/**
	 * The text of every TextView under root (list rows included), each followed by the separator;
	 * shownOnly passes over views that are not VISIBLE, with all they hold, and empty texts.
	 */
	static String texts(View root, char separator, boolean shownOnly) {
		StringBuilder out = new StringBuilder();
		texts(root, separator, shownOnly, out);
		return out.toString();
	}

	private static void texts(View view, char separator, boolean shownOnly, StringBuilder out) {
		if (shownOnly && view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && (!shownOnly || ((TextView) view).getText().length() > 0)) {
			out.append(((TextView) view).getText()).append(separator);
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				texts(((ViewGroup) view).getChildAt(i), separator, shownOnly, out);
			}
		}
	}

	/** The text of every TextView the screen shows (list rows included), a line each. */
	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView(), '\n', false);
	}

	/** A field of the object, declared by its class or a superclass, read by reflection. */
	@SuppressWarnings("unchecked")
	static <T> T field(Object o, String name) throws Exception {
		for (Class<?> c = o.getClass(); c != null; c = c.getSuperclass()) {
			try {
				Field f = c.getDeclaredField(name);
				f.setAccessible(true);
				return (T) f.get(o);
			} catch (NoSuchFieldException e) {
				// look in the superclass
			}
		}
		throw new NoSuchFieldException(name);
	}

	/** How many observers the app's NotificationCenter holds for a notification name. */
	static int observers(String name) throws Exception {
		Map<String, ?> observables = field(com.evralin.util.NotificationCenter.defaultCenter(), "observableMap");
		return observables.containsKey(name) ? ((java.util.Observable) observables.get(name)).countObservers() : 0;
	}

	// ------------------------------------------------------------------ the shop server's data

	/** The Shop object behind the test server (AppRunner's server, read by reflection). */
	static Object shop() throws Exception {
		return field(AppRunner.server(), "shop");
	}

	/** One of the shop's collections, e.g. "users", "smsCodes", "products" or "orders". */
	static <T> T shopField(String name) throws Exception {
		return field(shop(), name);
	}

	/** Calls one of the shop server's own methods (test set-up and look-ups only). */
	static Object shopCall(String name, Object... args) throws Exception {
		Object shop = shop();
		for (Method m : shop.getClass().getDeclaredMethods())
			if (m.getName().equals(name) && m.getParameterCount() == args.length) {
				m.setAccessible(true);
				synchronized (shop) {
					return m.invoke(shop, args);
				}
			}
		throw new NoSuchMethodException(name);
	}

	/** The shop server's record of a user. */
	static JsonObject userOf(String user) throws Exception {
		Map<String, JsonObject> users = shopField("users");
		return users.get(user);
	}

	/** Registers a new account on the server as SignUp does (the SMS code read from the server). */
	static String freshUser() throws Exception {
		String phone = "136" + String.format("%08d", RANDOM.nextInt(100000000));
		String base = "http://127.0.0.1:" + System.getProperty("shop.port");
		JsonObject p = new JsonObject();
		p.addProperty("phone", phone);
		shopCall("call", "getSMSCode", p, "", base);
		Map<String, String> codes = shopField("smsCodes");
		JsonObject r = new JsonObject();
		r.addProperty("phone", phone);
		r.addProperty("username", phone);
		r.addProperty("password", PASSWORD);
		r.addProperty("verifyCode", codes.get(phone));
		r.addProperty("vipCard", "");
		JsonObject q = new JsonObject();
		q.add("registerInfoBean", r);
		shopCall("call", "registerEx", q, "", base);
		return phone;
	}

	/** A new account (see freshUser()) with the given points. */
	static String freshUser(int score) throws Exception {
		String phone = freshUser();
		userOf(phone).addProperty("score", score);
		return phone;
	}

	// ------------------------------------------------------------------ signing in

	static AccountManager accounts() {
		return ManagerCenter.getManagerCenter().getAccountManager();
	}

	/** A signed-in user, as the app's own sign-in stores it: signs in through AccountManager, as SignIn does. */
	static void signInAs(String username, String password) {
		signInAs(username, password, () -> true);
	}

	/** Signs in as SignIn does and waits, besides, until what the sign-in loads is there. */
	static void signInAs(String username, String password, BooleanSupplier loaded) {
		accounts().login(username, password, null);
		assertTrue(AppRunner.waitFor(() -> accounts().isLogin() && loaded.getAsBoolean()));
	}

	/** Waits until the app's requests on their way are answered; their replies wait for the main looper. */
	static void requestsAnswered() throws InterruptedException {
		CountDownLatch done = new CountDownLatch(1);
		AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
		assertTrue(done.await(10, TimeUnit.SECONDS));
	}

	/** The signed-in account's contacts have come. */
	static boolean contactsLoaded() {
		return ManagerCenter.getManagerCenter().getContactManager()
				.getState() == ContactManager.ContactManagerState.ContactManagerStateLoaded;
	}

	/** Starts the version (e.g. "com.lanletia") from Splash and, unless user is null, signs the user in. */
	static TabActivity signedInMain(String v, String user) throws Exception {
		TabActivity main = AppRunner.launch(cls(v + ".activity.Splash"));
		if (user != null) {
			signInAs(user, PASSWORD, AppTest::contactsLoaded);
		}
		return main;
	}
}

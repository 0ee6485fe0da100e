package com.zennomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.Sensor;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.webkit.WebView;
import android.widget.ListView;

import com.evralin.view.NavigationBar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;
import java.util.Map;

/** Benefits (home -> 领积分 -> CouponManager): shake for points, exchange coupons, my coupons. */
public class BenefitJobsTest extends AppTest {
	@Test
	public void shakeExchangeAndMyCouponsZ() throws Exception {
		benefitJobs("com.zennomex");
	}

	@Test
	public void shakeExchangeAndMyCouponsL() throws Exception {
		benefitJobs("com.lanletia");
	}

	private void benefitJobs(String v) throws Exception {
		String user = freshUser(150);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
		ShadowSensorManager shadowSensors = shadowOf(sensors);
		shadowSensors.addSensor(accelerometer);
		FragmentActivity benefits = openBenefits(v, user);
		assertEquals(v + ".activity.benefits.CouponManager", benefits.getClass().getName());
		Fragment shake = fragment(benefits, 0);
		Fragment coupons = fragment(benefits, 1);
		WebView shakePage = shake.getView().findViewById(R.id.webPage);
		WebView couponPage = coupons.getView().findViewById(R.id.webPage);
		assertTrue(shadowOf(shakePage).getLastLoadedUrl().startsWith("http://mall.example/m/shake")
				|| shadowOf(shakePage).getLastLoadedUrl().startsWith("javascript:"));

		// shake for points: the page shows the result, both pages get the new total
		assertTrue(shadowSensors.hasListener((SensorEventListener) shake));
		shakeOnce(shadowSensors, accelerometer);
		Map<String, JsonObject> users = shopField("users");
		assertTrue(loads(shakePage, "javascript:Shake.showSuccess("));
		int total = users.get(user).get("score").getAsInt();
		assertTrue(total > 150);
		assertEquals(total, points(benefits));
		AppRunner.waitFor(() -> true);
		assertEquals("javascript:Coupon.setJifen(" + total + ")", shadowOf(couponPage).getLastLoadedUrl());
		assertEquals("javascript:Shake.setJifen(" + total + ")", shadowOf(shakePage).getLastLoadedUrl());

		// the server's "FAIL:EXCEED" after the day's shakes stops the sensor
		for (int i = 0; i < 4; i++) {
			shakeOnce(shadowSensors, accelerometer);
			int n = i;
			assertTrue(loads(shakePage, "javascript:Shake.showSuccess("));
			assertEquals(n + 2, users.get(user).get("shakes").getAsInt());
		}
		shakeOnce(shadowSensors, accelerometer);
		assertTrue(loads(shakePage, "javascript:Shake.showHint(false)"));
		assertFalse(shadowSensors.hasListener((SensorEventListener) shake));
		total = users.get(user).get("score").getAsInt();
		assertEquals(total, points(benefits));

		// exchange for points through the page's "Exchange" bridge, after a confirm
		Object bridge = shadowOf(couponPage).getJavascriptInterface("Exchange");
		bridge.getClass().getMethod("exchangeWithJifen", int.class, int.class).invoke(bridge, 1, 100);
		assertEquals("你确定要使用100积分来兑换这张优惠券",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		int expected = total - 100;
		assertTrue(AppRunner.waitFor(() -> points(benefits) == expected));
		assertEquals("兑换成功", ShadowToast.getTextOfLatestToast());
		assertEquals(expected, users.get(user).get("score").getAsInt());
		assertEquals("javascript:Coupon.setJifen(" + expected + ")", shadowOf(couponPage).getLastLoadedUrl());
		// a free one by a click; the server refuses it twice, and refuses too few points
		Method click = bridge.getClass().getMethod("exchangeWithClick", int.class);
		click.invoke(bridge, 3);
		assertTrue(AppRunner.waitFor(() -> "兑换成功".equals(ShadowToast.getTextOfLatestToast())));
		ShadowToast.reset();
		click.invoke(bridge, 3);
		assertTrue(AppRunner.waitFor(() -> "您已经领过这张优惠券了".equals(ShadowToast.getTextOfLatestToast())));
		bridge.getClass().getMethod("exchangeWithJifen", int.class, int.class).invoke(bridge, 2, 180);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(AppRunner.waitFor(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).startsWith("积分不足")));
		assertEquals(expected, points(benefits));

		// my coupons: the registration coupon and the two exchanged
		((NavigationBar) benefits.findViewById(R.id.navigationBar)).performRightButtonClick();
		Activity mine = AppRunner.open(AppRunner.nextStarted());
		assertEquals(v + ".activity.benefits.MyCoupons", mine.getClass().getName());
		ListView list = mine.findViewById(R.id.notice_list);
		assertTrue(AppRunner.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3));
	}

	@Test
	public void pageThreadExchangeHiddenShakeTabAndLeavingBeforeTheReplyZ() throws Exception {
		pageThreadExchangeHiddenShakeTabAndLeavingBeforeTheReply("com.zennomex");
	}

	@Test
	public void pageThreadExchangeHiddenShakeTabAndLeavingBeforeTheReplyL() throws Exception {
		pageThreadExchangeHiddenShakeTabAndLeavingBeforeTheReply("com.lanletia");
	}

	/**
	 * The page calls the bridge on its own thread; the shake page listens only while it is the tab
	 * shown, also after the screen comes back, and not before it is attached; an exchange answered
	 * after the screen closed still lowers the account's points, and the page may still finish.
	 */
	private void pageThreadExchangeHiddenShakeTabAndLeavingBeforeTheReply(String v) throws Exception {
		String user = freshUser(150);
		SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
		shadowOf(sensors).addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
		TabActivity main = signedInMain(v, user);
		main.getTabHost().setCurrentTab(0);
		byText(main.getCurrentActivity(), "领积分").performClick();
		org.robolectric.android.controller.ActivityController<? extends FragmentActivity> screen = org.robolectric.Robolectric
				.buildActivity(Class.forName(v + ".activity.benefits.CouponManager").asSubclass(FragmentActivity.class),
						AppRunner.nextStarted()).setup();
		AppRunner.idleFor(100);
		FragmentActivity benefits = screen.get();
		Fragment shake = fragment(benefits, 0);
		WebView couponPage = fragment(benefits, 1).getView().findViewById(R.id.webPage);

		// a page the pager marks shown before it is attached has nothing to listen with yet
		shake.getClass().getDeclaredConstructor().newInstance().setUserVisibleHint(true);

		// the coupon tab shown: the shake page stops listening, also once the screen comes back
		assertTrue(shadowOf(sensors).hasListener((SensorEventListener) shake));
		((android.support.v4.view.ViewPager) benefits.findViewById(R.id.pager)).setCurrentItem(1);
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) shake));
		screen.pause().resume();
		assertFalse(shadowOf(sensors).hasListener((SensorEventListener) shake));

		// the exchange asked from the page's thread
		Object bridge = shadowOf(couponPage).getJavascriptInterface("Exchange");
		Throwable[] failed = new Throwable[1];
		Thread page = new Thread(() -> {
			try {
				bridge.getClass().getMethod("exchangeWithJifen", int.class, int.class).invoke(bridge, 1, 100);
			} catch (Throwable e) {
				failed[0] = e;
			}
		});
		page.start();
		page.join();
		assertEquals(null, failed[0]);
		AppRunner.idleFor(10);
		assertEquals("你确定要使用100积分来兑换这张优惠券",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// confirmed (the dialog hands the tap on as the looper's next task), then the screen closes
		// before the reply
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).runOneTask();
		screen.pause().stop().destroy();
		assertTrue(AppRunner.waitFor(() -> accounts().getAccount().getScore() == 50));
		assertEquals(50, userOf(user).get("score").getAsInt());
		// the coupon page finishing its load after the screen closed
		shadowOf(couponPage).getWebViewClient().onPageFinished(couponPage, couponPage.getUrl());
	}

	@Test
	public void getBonusSignsInFirstZ() throws Exception {
		getBonusSignsInFirst("com.zennomex");
	}

	@Test
	public void getBonusSignsInFirstL() throws Exception {
		getBonusSignsInFirst("com.lanletia");
	}

	private void getBonusSignsInFirst(String v) throws Exception {
		TabActivity main = signedInMain(v, null);
		main.getTabHost().setCurrentTab(0);
		byText(main.getCurrentActivity(), "领积分").performClick();
		assertEquals(v + ".activity.SignIn", AppRunner.nextStarted().getComponent().getClassName());
	}

	private static FragmentActivity openBenefits(String v, String user) throws Exception {
		TabActivity main = signedInMain(v, user);
		main.getTabHost().setCurrentTab(0);
		byText(main.getCurrentActivity(), "领积分").performClick();
		FragmentActivity a = AppRunner.open(AppRunner.nextStarted());
		AppRunner.idleFor(100);
		return a;
	}

	/** The pager's fragment at a position, by the tag FragmentPagerAdapter gives it. */
	private static Fragment fragment(FragmentActivity a, int position) {
		Fragment f = a.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + position);
		assertTrue(f != null);
		return f;
	}

	/**
	 * Runs the main looper one task at a time until the page is sent the given script (a later
	 * task may send it another one, so the whole queue is not run at once).
	 */
	private static boolean loads(WebView page, String script) {
		long end = System.currentTimeMillis() + 10000;
		org.robolectric.shadows.ShadowLooper looper = shadowOf(android.os.Looper.getMainLooper());
		while (System.currentTimeMillis() < end) {
			String last = shadowOf(page).getLastLoadedUrl();
			if (last != null && last.startsWith(script)) {
				return true;
			}
			if (!looper.isIdle()) {
				looper.runOneTask();
			} else {
				try {
					Thread.sleep(10);
				} catch (InterruptedException e) {
					return false;
				}
			}
		}
		return false;
	}

	private static void shakeOnce(ShadowSensorManager sensors, Sensor accelerometer) {
		sensors.sendSensorEventToListeners(
				SensorEventBuilder.newBuilder().setSensor(accelerometer).setValues(new float[] { 2f, 25f, 9.8f }).build());
	}

	private static int points(Activity benefits) {
		try {
			Method m = benefits.getClass().getDeclaredMethod("getCurrentJiFen");
			m.setAccessible(true);
			return (Integer) m.invoke(benefits);
		} catch (ReflectiveOperationException e) {
			throw new IllegalStateException(e);
		}
	}
}

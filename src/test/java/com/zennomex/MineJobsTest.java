/*
 * Drives the Mine tab's jobs in both versions under Robolectric: contacts, favourites, settings,
 * Main's menu and back key, and the web screen. Each check runs against the shop server and the
 * app's process-wide singletons. ManagerCenter's managers, BuyCart's shared cart and
 * MyApplication's static flags outlive a single screen, so tests read their baselines, sign out or
 * clear the cart where a later step depends on it. Started screens are consumed in order through
 * AppRunner and Robolectric shadows. The helpers at the end open Mine's rows, pick region items
 * from list dialogs, submit forms and catch System.exit through a temporary SecurityManager.
 */
package com.zennomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.app.TabActivity;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evralin.bean.OrderContactInfoBean;
import com.evralin.beanManger.ContactManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.util.NotificationCenter;
import com.evralin.view.NavigationBar;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Mine's jobs in both versions, reached from Splash -> Main -> the Mine tab: contacts and
 * favourites; and the settings, Main's options menu and back keys, and the web screen.
 */
public class MineJobsTest extends AppTest {
	// ------------------------------------------------------------------ contacts

	@Test
	public void contactsAddEditDefaultDeleteAndPickZ() throws Exception {
		// Each job runs in its own test method for zennomex and for lanletia.
		contactJobs("com.zennomex");
	}

	@Test
	public void contactsAddEditDefaultDeleteAndPickL() throws Exception {
		contactJobs("com.lanletia");
	}

	private void contactJobs(String v) throws Exception {
		// Signed in as a new user made by freshUser(0), so the address book opens empty.
		signedInMain(v, freshUser(0));
		Activity contacts = fromMine(v, R.id.address);
		assertEquals(v + ".activity.contacts.MyContactsActivity", contacts.getClass().getName());
		// The empty-book toast appears as soon as the screen opens.
		assertEquals("地址簿为空", ShadowToast.getTextOfLatestToast());

		// add: the code's checks, then the three pickers
		Activity edit = AppRunner.open(clickForResult(contacts, byText(contacts, "新增收货地址"), 102));
		// Validation goes in a fixed order: name, then district, then street. Each press stops at
		// the first gap and raises its toast.
		setText(edit, R.id.et_receiver_name, "");
		edit.findViewById(R.id.btn_submit_or_save).performClick();
		assertEquals("姓名呢？", ShadowToast.getTextOfLatestToast());
		setText(edit, R.id.et_receiver_name, "张三");
		setText(edit, R.id.et_receiver_phone, "13700001111");
		edit.findViewById(R.id.btn_submit_or_save).performClick();
		assertEquals("请选择区县", ShadowToast.getTextOfLatestToast());
		pick(edit, R.id.tv_receiver_address_province, "浙江省");
		pick(edit, R.id.tv_receiver_address_city, "杭州市");
		pick(edit, R.id.tv_receiver_address_area, "西湖区");
		edit.findViewById(R.id.btn_submit_or_save).performClick();
		assertEquals("请填写详细地址", ShadowToast.getTextOfLatestToast());
		setText(edit, R.id.et_receiver_address, "文三路1号");
		// submit returns the edit screen's result intent, which is handed to the list as if the
		// edit screen had just closed.
		Intent added = submit(edit, "添加成功");
		// receiveResult matches this intent against the request the list started for the edit
		// screen's class.
		shadowOf(contacts).receiveResult(new Intent(edit, edit.getClass()), Activity.RESULT_OK, added);
		ListView list = contacts.findViewById(R.id.lv_my_contacts);
		assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 1));
		OrderContactInfoBean first = (OrderContactInfoBean) list.getAdapter().getItem(0);
		assertEquals("浙江省", first.getProvince());
		assertEquals("西湖区", first.getCounty());

		// a second one, edited from the list, then made the default
		ContactManager cm = ManagerCenter.getManagerCenter().getContactManager();
		OrderContactInfoBean second = new OrderContactInfoBean();
		second.setRecevier("李四");
		second.setMobile("13700002222");
		second.setProvince("北京市");
		second.setCity("北京市");
		second.setCounty("朝阳区");
		second.setStreet("建国路2号");
		second.setDeliverType("EXPRESS");
		second.setBuyerName(ManagerCenter.getManagerCenter().getAccountManager().getAccount().getUsername());
		cm.addOrderContactInfo(second, (ok, msg, x) -> { });
		assertTrue(AppRunner.waitFor(() -> list.getAdapter().getCount() == 2));
		// A null view at position 1 is enough for the list's item handler to open that contact for
		// editing.
		list.performItemClick(null, 1, 1);
		edit = AppRunner.open(shadowOf(contacts).getNextStartedActivityForResult().intent);
		assertEquals("李四", ((TextView) edit.findViewById(R.id.et_receiver_name)).getText().toString());
		setText(edit, R.id.et_receiver_address, "建国路3号");
		submit(edit, "更新成功");
		// The edited street shows in row 1 at once, before the manager's list reports two
		// contacts.
		assertEquals("建国路3号", ((OrderContactInfoBean) list.getAdapter().getItem(1)).getStreet());
		assertTrue(AppRunner.waitFor(() -> cm.getContactList().size() == 2));
		list.performItemClick(null, 1, 1);
		edit = AppRunner.open(shadowOf(contacts).getNextStartedActivityForResult().intent);
		// Setting a default closes the edit screen and marks the contact in both the manager and
		// the list row.
		edit.findViewById(R.id.btn_set_as_default).performClick();
		Activity e2 = edit;
		assertTrue(AppRunner.waitFor(e2::isFinishing));
		assertEquals("建国路3号", cm.getDefaultContact().getStreet());
		assertTrue(((OrderContactInfoBean) list.getAdapter().getItem(1)).getIsdefault());

		// delete after a confirm
		list.performItemClick(null, 0, 0);
		edit = AppRunner.open(shadowOf(contacts).getNextStartedActivityForResult().intent);
		((NavigationBar) edit.findViewById(R.id.navigationBar)).performRightButtonClick();
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Activity e3 = edit;
		assertTrue(AppRunner.waitFor(e3::isFinishing));
		assertEquals("删除成功", ShadowToast.getTextOfLatestToast());
		assertEquals(1, list.getAdapter().getCount());

		// pick one for an order
		Intent pickIntent = new Intent().setClassName(contacts, contacts.getClass().getName()).putExtra("from",
				"NewOrder");
		Activity picker = AppRunner.open(pickIntent);
		ListView pickList = picker.findViewById(R.id.lv_my_contacts);
		pickList.performItemClick(null, 0, 0);
		assertTrue(picker.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(picker).getResultCode());
		OrderContactInfoBean picked = (OrderContactInfoBean) shadowOf(picker).getResultIntent()
				.getSerializableExtra("contact");
		assertEquals("李四", picked.getRecevier());

		// leaving the contacts lets go of the screen
		InstrumentationRegistry.getInstrumentation().callActivityOnDestroy(contacts);
		assertFalse(observers().contains(contacts));
	}

	@Test
	public void contactChangesAnsweredAfterSigningOutLeaveTheEmptyListAlone() throws Exception {
		// The contact is created on the server before sign-in, so the manager's list holds it
		// right after signing in.
		String user = freshUser();
		shopCall("addContact", userOf(user), OrderJobsTest.contact(user));
		signedInMain("com.zennomex", user);
		ContactManager cm = ManagerCenter.getManagerCenter().getContactManager();
		OrderContactInfoBean contact = cm.getContactList().get(0);
		List<Boolean> answers = new ArrayList<Boolean>();
		cm.updateOrderContactInfo(contact, (ok, msg, x) -> answers.add(ok));
		// The update's request is answered before logout, but its callback is not yet in answers
		// at that point.
		requestsAnswered();
		accounts().logout();
		// The late reply still reaches the callback once after logout.
		assertTrue(AppRunner.waitFor(() -> answers.size() == 1));

		// Signing in again waits until the contacts are loaded, so the contact can be deleted.
		signInAs(user, PASSWORD, AppTest::contactsLoaded);
		cm.deleteOrderContactInfo(contact.getContactid(), (ok, msg, x) -> answers.add(ok));
		requestsAnswered();
		accounts().logout();
		assertTrue(AppRunner.waitFor(() -> answers.size() == 2));
		assertEquals(Arrays.asList(true, true), answers);
		// Both late replies report success, yet the list stays empty after sign-out.
		assertTrue(cm.getContactList().isEmpty());
	}

	@Test
	public void contactRulesAndPickupPlacesZ() throws Exception {
		contactRulesAndPickupPlaces("com.zennomex");
	}

	@Test
	public void contactRulesAndPickupPlacesL() throws Exception {
		contactRulesAndPickupPlaces("com.lanletia");
	}

	private void contactRulesAndPickupPlaces(String v) throws Exception {
		signedInMain(v, freshUser(0));
		// Opened with no contact extra, so the form holds its preset values.
		Activity edit = AppRunner.open(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				v + ".activity.contacts.EditExpressContact"));
		setText(edit, R.id.et_receiver_name, "王五");
		setText(edit, R.id.et_receiver_phone, "");
		// An empty phone and a five-digit phone raise two different toasts.
		edit.findViewById(R.id.btn_submit_or_save).performClick();
		assertEquals("手机号码呢？", ShadowToast.getTextOfLatestToast());
		setText(edit, R.id.et_receiver_phone, "12345");
		edit.findViewById(R.id.btn_submit_or_save).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// the preset province "广东" is none of the server's: no city list comes
		((View) edit.findViewById(R.id.tv_receiver_address_city).getParent()).performClick();
		// The progress dialog is read from the screen's own field. It must close with no new alert
		// dialog opened, so the latest dialog stays the one recorded before.
		android.app.ProgressDialog progress = field(edit, "progress");
		AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(AppRunner.waitFor(() -> !progress.isShowing()));
		assertEquals(before, ShadowAlertDialog.getLatestAlertDialog());
		pick(edit, R.id.tv_receiver_address_province, "广东省");
		((View) edit.findViewById(R.id.tv_receiver_address_area).getParent()).performClick();
		assertEquals("请先选择上一级地区", ShadowToast.getTextOfLatestToast());
		// leaving with unsaved edits asks first
		edit.onBackPressed();
		assertEquals("您刚才编辑的信息尚未保存，是否保存呢亲？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());

		// a pickup contact (the list shows express ones only): its place comes from getPickupPlaces
		OrderContactInfoBean pickup = new OrderContactInfoBean();
		pickup.setRecevier("赵六");
		pickup.setMobile("13700003333");
		// The address is empty, so the pickup place is chosen in the form from the list offered at
		// the province row.
		pickup.setAddress("");
		pickup.setDeliverType("PICKUP");
		Activity pe = AppRunner.open(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				v + ".activity.contacts.EditPickupContact").putExtra("contact", pickup));
		pick(pe, R.id.tv_receiver_address_province, "越秀区北京路门店");

		// an order may not take a pickup contact for a seckill product
		ContactManager cm = ManagerCenter.getManagerCenter().getContactManager();
		// Saved with an address this time, so the manager holds exactly one contact: a pickup one.
		pickup.setAddress("越秀区北京路门店");
		cm.addOrderContactInfo(pickup, (ok, msg, x) -> { });
		assertTrue(AppRunner.waitFor(() -> cm.getContactList().size() == 1));
		Activity picker = AppRunner.open(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				v + ".activity.contacts.MyContactsActivity").putExtra("from", "NewOrder").putExtra("isSeckill", true));
		// The seckill picker shows none of the user's contacts, since the only one is a pickup
		// contact.
		assertEquals(0, ((ListView) picker.findViewById(R.id.lv_my_contacts)).getAdapter().getCount());
		// Back from the empty picker asks before closing the order page.
		picker.onBackPressed();
		assertEquals("当前没有可用地址，返回将关闭订单页面，你确定要继续此操作？",
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void setAsDefaultChecksTheFormFirstZ() throws Exception {
		setAsDefaultChecksTheFormFirst("com.zennomex");
	}

	@Test
	public void setAsDefaultChecksTheFormFirstL() throws Exception {
		setAsDefaultChecksTheFormFirst("com.lanletia");
	}

	private void setAsDefaultChecksTheFormFirst(String v) throws Exception {
		// The same user name serves as the contact's buyer.
		String user = freshUser(0);
		signedInMain(v, user);
		ContactManager cm = ManagerCenter.getManagerCenter().getContactManager();
		OrderContactInfoBean contact = new OrderContactInfoBean();
		contact.setRecevier("李四");
		contact.setMobile("13700002222");
		contact.setProvince("北京市");
		contact.setCity("北京市");
		contact.setCounty("朝阳区");
		contact.setStreet("建国路2号");
		contact.setDeliverType("EXPRESS");
		contact.setBuyerName(user);
		cm.addOrderContactInfo(contact, (ok, msg, x) -> { });
		// The saved copy from the manager's list is what the edit screen receives.
		assertTrue(AppRunner.waitFor(() -> cm.getContactList().size() == 1));
		Activity edit = AppRunner.open(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				v + ".activity.contacts.EditExpressContact").putExtra("contact", cm.getContactList().get(0)));
		setText(edit, R.id.et_receiver_name, "");
		// The set-as-default button runs the same checks as save, in the same order.
		edit.findViewById(R.id.btn_set_as_default).performClick();
		assertEquals("姓名呢？", ShadowToast.getTextOfLatestToast());
		setText(edit, R.id.et_receiver_name, "李四");
		setText(edit, R.id.et_receiver_phone, "12345");
		edit.findViewById(R.id.btn_set_as_default).performClick();
		assertEquals("手机号码格式不正确", ShadowToast.getTextOfLatestToast());
		// nothing was made ready to send
		OrderContactInfoBean sent = field(edit, "updatingOrderContactInfoBean");
		assertFalse(sent.getIsdefault());
		assertEquals("13700002222", sent.getMobile());
	}

	// ------------------------------------------------------------------ favourites

	@Test
	public void favouritesOpenRemoveAndBuyZ() throws Exception {
		favouriteJobs("com.zennomex");
	}

	@Test
	public void favouritesOpenRemoveAndBuyL() throws Exception {
		favouriteJobs("com.lanletia");
	}

	private void favouriteJobs(String v) throws Exception {
		String user = freshUser(0);
		// Two products go into the user's server-side favourites before sign-in.
		favour(user, 101);
		favour(user, 103);
		signedInMain(v, user);
		// Renewed after sign-in, so the favourites manager is built while this user is signed in.
		renewFavouriteManager();
		ListActivity favs = (ListActivity) fromMine(v, R.id.my_favorite);
		ListView lv = favs.getListView();
		assertTrue(AppRunner.waitFor(() -> lv.getAdapter().getCount() == 2));
		// Lays out the rows so getChildAt returns real row views for the button taps.
		shadowOf(lv).populateItems();
		int apple = rowOf(lv, 101);
		// With exactly two rows, the other row is 1 minus the apple's index.
		int orange = 1 - apple;

		// a tap opens the product
		lv.performItemClick(lv.getChildAt(apple), apple, apple);
		Intent details = shadowOf(favs).getNextStartedActivity();
		assertEquals(v + ".activity.ProductDetails", details.getComponent().getClassName());
		assertEquals(101, details.getIntExtra("productId", 0));

		// buy one: in stock goes to the cart, out of stock is refused
		lv.getChildAt(orange).findViewById(R.id.buyone).performClick();
		assertEquals("sorry,没有货了", ShadowToast.getTextOfLatestToast());
		lv.getChildAt(apple).findViewById(R.id.buyone).performClick();
		assertEquals("成功加入1件到购物车", ShadowToast.getTextOfLatestToast());
		assertEquals(1, com.evralin.bean.BuyCart.shareCart().getCartItemCount());

		// edit mode, remove after a confirm
		NavigationBar bar = favs.findViewById(R.id.navigationBar);
		// The right button switches the list to edit mode, which shows each row's remove button.
		bar.performRightButtonClick();
		View remove = lv.getChildAt(orange).findViewById(R.id.btn_rm_favorite);
		assertEquals(View.VISIBLE, remove.getVisibility());
		remove.performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The removal is confirmed through the dialog's positive button; the toast arrives after
		// the server answers.
		assertTrue(AppRunner.waitFor(() -> "取消收藏成功".equals(ShadowToast.getTextOfLatestToast())));
		assertEquals(1, lv.getAdapter().getCount());
		Map<String, JsonObject> users = shopField("users");
		// The server's user record is read directly and must hold one favourite.
		assertEquals(1, users.get(user).getAsJsonArray("favourites").size());
	}

	// ------------------------------------------------------------------ settings

	@Test
	public void settingsImageModeFeedbackGuideAboutAndCallZ() throws Exception {
		settingsImageModeFeedbackGuideAboutAndCall("com.zennomex");
	}

	@Test
	public void settingsImageModeFeedbackGuideAboutAndCallL() throws Exception {
		settingsImageModeFeedbackGuideAboutAndCall("com.lanletia");
	}

	private void settingsImageModeFeedbackGuideAboutAndCall(String v) throws Exception {
		// null passed for the user.
		signedInMain(v, null);
		Activity setting = fromMine(v, R.id.mine_setting);
		assertEquals(v + ".activity.Setting", setting.getClass().getName());

		// image mode: kept in prefs; then images load on a tap only (on a mobile network)
		setting.findViewById(R.id.setting_flow_control).performClick();
		// Item 1 stores false under manualDownloadImage; item 0 stores true and sets
		// MyApplication's static flag too.
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);
		assertFalse(prefs().getBoolean("manualDownloadImage", true));
		assertEquals("自动加载图片", text(setting, R.id.flow_mode));
		setting.findViewById(R.id.setting_flow_control).performClick();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		assertTrue(prefs().getBoolean("manualDownloadImage", false));
		assertTrue(MyApplication.isManualDownloadImage);
		// Manual mode together with a mobile connection makes loadImagePath show the click-to-load
		// drawable and leave the view clickable.
		MyApplication.isMobileConnected = true;
		// The version's own GJImageView class is built by reflection with the Setting screen as
		// its context.
		android.widget.ImageView image = (android.widget.ImageView) Class.forName(v + ".view.GJImageView")
				.getConstructor(android.content.Context.class).newInstance(setting);
		String images = "http://127.0.0.1:" + System.getProperty("shop.port") + "/img/";
		image.getClass().getMethod("loadImagePath", String.class).invoke(image, images + "never-loaded.png");
		assertTrue(image.isClickable());
		assertEquals(R.drawable.click2loading_200_200, shadowOf(image.getDrawable()).getCreatedFromResId());
		// The same view, given another path off the mobile network, loads the image and is no
		// longer clickable.
		MyApplication.isMobileConnected = false;
		// off the mobile network the same view, reused for another image, loads it and leaves taps to its row
		image.getClass().getMethod("loadImagePath", String.class).invoke(image, images + "apple-1.png");
		assertFalse(image.isClickable());

		// feedback: the stand-in opens nothing
		setting.findViewById(R.id.setting_feedback).performClick();
		// The feedback row starts no screen.
		assertNull(AppRunner.nextStarted());

		// The guide URL arrives asynchronously; the test waits for it before tapping.
		assertTrue(AppRunner.waitFor(() -> com.evralin.bean.AboutUrls.shareAboutUrls().getUrlBean().getGuide() != null));
		setting.findViewById(R.id.setting_user_guidance).performClick();
		Intent guide = AppRunner.nextStarted();
		assertEquals(v + ".activity.CommonWebView", guide.getComponent().getClassName());
		assertEquals(com.evralin.bean.AboutUrls.shareAboutUrls().getUrlBean().getGuide(), guide.getStringExtra("url"));
		assertEquals("使用帮助", guide.getStringExtra("title"));

		setting.findViewById(R.id.setting_about_us).performClick();
		Activity about = AppRunner.open(AppRunner.nextStarted());
		// Both versions open com.zennomex.activity.AboutUs, whose WebView loads the about URL.
		assertEquals("com.zennomex.activity.AboutUs", about.getClass().getName());
		assertEquals(com.evralin.bean.AboutUrls.shareAboutUrls().getUrlBean().getAbout(),
				shadowOf((android.webkit.WebView) about.findViewById(R.id.webPage)).getLastLoadedUrl());

		setting.findViewById(R.id.setting_service_tel).performClick();
		Intent dial = AppRunner.nextStarted();
		assertEquals(Intent.ACTION_DIAL, dial.getAction());
		// The service number is offered to the dialler as a tel: URI, not called.
		assertEquals("tel", dial.getData().getScheme());

		// kept: a new start of the app reads the saved mode
		MyApplication.isManualDownloadImage = false;
		Robolectric.buildActivity(Class.forName(v + ".activity.Splash").asSubclass(Activity.class)).setup();
		// 1100 ms of idling.
		AppRunner.idleFor(1100);
		assertTrue(MyApplication.isManualDownloadImage);
		// Takes the screen Splash started, so it does not leak into later steps.
		AppRunner.nextStarted();
	}

	// ------------------------------------------------------------------ Main's menu and back key

	@Test
	public void mainMenuAndBackTwiceZ() throws Exception {
		mainMenuAndBackTwice("com.zennomex");
	}

	@Test
	public void mainMenuAndBackTwiceL() throws Exception {
		mainMenuAndBackTwice("com.lanletia");
	}

	private void mainMenuAndBackTwice(String v) throws Exception {
		// null passed for the user.
		TabActivity main = signedInMain(v, null);
		// Feedback and share start nothing; update only raises a toast once the check answers.
		main.onOptionsItemSelected(new RoboMenuItem(R.id.feedback));
		assertNull(AppRunner.nextStarted());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.share));
		assertNull(AppRunner.nextStarted());
		main.onOptionsItemSelected(new RoboMenuItem(R.id.update));
		assertTrue(AppRunner.waitFor(() -> "该版本是最新版本".equals(ShadowToast.getTextOfLatestToast())));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.setting));
		assertEquals(v + ".activity.Setting", AppRunner.nextStarted().getComponent().getClassName());
		assertTrue(AppRunner.waitFor(() -> com.evralin.bean.AboutUrls.shareAboutUrls().getUrlBean().getGuide() != null));
		main.onOptionsItemSelected(new RoboMenuItem(R.id.help));
		Intent help = AppRunner.nextStarted();
		assertEquals(v + ".activity.CommonWebView", help.getComponent().getClassName());
		assertEquals(com.evralin.bean.AboutUrls.shareAboutUrls().getUrlBean().getGuide(), help.getStringExtra("url"));
		// Exit ends in System.exit(0), which exitStatus catches and reports as 0.
		assertEquals(0, exitStatus(() -> main.onOptionsItemSelected(new RoboMenuItem(R.id.exit))));

		// back twice on the home tab: a cart with goods is offered first
		android.app.ActivityManager.RunningTaskInfo top = new android.app.ActivityManager.RunningTaskInfo();
		top.topActivity = main.getComponentName();
		shadowOf((android.app.ActivityManager) main.getSystemService(android.content.Context.ACTIVITY_SERVICE))
				.setTasks(java.util.Collections.singletonList(top));
		main.getTabHost().setCurrentTab(2);
		// Back on tab 2 returns to tab 0 instead of starting the exit steps.
		back(main);
		assertEquals(0, main.getTabHost().getCurrentTab());
		com.evralin.bean.ProductBriefInfoBean p = new com.evralin.bean.ProductBriefInfoBean();
		p.setId(101);
		p.setName("红富士苹果 5斤装");
		p.setPrice(29.9f);
		p.setInventorycount(80);
		p.setImagepath("http://127.0.0.1:" + System.getProperty("shop.port") + "/img/apple-1.png");
		// One item in the cart makes the second back press ask first.
		com.evralin.bean.BuyCart.shareCart().addToBuyCart(p);
		// Resets Main's last-press time so the next press counts as a first one.
		longAgo(main);
		back(main);
		// The first press only warns with a toast.
		assertEquals("再按一次退出疯狂岭", ShadowToast.getTextOfLatestToast());
		back(main);
		AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("购物车里还有商品，确定要退出吗？", shadowOf(offer).getMessage().toString());
		// The positive button switches Main to tab 3 rather than exiting.
		offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		AppRunner.idleFor(10);
		assertEquals(3, main.getTabHost().getCurrentTab());
		main.getTabHost().setCurrentTab(0);
		longAgo(main);
		back(main);
		back(main);
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		// With goods still in the cart, the negative button exits with status 0.
		assertEquals(0, exitStatus(() -> {
			again.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
			AppRunner.idleFor(10);
		}));
		// With the cart empty, two presses exit with no dialog.
		com.evralin.bean.BuyCart.shareCart().clear();
		longAgo(main);
		back(main);
		assertEquals(0, exitStatus(() -> back(main)));
	}

	// ------------------------------------------------------------------ web screen

	@Test
	public void webScreenTitlePageAndNativeLinksZ() throws Exception {
		webScreenTitlePageAndNativeLinks("com.zennomex");
	}

	@Test
	public void webScreenTitlePageAndNativeLinksL() throws Exception {
		webScreenTitlePageAndNativeLinks("com.lanletia");
	}

	@Test
	public void webScreenFollowsOrdinaryLinksAndAPullShowsAFailedPageAgainZ() throws Exception {
		TabActivity main = signedInMain("com.zennomex", null);
		String url = "http://127.0.0.1:" + System.getProperty("shop.port") + "/page/guide";
		Activity web = AppRunner.open(new Intent().setClassName(main, "com.zennomex.activity.CommonWebView").putExtra("url", url));
		com.handmark.pulltorefresh.library.PullToRefreshWebView ptr = web.findViewById(R.id.userguide_webview);
		android.webkit.WebView page = ptr.getRefreshableView();
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
		// An ordinary http link returns false, left to the WebView, and starts no screen.
		assertFalse(client.shouldOverrideUrlLoading(page, url + "?part=2"));
		assertNull(AppRunner.nextStarted());

		client.onReceivedError(page, android.webkit.WebViewClient.ERROR_CONNECT, "offline", url);
		// A connection error hides the page.
		assertEquals(View.GONE, page.getVisibility());
		// The MotionEvent pull below drags the wrapper, which shows the page again and reloads the
		// original URL.
		pull(ptr);
		assertEquals(View.VISIBLE, page.getVisibility());
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
	}

	private void webScreenTitlePageAndNativeLinks(String v) throws Exception {
		TabActivity main = signedInMain(v, null);
		String url = "http://127.0.0.1:" + System.getProperty("shop.port") + "/page/guide";
		Intent intent = new Intent().setClassName(main, v + ".activity.CommonWebView").putExtra("url", url)
				.putExtra("title", "用户指南");
		Activity web = AppRunner.open(intent);
		NavigationBar bar = web.findViewById(R.id.navigationBar);
		// The title extra becomes the navigation bar's title.
		assertEquals("用户指南", bar.getTitleView().getText().toString());
		com.handmark.pulltorefresh.library.PullToRefreshWebView ptr = web.findViewById(R.id.userguide_webview);
		android.webkit.WebView page = ptr.getRefreshableView();
		assertEquals(url, shadowOf(page).getLastLoadedUrl());
		android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();

		// native: links are overridden: showProductDetail:101 starts ProductDetails for 101 with
		// isFromSeckill set.
		assertTrue(client.shouldOverrideUrlLoading(page, "native:showProductDetail:101"));
		Intent details = AppRunner.nextStarted();
		assertEquals(v + ".activity.ProductDetails", details.getComponent().getClassName());
		assertEquals(101, details.getIntExtra("productId", 0));
		assertTrue(details.getBooleanExtra("isFromSeckill", false));

		// signed out: buying signs in first
		client.shouldOverrideUrlLoading(page, "native:buyProduct:101:2");
		assertEquals(v + ".activity.SignIn", AppRunner.nextStarted().getComponent().getClassName());
		// Signed out, buying starts SignIn and leaves the web screen open.
		assertFalse(web.isFinishing());
		ManagerCenter.getManagerCenter().getAccountManager().login("13912345678", "demo123", (ok, msg, x) -> { });
		assertTrue(AppRunner.waitFor(() -> ManagerCenter.getManagerCenter().getAccountManager().isLogin()));
		// The same link once signed in closes the web screen and starts NewOrder with one buy item
		// of product 101, quantity 2.
		client.shouldOverrideUrlLoading(page, "native:buyProduct:101:2");
		assertTrue(AppRunner.waitFor(web::isFinishing));
		Intent order = AppRunner.nextStarted();
		assertEquals(v + ".activity.NewOrder", order.getComponent().getClassName());
		com.evralin.bean.BuyItemBean item = (com.evralin.bean.BuyItemBean) order.getSerializableExtra("currentBuyItemBean");
		assertEquals(101, ((com.evralin.bean.ProductBriefInfoBean) item.getCartItem()).getId().intValue());
		assertEquals(2, item.getNumber().intValue());

		// The pull-reload check runs for zennomex only.
		if (v.equals("com.zennomex")) {
			// pull to refresh loads the page again
			web = AppRunner.open(intent);
			ptr = web.findViewById(R.id.userguide_webview);
			page = ptr.getRefreshableView();
			// Loading a blank page first makes the check meaningful: only a reload of the screen's
			// own URL can set it back.
			page.loadUrl("about:blank");
			pull(ptr);
			assertEquals(url, shadowOf(page).getLastLoadedUrl());
		}
	}

	@Test
	public void webScreenLoadsOrdinaryLinksInPlaceAndBackGoesBackZ() throws Exception {
		webScreenLoadsOrdinaryLinksInPlaceAndBackGoesBack("com.zennomex");
	}

	@Test
	public void webScreenLoadsOrdinaryLinksInPlaceAndBackGoesBackL() throws Exception {
		webScreenLoadsOrdinaryLinksInPlaceAndBackGoesBack("com.lanletia");
	}

	private void webScreenLoadsOrdinaryLinksInPlaceAndBackGoesBack(String v) throws Exception {
		String url = "http://127.0.0.1:" + System.getProperty("shop.port") + "/page/guide";
		Activity web = AppRunner.open(new Intent().setClassName(RuntimeEnvironment.getApplication(),
				v + ".activity.CommonWebView").putExtra("url", url));
		android.webkit.WebView page = ((com.handmark.pulltorefresh.library.PullToRefreshWebView) web
				.findViewById(R.id.userguide_webview)).getRefreshableView();
		// an ordinary link is left to the web view, which loads it
		assertFalse(shadowOf(page).getWebViewClient().shouldOverrideUrlLoading(page, url.replace("guide", "about")));
		assertNull(AppRunner.nextStarted());

		// back goes back in the page while it has history, then leaves; other keys leave the page alone
		shadowOf(page).setCanGoBack(true);
		web.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_VOLUME_UP));
		assertEquals(0, shadowOf(page).getGoBackInvocations());
		back(web);
		assertEquals(1, shadowOf(page).getGoBackInvocations());
		assertFalse(web.isFinishing());
		shadowOf(page).setCanGoBack(false);
		// Without history, back finishes the screen.
		back(web);
		assertTrue(web.isFinishing());
	}

	// ------------------------------------------------------------------ helpers

	/** FavouriteManager's singleton is made when its class loads; AppRunner.reset() clears it. */
	static void renewFavouriteManager() throws Exception {
		// The private no-arg constructor makes a new instance that replaces the static manager
		// field.
		Class<?> c = Class.forName("com.evralin.beanManger.FavouriteManager");
		Constructor<?> k = c.getDeclaredConstructor();
		k.setAccessible(true);
		Field f = c.getDeclaredField("manager");
		f.setAccessible(true);
		f.set(null, k.newInstance());
	}

	/** Every object NotificationCenter still keeps as an observer. */
	static Set<Object> observers() throws Exception {
		Set<Object> all = new HashSet<Object>();
		// Collects the keys of every observable's observerMap; the set removes duplicates across
		// observables.
		for (Object observable : AppTest.<Map<?, ?>>field(NotificationCenter.defaultCenter(), "observableMap").values())
			all.addAll(AppTest.<Map<?, ?>>field(observable, "observerMap").keySet());
		return all;
	}

	/** Puts a product into the user's favourites on the server. */
	static void favour(String user, int productid) throws Exception {
		// The last argument, 0, goes to the server call as is.
		shopCall("addFavourite", userOf(user), productid, 0);
	}

	static int rowOf(ListView lv, int productid) {
		// Returns the first row whose product id matches; the AssertionError names the id when
		// none does.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (((com.evralin.bean.StoreDetailInfoBean) lv.getAdapter().getItem(i)).getProductid() == productid) {
				return i;
			}
		}
		throw new AssertionError("no row for " + productid);
	}

	static SharedPreferences prefs() {
		// The prefs file shares its name with the manualDownloadImage key stored in it.
		return RuntimeEnvironment.getApplication().getSharedPreferences("manualDownloadImage", Context.MODE_PRIVATE);
	}

	/** As if the last back press was long ago. */
	static void longAgo(Activity main) throws Exception {
		// currTime is looked up as declared on the runtime class itself, so this works only when
		// that class declares it.
		Field f = main.getClass().getDeclaredField("currTime");
		f.setAccessible(true);
		f.setLong(main, 0);
	}

	static void back(Activity a) {
		// A full press, down and then up, for handlers that act on either event.
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_UP, android.view.KeyEvent.KEYCODE_BACK));
	}

	/** Thrown instead of leaving the JVM when the app calls System.exit. */
	static class ExitCalled extends SecurityException {
		/**
		 * The exit status the app asked for, read back by exitStatus.
		 */
		final int status;

		ExitCalled(int status) {
			this.status = status;
		}
	}

	/** Runs the step with System.exit caught; returns the exit status, or -1 when it didn't exit. */
	@SuppressWarnings("removal")
	static int exitStatus(Runnable step) {
		// The manager in place is restored in the finally block, whether the step returns, exits
		// or throws.
		SecurityManager old = System.getSecurityManager();
		System.setSecurityManager(new SecurityManager() {
			// Every other permission check passes, so only exits are intercepted.
			@Override
			public void checkPermission(java.security.Permission perm) {
			}

			@Override
			public void checkPermission(java.security.Permission perm, Object context) {
			}

			@Override
			public void checkExit(int status) {
				throw new ExitCalled(status);
			}
		});
		try {
			step.run();
			// Reached only when the step returned without calling System.exit. Any other exception
			// from the step still propagates.
			return -1;
		} catch (ExitCalled e) {
			return e.status;
		} finally {
			System.setSecurityManager(old);
		}
	}

	/** A finger pulls the view down from its top and lets go. */
	static void pull(View v) {
		long t = android.os.SystemClock.uptimeMillis();
		// The finger goes down at y=10, moves to 60 and then 400, and lifts at 400, 10 ms apart at
		// x=50. Each event is recycled once used.
		float[] ys = { 10, 60, 400, 400 };
		int[] actions = { android.view.MotionEvent.ACTION_DOWN, android.view.MotionEvent.ACTION_MOVE,
				android.view.MotionEvent.ACTION_MOVE, android.view.MotionEvent.ACTION_UP };
		for (int i = 0; i < ys.length; i++) {
			android.view.MotionEvent e = android.view.MotionEvent.obtain(t, t + i * 10, actions[i], 50, ys[i], 0);
			v.onTouchEvent(e);
			e.recycle();
		}
	}

	/** Clicks a row of the Mine tab and opens the screen it starts. */
	Activity fromMine(String v, int id) throws Exception {
		// Main's public static instance field holds the Main that is running; index 4 opens its
		// Mine tab.
		TabActivity m = (TabActivity) Class.forName(v + ".activity.Main").getField("instance").get(null);
		Activity mine = openTab(m, 4);
		mine.findViewById(id).performClick();
		return AppRunner.open(AppRunner.nextStarted());
	}

	/**
	 * Taps the view and asserts that it started an activity for result with the given request
	 * code; returns that request's intent.
	 */
	static Intent clickForResult(Activity a, View v, int request) {
		v.performClick();
		org.robolectric.shadows.ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(request, r.requestCode);
		return r.intent;
	}

	/** Taps a region row (its parent has the onClick) and picks the item from the list dialog. */
	static void pick(Activity a, int valueId, String item) {
		((View) a.findViewById(valueId).getParent()).performClick();
		// Waits until the latest alert dialog is showing a non-empty list.
		assertTrue(AppRunner.waitFor(() -> {
			AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
			return d != null && d.isShowing() && d.getListView() != null && d.getListView().getCount() > 0;
		}));
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		int index = -1;
		// The loop keeps the last matching index, and the final assertion checks that the picked
		// text landed on the row's value view.
		for (int i = 0; i < d.getListView().getCount(); i++) {
			if (item.equals(String.valueOf(d.getListView().getAdapter().getItem(i)))) {
				index = i;
			}
		}
		assertTrue(item + " offered", index >= 0);
		shadowOf(d).clickOnItem(index);
		assertEquals(item, ((TextView) a.findViewById(valueId)).getText().toString());
	}

	/** Presses submit/save and waits until the screen closes with the given toast. */
	static Intent submit(Activity edit, String toast) {
		// The save press must finish the screen with the given toast and RESULT_OK; the result
		// intent is returned for the caller to deliver.
		edit.findViewById(R.id.btn_submit_or_save).performClick();
		assertTrue(AppRunner.waitFor(edit::isFinishing));
		assertEquals(toast, ShadowToast.getTextOfLatestToast());
		assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
		return shadowOf(edit).getResultIntent();
	}
}

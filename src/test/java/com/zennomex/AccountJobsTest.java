/*
 * Drives both app versions, zennomex and lanletia, through their account screens under Robolectric
 * against a shop server on localhost at the port in the "shop.port" system property, checking
 * toasts, result intents, stored preferences and the account manager's state. Most tests loop over
 * VERSIONS and end each pass with logoutAndReset or restart, so the next version starts on fresh
 * singletons while the stored files remain. Screens are reached with clickAndOpen, which empties
 * the queue of started intents, clicks, then opens the intent the click started. quiet waits out
 * requests queued on the serial AsyncTask executor before state is dropped, and SMS codes are read
 * from the server's console output, captured by console through TeeStream.
 */
package com.zennomex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Instrumentation;
import android.app.TabActivity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import com.evralin.bean.AccountBean;
import com.evralin.util.AES;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.OutputStream;
import java.io.PrintStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import com.evralin.beanManger.ManagerCenter;

/**
 * The account jobs, in both versions, from Splash -> Main -> Mine (or Setting) against
 * the shop server: sign in, stay signed in, register, third-party sign-in, edit personal info,
 * change password, sign out; then the refusals they rest on.
 */
public class AccountJobsTest extends AppTest {
	/**
	 * Each name is also a package segment, so "com." + v + ".activity." + screen names the screen
	 * class expected for that version.
	 */
	private static final String[] VERSIONS = { "zennomex", "lanletia" };
	private static final String DEMO = "13912345678";
	private static final String DEMO_PSW = "demo123";
	/**
	 * Seeded from the clock modulo 9,000,000 so that separate runs are likely to start from
	 * different phone numbers.
	 */
	private static final AtomicInteger PHONES = new AtomicInteger((int) (System.nanoTime() % 9000000));

	/**
	 * Set by each call to mine; backTo pauses and resumes it after a screen on top of it has
	 * finished.
	 */
	private TabActivity main;

	@Test
	public void signInFromMineReturnsThereShowingTheAccount() throws Exception {
		for (String v : VERSIONS) {
			Activity mine = mine(v);
			Activity signIn = clickAndOpen(mine.findViewById(R.id.mine_login), v, "SignIn");
			signIn(signIn, DEMO, DEMO_PSW);
			// The wait covers the server's reply; once finished, SignIn must hand RESULT_OK and
			// the signed-in account back to its caller.
			assertTrue(AppRunner.waitFor(signIn::isFinishing));
			assertEquals("登录成功", ShadowToast.getTextOfLatestToast());
			assertEquals(Activity.RESULT_OK, shadowOf(signIn).getResultCode());
			assertEquals(DEMO, ((AccountBean) shadowOf(signIn).getResultIntent().getSerializableExtra("account")).getUsername());
			// Pausing and resuming Main lets the Mine tab refresh before its name and score are
			// read.
			backTo(main);
			assertEquals(DEMO, text(mine, R.id.nick_name));
			// The score text is compared with whatever the account manager holds, so a change in
			// the demo account's score does not break the test.
			assertEquals("积分:" + accounts().getAccount().getScore(), text(mine, R.id.accumulated_point));
			logoutAndReset();
		}
	}

	@Test
	public void aNewStartSignsInFromTheStoredAccount() throws Exception {
		for (String v : VERSIONS) {
			String phone = newAccount("abc123");
			mine(v);
			signInAs(phone, "abc123");
			SharedPreferences sp = app().getSharedPreferences("account", Context.MODE_PRIVATE);
			assertEquals(phone, sp.getString("usernameKey", ""));
			// The stored password must differ from the plain one yet decrypt back to it with AES.
			assertNotEquals("abc123", sp.getString("passwordKey", ""));
			assertEquals("abc123", AES.decrypt(sp.getString("passwordKey", "")));

			// the process ends and starts again: the same stored preferences, fresh singletons
			restart();
			// After onCreate the app signs in again from the stored preferences alone; the wait
			// covers that request.
			assertTrue(AppRunner.waitFor(() -> accounts().isLogin()));
			Activity mine = mine(v);
			assertEquals(phone, text(mine, R.id.nick_name));
			// The plain password is back in the account after the automatic sign-in.
			assertEquals("abc123", accounts().getAccount().getPassword());
			logoutAndReset();
		}
	}

	@Test
	public void registerWithTheSmsCodeThenSignedInAndOfferedTheAccountScreen() throws Exception {
		for (String v : VERSIONS) {
			Activity mine = mine(v);
			Activity signIn = clickAndOpen(mine.findViewById(R.id.mine_login), v, "SignIn");
			// Leftover intents are dropped so that the next nextStarted returns the one the
			// sign-up button starts.
			drainStarted();
			signIn.findViewById(R.id.btnSignUp).performClick();
			Intent toSignUp = AppRunner.nextStarted();
			Activity signUp = AppRunner.open(toSignUp);
			String phone = nextPhone();

			String code = askCode(signUp, phone);
			TextView codeButton = (TextView) signUp.findViewById(R.id.btn_get_verify_code);
			// The code button counts down after a send: disabled with 60 seconds at once, 59 one
			// second later, and enabled with its first label again after a further 60 seconds.
			assertFalse(codeButton.isEnabled());
			assertEquals("60秒后重新获取", codeButton.getText().toString());
			AppRunner.idleFor(1000);
			assertEquals("59秒后重新获取", codeButton.getText().toString());
			AppRunner.idleFor(60000);
			assertTrue(codeButton.isEnabled());
			assertEquals("获取验证码", codeButton.getText().toString());

			// The register code is "R" followed by the phone, so it is new whenever the phone is.
			fillSignUp(signUp, code, "R" + phone, "abc123");
			assertTrue(AppRunner.waitFor(signUp::isFinishing));
			assertEquals("注册成功", ShadowToast.getTextOfLatestToast());
			Intent result = shadowOf(signUp).getResultIntent();
			// SignUp returns the new phone as "username" for SignIn to continue with.
			assertEquals(phone, result.getStringExtra("username"));

			drainStarted();
			// Hands SignUp's result to SignIn as the reply to the intent that started it, as the
			// framework would on return.
			shadowOf(signIn).receiveResult(toSignUp, Activity.RESULT_OK, result);
			assertTrue(AppRunner.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null
					&& ShadowAlertDialog.getLatestAlertDialog().isShowing()));
			assertTrue(accounts().isLogin());
			assertEquals(phone, accounts().getAccount().getUsername());
			AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals("注册成功，是否现在完善个人信息？", shadowOf(offer).getTitle().toString());
			// Accepting the offer must start UpdateAccount for the version and finish SignIn.
			offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRunner.idleFor(0);
			assertEquals("com." + v + ".activity.UpdateAccount", AppRunner.nextStarted().getComponent().getClassName());
			assertTrue(signIn.isFinishing());
			// the caller gets the account, as after a plain sign-in
			assertEquals(phone, ((AccountBean) shadowOf(signIn).getResultIntent().getSerializableExtra("account")).getUsername());
			logoutAndReset();
		}
	}

	@Test
	public void thirdPartySignInIsCancelled() throws Exception {
		for (String v : VERSIONS) {
			Activity mine = mine(v);
			Activity signIn = clickAndOpen(mine.findViewById(R.id.mine_login), v, "SignIn");
			// Both third-party buttons are found by their label; each must end in the cancel toast
			// with no account signed in and SignIn still open.
			for (String button : new String[] { "新浪微博", "腾讯微博" }) {
				// Resetting first makes the wait see this click's toast, not the previous one's.
				ShadowToast.reset();
				withText(signIn, button).performClick();
				assertTrue(AppRunner.waitFor(() -> "已取消授权".equals(ShadowToast.getTextOfLatestToast())));
				assertFalse(accounts().isLogin());
				assertFalse(signIn.isFinishing());
			}
			// the password sign-in still works afterwards
			signIn(signIn, DEMO, DEMO_PSW);
			assertTrue(AppRunner.waitFor(signIn::isFinishing));
			logoutAndReset();
		}
	}

	@Test
	public void editPersonalInfoIsSavedAndShownAgain() throws Exception {
		for (String v : VERSIONS) {
			String phone = newAccount("abc123");
			Activity mine = mine(v);
			signInAs(phone, "abc123");
			Activity setting = clickAndOpen(mine.findViewById(R.id.mine_setting), v, "Setting");
			for (String name : new String[] { "张三", "李四" }) {
				// The row holding the user name is clicked, not the name's own view.
				Activity update = clickAndOpen((View) setting.findViewById(R.id.setting_user_name).getParent(), v,
						"UpdateAccount");
				setText(update, R.id.realnameEditText, name);
				setText(update, R.id.eMailEditText, "a@b.cn");
				setText(update, R.id.addressEditText, "北京市" + name);
				ShadowToast.reset();
				withText(update, "保存").performClick();
				// Two passes with different names show that each save overwrites the last and that
				// reopening UpdateAccount shows the new values.
				assertTrue(AppRunner.waitFor(update::isFinishing));
				assertEquals("个人信息修改成功", ShadowToast.getTextOfLatestToast());
				Activity again = clickAndOpen((View) setting.findViewById(R.id.setting_user_name).getParent(), v,
						"UpdateAccount");
				assertEquals(name, text(again, R.id.realnameEditText));
				assertEquals("北京市" + name, text(again, R.id.addressEditText));
				assertEquals("a@b.cn", text(again, R.id.eMailEditText));
			}
			// on the server: a new sign-in brings the saved info back
			accounts().logout();
			signInAs(phone, "abc123");
			assertEquals("李四", accounts().getAccount().getRealname());
			logoutAndReset();
		}
	}

	@Test
	public void changePasswordSignsOutAndTheNewOneSignsIn() throws Exception {
		for (String v : VERSIONS) {
			String phone = newAccount("abc123");
			Activity mine = mine(v);
			signInAs(phone, "abc123");
			Activity setting = clickAndOpen(mine.findViewById(R.id.mine_setting), v, "Setting");
			Activity update = clickAndOpen((View) setting.findViewById(R.id.setting_user_name).getParent(), v,
					"UpdateAccount");
			Activity change = clickAndOpen(update.findViewById(R.id.title_right_btn), v, "ChangeLoginPsw");
			// Opening the password screen closes UpdateAccount behind it.
			assertTrue(update.isFinishing());
			// Clears the queue so that the intent read after the change is the SignIn the app
			// opens by itself.
			drainStarted();
			changePassword(change, "abc123", "xyz789");
			assertTrue(AppRunner.waitFor(change::isFinishing));
			assertEquals("修改成功，新的密码正式生效,请重新登录", ShadowToast.getTextOfLatestToast());
			assertFalse(accounts().isLogin());
			Activity signIn = AppRunner.open(AppRunner.nextStarted());
			assertEquals("com." + v + ".activity.SignIn", signIn.getClass().getName());
			// The new SignIn starts with an empty phone field; the old password is then refused
			// before the new one signs in.
			assertEquals("", text(signIn, R.id.ed_phonenum));
			signIn(signIn, phone, "abc123");
			assertTrue(AppRunner.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
			signIn(signIn, phone, "xyz789");
			assertTrue(AppRunner.waitFor(signIn::isFinishing));
			assertTrue(accounts().isLogin());
			logoutAndReset();
		}
	}

	@Test
	public void signOutForgetsTheAccountAndAccountScreensAskToSignIn() throws Exception {
		for (String v : VERSIONS) {
			Activity mine = mine(v);
			signInAs(DEMO, DEMO_PSW);
			Activity setting = clickAndOpen(mine.findViewById(R.id.mine_setting), v, "Setting");
			// The sign-out row is visible while signed in; after confirming, the stored username
			// is cleared and the register row shows.
			assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_log_out).getVisibility());
			setting.findViewById(R.id.setting_log_out).performClick();
			// Sign-out asks for confirmation in a dialog, and its positive button signs out.
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			AppRunner.idleFor(0);
			assertFalse(accounts().isLogin());
			assertEquals("", app().getSharedPreferences("account", Context.MODE_PRIVATE).getString("usernameKey", ""));
			assertEquals(View.VISIBLE, setting.findViewById(R.id.setting_member_register).getVisibility());

			backTo(main);
			assertEquals("您好，请登录", text(mine, R.id.nick_name));
			// Address and favourites must both open SignIn with a toast asking to sign in first.
			for (int id : new int[] { R.id.address, R.id.my_favorite }) {
				ShadowToast.reset();
				clickAndOpen(mine.findViewById(id), v, "SignIn");
				assertEquals("亲，请先登录", ShadowToast.getTextOfLatestToast());
			}
			// orders: the code opens SignIn without a toast
			clickAndOpen(mine.findViewById(R.id.credits_exchange), v, "SignIn");
			logoutAndReset();
		}
	}

	@Test
	public void signingOutBeforeTheAccountsDataCameLeavesNoneOfIt() throws Exception {
		for (String v : VERSIONS) {
			String user = freshUser();
			// Seeds the server with a contact, an order waiting for confirmation, a received order
			// and a favourite, so each fetch after sign-in has data to return.
			shopCall("addContact", userOf(user), OrderJobsTest.contact(user));
			OrderJobsTest.placeOrder(user, 2, "WAITCONFIRM", 102, 1);
			OrderJobsTest.placeOrder(user, 2, "RECEIVED", 102, 1);
			MineJobsTest.favour(user, 101);
			mine(v);
			// Signs in through the account manager directly, bypassing the sign-in screen.
			accounts().login(user, PASSWORD, null);
			requestsAnswered();
			synchronized (shop()) { // the sign-in's reply starts the fetches of contacts, orders and favourites; they wait
				shadowOf(Looper.getMainLooper()).idle();
			}
			requestsAnswered();
			accounts().logout();
			AppRunner.idleFor(0);
			ManagerCenter mc = ManagerCenter.getManagerCenter();
			// Contacts, both order lists and favourites must all be empty and favourites not
			// ready, so no reply arriving around sign-out filled them.
			assertEquals("[] [] [] [] false", mc.getContactManager().getContactList() + " "
					+ mc.getOrderManager().getUnfinishOrders() + " " + mc.getOrderManager().getFinishOrders() + " "
					+ mc.getFavouriteManager().favouriteSet() + " " + mc.getFavouriteManager().isFavouriteReady());
			// restart rather than logoutAndReset, as the account is already signed out.
			restart();
		}
	}

	// ------------------------------------------------------------------ rules and refusals

	@Test
	public void lanletiaSignOutForgetsTheChatTokenOfTheAccount() throws Exception {
		signedInMain("com.lanletia", null);
		com.lanletia.util.ConsultProductUtil chat = com.lanletia.util.ConsultProductUtil.getConsultant();
		// Two fresh users in turn: each sign-in must leave the chat helper holding the token the
		// server keeps for that user, so the previous account's token does not carry over.
		for (String user : new String[] { freshUser(), freshUser() }) {
			signInAs(user, PASSWORD);
			chat.openSession(app(), null); // the chat stand-in then fails to connect
			assertTrue(AppRunner.waitFor(() -> {
				try {
					return userOf(user).has("token") && userOf(user).get("token").getAsString().equals(field(chat, "token"));
				} catch (Exception e) {
					// Checked exceptions from the reflective read are rethrown unchecked so they
					// can leave the lambda.
					throw new IllegalStateException(e);
				}
			}));
			accounts().logout();
		}
	}

	// ------------------------------------------------------------------ rules and refusals

	@Test
	public void signInRefusesWrongPasswordAndEmptyFields() throws Exception {
		for (String v : VERSIONS) {
			Activity mine = mine(v);
			Activity signIn = clickAndOpen(mine.findViewById(R.id.mine_login), v, "SignIn");
			// A wrong password is refused by the server, so its toast is waited for; the
			// empty-field toasts are asserted right after the click with no wait.
			signIn(signIn, DEMO, "wrong1");
			assertTrue(AppRunner.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast())));
			signIn(signIn, "", DEMO_PSW);
			assertEquals("用户名呢？", ShadowToast.getTextOfLatestToast());
			signIn(signIn, DEMO, "");
			assertEquals("密码呢？", ShadowToast.getTextOfLatestToast());
			assertFalse(signIn.isFinishing());
			assertFalse(accounts().isLogin());
			restart();
		}
	}

	@Test
	public void registerRefusesWrongOrEmptyCodeAndATakenRegisterCode() throws Exception {
		for (String v : VERSIONS) {
			mine(v);
			// SignUp is opened directly with an intent; mine only starts the app for the version.
			Activity signUp = AppRunner.open(new Intent(app(), Class.forName("com." + v + ".activity.SignUp")));
			String phone = nextPhone();
			String code = askCode(signUp, phone);

			fillSignUp(signUp, "", "R" + phone, "abc123");
			assertTrue(AppRunner.waitFor(() -> "请输入验证码".equals(ShadowToast.getTextOfLatestToast())));
			// Any six-digit code other than the one sent will do: 000000, or 000001 if the real
			// code happens to be 000000.
			String wrong = code.equals("000000") ? "000001" : "000000";
			fillSignUp(signUp, wrong, "R" + phone, "abc123");
			assertTrue(AppRunner.waitFor(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(signUp.isFinishing());

			// the demo account's phone and register code are taken: shown at the field, submit refused
			setText(signUp, R.id.ed_phonenum, "13912345678");
			setText(signUp, R.id.et_register_code, "VIP0001");
			// Moving the focus onto the register code and then to the password leaves those
			// fields, which triggers their checks.
			signUp.findViewById(R.id.et_register_code).requestFocus();
			signUp.findViewById(R.id.et_password).requestFocus();
			assertTrue(AppRunner.waitFor(() -> signUp.findViewById(R.id.et_username_errormsg).getVisibility() == View.VISIBLE));
			// The taken phone is flagged at its field, and submitting is then refused with a toast
			// while SignUp stays open.
			assertEquals("该手机号已被注册", text(signUp, R.id.et_username_errormsg));
			ShadowToast.reset();
			withText(signUp, "注册").performClick();
			assertEquals("注册信息有误，请检查后再提交", ShadowToast.getTextOfLatestToast());
			assertFalse(signUp.isFinishing());
			restart();
		}
	}

	/**
	 * One test per version, each calling the shared body below.
	 */
	@Test
	public void registerFlagsATakenPhoneWhateverTheRegisterCodeZ() throws Exception {
		registerFlagsATakenPhoneWhateverTheRegisterCode("zennomex");
	}

	@Test
	public void registerFlagsATakenPhoneWhateverTheRegisterCodeL() throws Exception {
		registerFlagsATakenPhoneWhateverTheRegisterCode("lanletia");
	}

	/**
	 * Even with a fresh register code, the demo phone must still be flagged as taken.
	 */
	private void registerFlagsATakenPhoneWhateverTheRegisterCode(String v) throws Exception {
		mine(v);
		Activity signUp = AppRunner.open(new Intent(app(), Class.forName("com." + v + ".activity.SignUp")));
		setText(signUp, R.id.ed_phonenum, "13912345678");
		setText(signUp, R.id.et_register_code, "R" + nextPhone());
		signUp.findViewById(R.id.et_register_code).requestFocus();
		signUp.findViewById(R.id.et_password).requestFocus();
		assertTrue(AppRunner.waitFor(() -> signUp.findViewById(R.id.et_username_errormsg).getVisibility() == View.VISIBLE));
		assertEquals("该手机号已被注册", text(signUp, R.id.et_username_errormsg));
		restart();
	}

	@Test
	public void changePasswordRefusesAWrongOldPassword() throws Exception {
		for (String v : VERSIONS) {
			String phone = newAccount("abc123");
			mine(v);
			signInAs(phone, "abc123");
			// ChangeLoginPsw is opened directly; the account must stay signed in after the old
			// password is refused.
			Activity change = AppRunner.open(new Intent(app(), Class.forName("com." + v + ".activity.ChangeLoginPsw")));
			changePassword(change, "nope999", "xyz789");
			assertTrue(AppRunner.waitFor(() -> "原密码错误".equals(ShadowToast.getTextOfLatestToast())));
			assertFalse(change.isFinishing());
			assertTrue(accounts().isLogin());
			logoutAndReset();
		}
	}

	// ------------------------------------------------------------------ steps

	/** Splash -> Main -> the Mine tab. */
	private Activity mine(String version) throws Exception {
		main = AppRunner.launch(cls(version, "Splash"));
		// Tab index 4 is the Mine tab of Main.
		return openTab(main, 4);
	}

	/** Taps the view and opens the screen it starts, which must be the named one. */
	private static Activity clickAndOpen(View view, String version, String screen) throws Exception {
		// Emptying the queue first makes the intent read after the click the one the click
		// started.
		drainStarted();
		view.performClick();
		Intent next = AppRunner.nextStarted();
		// Null here means the click started no screen at all.
		assertNotNull("nothing started, expected " + screen, next);
		assertEquals("com." + version + ".activity." + screen, next.getComponent().getClassName());
		return AppRunner.open(next);
	}

	private static void signIn(Activity signIn, String username, String password) {
		// Resets the toast first so callers waiting for a toast see only this attempt's.
		ShadowToast.reset();
		setText(signIn, R.id.ed_phonenum, username);
		setText(signIn, R.id.et_password, password);
		signIn.findViewById(R.id.btnSignIn).performClick();
	}

	/** Asks for the SMS code on SignUp and reads it from the server's "SMS" (its console). */
	private static String askCode(Activity signUp, String phone) {
		setText(signUp, R.id.ed_phonenum, phone);
		ShadowToast.reset();
		String out = console(() -> {
			signUp.findViewById(R.id.btn_get_verify_code).performClick();
			assertTrue(AppRunner.waitFor(() -> "验证码已发送，请注意查收短信".equals(ShadowToast.getTextOfLatestToast())));
		});
		// Only the line for this phone matches, so a code printed for another number in the same
		// output is skipped; group 1 holds the six digits.
		Matcher m = Pattern.compile("SMS to " + phone + ": \\D*(\\d{6})").matcher(out);
		assertTrue(out, m.find());
		return m.group(1);
	}

	/** Fills the form; each field is checked as the focus leaves it, then 注册. */
	private static void fillSignUp(Activity signUp, String code, String registerCode, String password) {
		ShadowToast.reset();
		setText(signUp, R.id.et_verify_code, code);
		setText(signUp, R.id.et_register_code, registerCode);
		setText(signUp, R.id.et_password, password);
		setText(signUp, R.id.et_cfm_password, password);
		// Focus goes from the register code to the password, so both the phone and register code
		// are checked; the wait is for the mark that shows the username check passed.
		signUp.findViewById(R.id.et_register_code).requestFocus();
		signUp.findViewById(R.id.et_password).requestFocus();
		assertTrue(AppRunner.waitFor(() -> signUp.findViewById(R.id.chkb_is_username_ok).getVisibility() == View.VISIBLE));
		// Moving on to the confirm field leaves the password field, so it is checked before the
		// submit.
		signUp.findViewById(R.id.et_cfm_password).requestFocus();
		withText(signUp, "注册").performClick();
	}

	private static void changePassword(Activity change, String old, String fresh) {
		ShadowToast.reset();
		setText(change, R.id.edit_oldPsw, old);
		setText(change, R.id.edit_newPsw, fresh);
		setText(change, R.id.edit_ensurePsw, fresh);
		withText(change, "确认修改").performClick();
	}

	private static void logoutAndReset() throws InterruptedException {
		// Pending replies finish before sign-out, so none lands on the state that restart then
		// drops.
		quiet();
		accounts().logout();
		restart();
	}

	/** The app's process starts again (the next version's turn, or a new start): fresh singletons, same files. */
	private static void restart() throws InterruptedException {
		quiet();
		// Singletons are reset and the same Application object runs onCreate again, so stored
		// preferences survive.
		AppRunner.reset();
		app().onCreate();
	}

	/** The screen on top finished: Main (and the tab it shows) comes to the front again. */
	private static void backTo(Activity host) {
		// Pause then resume on the host is what Main gets when a screen above it finishes; 100 ms
		// of idle lets posted work run.
		Instrumentation instrumentation = InstrumentationRegistry.getInstrumentation();
		instrumentation.callActivityOnPause(host);
		instrumentation.callActivityOnResume(host);
		AppRunner.idleFor(100);
	}

	// ------------------------------------------------------------------ test plumbing

	/**
	 * Lets the requests on their way finish, and those their replies start (AsyncTask.execute runs
	 * them one after another), so that none is left over when the app's state is dropped.
	 */
	private static void quiet() throws InterruptedException {
		// Each round runs the main looper's pending tasks, then queues a latch count-down on the
		// serial AsyncTask executor; as it runs tasks in order, the count-down comes only after
		// every task queued before it.
		ShadowLooper looper = shadowOf(Looper.getMainLooper());
		for (int round = 0; round < 100; round++) {
			looper.idle();
			CountDownLatch done = new CountDownLatch(1);
			AsyncTask.SERIAL_EXECUTOR.execute(done::countDown);
			// A queued task that takes more than 10 seconds fails the test.
			assertTrue(done.await(10, TimeUnit.SECONDS));
			// If finishing those tasks posted nothing to the main looper, all are done; otherwise
			// the next round runs what they posted, for at most 100 rounds, after which it returns
			// without failing.
			if (looper.isIdle()) {
				return; // no request replied while waiting: none was on its way
			}
		}
	}

	private static void drainStarted() {
		// Loops until nextStarted yields null, leaving no started intent behind.
		while (AppRunner.nextStarted() != null) {
		}
	}

	/** The button that says the text. */
	private static View withText(Activity a, String text) {
		View v = viewWithText(a.getWindow().getDecorView(), text, Button.class, false);
		assertNotNull("no view says " + text, v);
		return v;
	}

	/**
	 * For example a counter of 1234567 gives "13701234567": "137" then the counter modulo
	 * 100,000,000, zero-padded to eight digits.
	 */
	private static String nextPhone() {
		return "137" + String.format("%08d", PHONES.incrementAndGet() % 100000000);
	}

	/** What the action prints to the console (the server prints the SMS it would send there). */
	private static String console(Runnable action) {
		PrintStream old = System.out;
		ByteArrayOutputStream copy = new ByteArrayOutputStream();
		// Output still reaches the real console while a copy is kept; auto-flush passes each
		// println through at once.
		System.setOut(new PrintStream(new TeeStream(old, copy), true));
		try {
			action.run();
		} finally {
			// Restored in finally so a failing assertion inside the action leaves System.out as it
			// was.
			System.setOut(old);
		}
		return new String(copy.toByteArray(), StandardCharsets.UTF_8);
	}

	/** A fresh account on the server, registered the way SignUp does it (SMS code, then registerEx). */
	private static String newAccount(String password) throws Exception {
		String phone = nextPhone();
		// getSMSCode makes the server print the code for the phone, which is captured and matched
		// the same way as in askCode.
		String out = console(() -> post("getSMSCode", "{\"phone\":\"" + phone + "\"}"));
		Matcher m = Pattern.compile("SMS to " + phone + ": \\D*(\\d{6})").matcher(out);
		assertTrue(out, m.find());
		// Registers with the phone as both username and phone and the code just read, in the body
		// SignUp sends.
		String reply = post("registerEx", "{\"registerInfoBean\":{\"username\":\"" + phone + "\",\"phone\":\"" + phone
				+ "\",\"password\":\"" + password + "\",\"verifyCode\":\"" + m.group(1) + "\",\"vipCard\":\"\"}}");
		// Any reply without "SUCCESS" fails the test with the reply as the message.
		assertTrue(reply, reply.contains("SUCCESS"));
		return phone;
	}

	private static String post(String method, String body) {
		try {
			URL url = new URL("http://127.0.0.1:" + System.getProperty("shop.port") + "/rest/fkl/" + method);
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			// Enabling output makes HttpURLConnection send the request as a POST.
			c.setDoOutput(true);
			c.getOutputStream().write(body.getBytes(StandardCharsets.UTF_8));
			ByteArrayOutputStream in = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			// Reads until read returns -1 at the end of the body.
			for (int n; (n = c.getInputStream().read(buf)) > 0;) {
				in.write(buf, 0, n);
			}
			return new String(in.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			// Wrapped unchecked so post can run inside the Runnable given to console.
			throw new IllegalStateException(e);
		}
	}

	/**
	 * Sends each write to both streams, first a, then b, so one PrintStream feeds the console and
	 * the copy together.
	 */
	private static final class TeeStream extends OutputStream {
		private final OutputStream a;
		private final OutputStream b;

		TeeStream(OutputStream a, OutputStream b) {
			this.a = a;
			this.b = b;
		}

		@Override
		public void write(int c) throws java.io.IOException {
			a.write(c);
			b.write(c);
		}

		@Override
		public void write(byte[] buf, int off, int len) throws java.io.IOException {
			a.write(buf, off, len);
			b.write(buf, off, len);
		}
	}
}

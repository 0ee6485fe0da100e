/*
 * Runs a sign-up screen that collects a phone number, a password typed twice, a verification code
 * and a register code. Each field is checked when it loses focus, and the check sets one of two
 * flags. usernameReady is set after an asynchronous duplicate check on the phone number.
 * passwordReady is set only when the password passes its rules and the confirmation matches. The
 * register tap moves focus so that pending checks run, then submits only if both flags are set. On
 * success it hands the phone and password back to the calling activity and closes.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lanletia.R;
import com.zennomex.view.CountDownButton;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.RegisterInfoBean;
import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SignUp extends Activity implements View.OnFocusChangeListener {

	private EditText etPhone;
	private EditText etPassword;
	private EditText etCfmPassword;
	private EditText etVerifyCode;
	private EditText etRegisterCode;

	/**
	 * Each field's error text and check box act as a pair: a failed check hides the box and shows
	 * the text, and a pass does the reverse.
	 */
	private TextView etUsernameErrorMsg;
	private TextView etPasswordErrorMsg;
	private TextView etCfmPasswordErrorMsg;

	private CheckBox chkbIsUsernameOk;
	private CheckBox chkbIsPasswordOk;
	private CheckBox chkbIsCfmPwdOk;

	private CountDownButton btnVerifyCode;

	/**
	 * Both flags start false and are reset to false at the start of each check. A field edited
	 * after passing must pass again before submit is allowed.
	 */
	private boolean usernameReady = false;
	private boolean passwordReady = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_up);
		initComponents();
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void initComponents() {
		etPhone = (EditText) findViewById(R.id.ed_phonenum);
		etPassword = (EditText) findViewById(R.id.et_password);
		etCfmPassword = (EditText) findViewById(R.id.et_cfm_password);
		etVerifyCode = (EditText) findViewById(R.id.et_verify_code);
		etRegisterCode = (EditText) findViewById(R.id.et_register_code);

		etUsernameErrorMsg = (TextView) findViewById(R.id.et_username_errormsg);
		etPasswordErrorMsg = (TextView) findViewById(R.id.et_password_errormsg);
		etCfmPasswordErrorMsg = (TextView) findViewById(R.id.et_cfm_password_errormsg);

		chkbIsUsernameOk = (CheckBox) findViewById(R.id.chkb_is_username_ok);
		chkbIsPasswordOk = (CheckBox) findViewById(R.id.chkb_is_password_ok);
		chkbIsCfmPwdOk = (CheckBox) findViewById(R.id.chkb_is_cfm_pwd_ok);

		btnVerifyCode = (CountDownButton) findViewById(R.id.btn_get_verify_code);

		// The phone field has no focus check; the name check runs when the register code field
		// loses focus.
		etRegisterCode.setOnFocusChangeListener(this);
		etPassword.setOnFocusChangeListener(this);
		etCfmPassword.setOnFocusChangeListener(this);
	}

	// 失去焦点时进行校验
	public void onFocusChange(View v, boolean hasFocus) {
		int id = v.getId();
		// Losing focus runs the field's check. Gaining focus clears that field's tick and message,
		// so an old result is not shown while the user edits.
		if (!hasFocus) {// 失去焦点
			if (id == R.id.et_register_code) {
				checkUsername();
			} else if (id == R.id.et_password || id == R.id.et_cfm_password) {
				// Leaving either password field rechecks the password first and compares it with
				// the confirmation only if it passes, so a mismatch message never appears on top
				// of a rule error. For example, password "abc123" with an empty confirmation shows
				// the mismatch message.
				if (checkPassword())
					checkConfirmPassword();
			}
		} else {// 获取焦点
			if (id == R.id.et_register_code) {
				// 获得焦点时隐藏错误图标和错误信息提示
				chkbIsUsernameOk.setVisibility(View.GONE);
				// INVISIBLE keeps the message's space in the layout, while GONE on the box frees
				// its space.
				etUsernameErrorMsg.setVisibility(View.INVISIBLE);
			} else if (id == R.id.et_password) {
				chkbIsPasswordOk.setVisibility(View.GONE);
				etPasswordErrorMsg.setVisibility(View.INVISIBLE);
			} else if (id == R.id.et_cfm_password) {
				chkbIsCfmPwdOk.setVisibility(View.GONE);
				etCfmPasswordErrorMsg.setVisibility(View.INVISIBLE);
			}

		}
	}

	/**
	 * 点击注册按钮时校验
	 */
	private void handleSubmit() {
		// Only the flags left by earlier checks are read here; no check runs at submit time.
		if (usernameReady && passwordReady)
			tryToRegister();
		else
			Toast.makeText(this, R.string.error_invalid_info,
					Toast.LENGTH_SHORT).show();
	}

	private boolean checkUsername() {
		// The flag is cleared before the asynchronous lookup, so an old pass can't be used while
		// the reply is pending. The returned true says nothing about the lookup result.
		usernameReady = false;
		checkSameUsername();
		return true;
	}

	private void checkSameUsername() {
		// The phone number is the username the account is registered under.
		String username = etPhone.getText().toString();
		ManagerCenter.getManagerCenter().getAccountManager()
				.isUsernameExist(username, new AccountManager.OnCheckSameUsernameListerner() {

					@Override
					public void checkUsernameResult(boolean pass) {
						// pass is true when the name is not taken, and only then does
						// usernameReady become true. A duplicate leaves the flag false.
						if (pass) {
							showUsernameOk();
							usernameReady = true;
						} else {
							showUsernameError(getString(R.string.error_duplicate_phone));
						}

					}
				});
	}

	private void showUsernameError(String errorMsg) {
		chkbIsUsernameOk.setVisibility(View.GONE);
		etUsernameErrorMsg.setText(errorMsg);
		etUsernameErrorMsg.setVisibility(View.VISIBLE);
	}

	private void showUsernameOk() {
		chkbIsUsernameOk.setVisibility(View.VISIBLE);
		chkbIsUsernameOk.setChecked(true);
		etUsernameErrorMsg.setVisibility(View.GONE);
	}

	private void tryToRegister() {
		// The phone number is sent as both the username and the phone. The register code and
		// password are trimmed, while the phone and verification code are sent as typed.
		RegisterInfoBean registerInfoBean = new RegisterInfoBean();
		registerInfoBean.setUsername(etPhone.getText().toString());
		registerInfoBean.setVipCard(getRegisterCode());
		registerInfoBean.setPhone(etPhone.getText().toString());
		registerInfoBean.setVerifyCode(etVerifyCode.getText().toString());
		registerInfoBean.setPassword(getPassword());
		ManagerCenter.getManagerCenter().getAccountManager()
				.register(registerInfoBean, new ManagerCenter.OnManagerFinishJobListener() {
					public void onManagerFinishJob(boolean success,
							String message, Object userinfo) {
						if (success)
							successRegister();
						else
							failRegister(message);
					}
				});
	}

	private String getPassword() {
		// Trimming means the checks, the registered password and the returned password all drop
		// outer spaces, so " abc123 " is handled as "abc123".
		return etPassword.getText().toString().trim();
	}

	private String getRegisterCode() {
		return etRegisterCode.getText().toString().trim();
	}

	private boolean checkPassword() {
		// The checks run in order and stop at the first failure, so only one message shows. For
		// example, "ab!" fails the character rule before length, and "abc" fails as too short.
		passwordReady = false;
		if (isPasswordEmtpy())
			return false;
		if (!isPasswordLegal())
			return false;
		if (isPasswordTooShort())
			return false;
		if (isPasswordTooLong())
			return false;
		showPasswordOK();
		return true;
	}

	private boolean isPasswordEmtpy() {
		if (getPassword().equals("")) {
			showPasswordError(getString(R.string.error_empty_psw));
			return true;
		}
		return false;
	}

	private boolean isPasswordLegal() {
		String oldPwd = getPassword();
		// The password must be one or more ASCII letters or digits only. An empty value has
		// already been caught with its own message.
		Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
		Matcher m = pattern.matcher(oldPwd);
		if (!m.matches()) {
			showPasswordError(getString(R.string.error_illegal_psw));
			return false;
		}
		return true;
	}

	private boolean isPasswordTooShort() {
		String pwd = getPassword();
		// The accepted length is 6 to 16 inclusive: 5 characters is too short, 6 and 16 pass, and
		// 17 is too long.
		if (pwd.length() < 6) {
			showPasswordError(getString(R.string.erro_short_psw));
			return true;
		}
		return false;
	}

	private boolean isPasswordTooLong() {
		String pwd = getPassword();
		if (pwd.length() > 16) {
			showPasswordError("密码太长");
			return true;
		}
		return false;
	}

	private void showPasswordError(String errorMsg) {
		chkbIsPasswordOk.setVisibility(View.GONE);
		etPasswordErrorMsg.setText(errorMsg);
		etPasswordErrorMsg.setVisibility(View.VISIBLE);
	}

	private void showPasswordOK() {
		etPasswordErrorMsg.setVisibility(View.INVISIBLE);
		chkbIsPasswordOk.setChecked(true);
		chkbIsPasswordOk.setVisibility(View.VISIBLE);
	}

	private boolean checkConfirmPassword() {
		String pass = getPassword();
		// The confirmation is trimmed the same way as the password, so trailing spaces alone don't
		// cause a mismatch.
		String cPwd = etCfmPassword.getText().toString().trim();
		if (!pass.equals(cPwd)) {
			showConfirmPasswordFail();
			return false;
		} else {
			showConfirmPasswordOk();
			return true;
		}
	}

	private void showConfirmPasswordOk() {
		// passwordReady is set here rather than in checkPassword, so the password counts as ready
		// only once the confirmation matches too.
		passwordReady = true;
		etCfmPasswordErrorMsg.setVisibility(View.INVISIBLE);
		chkbIsCfmPwdOk.setChecked(true);
		chkbIsCfmPwdOk.setVisibility(View.VISIBLE);
	}

	private void showConfirmPasswordFail() {
		chkbIsCfmPwdOk.setVisibility(View.GONE);
		etCfmPasswordErrorMsg.setText(R.string.error_different_psw);
		etCfmPasswordErrorMsg.setVisibility(View.VISIBLE);
	}

	private void successRegister() {
		Toast.makeText(this, R.string.toast_success_to_register,
				Toast.LENGTH_SHORT).show();
		Intent intent = new Intent();
		// The phone and trimmed password go back to the starting activity with RESULT_OK before
		// this screen finishes.
		intent.putExtra("username", etPhone.getText().toString());
		intent.putExtra("password", getPassword());
		setResult(RESULT_OK, intent);
		finish();
	}

	private void failRegister(String message) {
		if (message == null)// 服务器没有返回错误信息，则认定为网络连接有错
			Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT)
					.show();
		else
			Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * 响应获取验证码按钮点击事件
	 * 
	 * @param view
	 */
	public void onGetVerifyCodeClick(View view) {
		// The button is disabled before the request so repeated taps can't start several. It is
		// re-enabled here only on failure; on success the count-down is started instead.
		btnVerifyCode.setEnabled(false);
		ManagerCenter.getManagerCenter()
				.getAccountManager()
				.getVerifyCode(getApplicationContext(),
						etPhone.getText().toString(),
						new ManagerCenter.OnManagerFinishJobListener() {

							public void onManagerFinishJob(boolean success,
									String message, Object userinfo) {
								if (success) {
									btnVerifyCode.startCountDown(60 * 1000);
									Toast.makeText(
											getApplicationContext(),
											R.string.toast_success_to_get_verify_code,
											Toast.LENGTH_LONG).show();
								} else {
									btnVerifyCode.setEnabled(true);
									Toast.makeText(getApplicationContext(),
											message, Toast.LENGTH_SHORT).show();
								}

							}
						});
	}

	public void onRegisterClick(View v) {
		// Taking focus makes the field being edited lose it, so its check runs before the flags
		// are read. The password checks finish at once. The name check run on leaving the register
		// code field replies later, so a tap straight after editing that field is rejected.
		v.setFocusable(true);
		v.setFocusableInTouchMode(true);
		v.requestFocus();
		handleSubmit();
	}
}

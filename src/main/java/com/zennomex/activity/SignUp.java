/*
 * Registration screen that checks the phone number, password and confirmation as the user leaves
 * each field, requests a verify code for the phone, and submits a RegisterInfoBean. The username
 * check asks the account manager whether the phone number is free and gets its answer later in a
 * callback. The password checks run locally and at once. Both results are kept in usernameReady
 * and passwordReady, which handleSubmit reads before registering. On success the activity hands
 * the phone and password back to its caller as its result and finishes.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.zennomex.R;
import com.zennomex.view.CountDownButton;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.RegisterInfoBean;
import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * 注册类
 * 
 */
public class SignUp extends Activity implements View.OnFocusChangeListener {
  /** TextView */
  private TextView etUsernameErrorMsg, etPasswordErrorMsg, etCfmPasswordErrorMsg;
  /** EditText */
  private EditText etPhone, etPassword, etCfmPassword, etVerifyCode, etRegisterCode;
  /** CheckBox */
  private CheckBox chkbIsUsernameOk, chkbIsPasswordOk, chkbIsCfmPwdOk;
  /** Button */
  private CountDownButton btnVerifyCode;

  /**
   * Both start false, and each check sets its flag back to false before it runs, so only the
   * latest passing check can leave it true.
   */
  private boolean usernameReady = false, passwordReady = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.sign_up);
    // Runs after setContentView because every findViewById lookup in it needs the inflated layout.
    initComponents();
  }
  
  protected void onResume() {
    super.onResume();
    // Paired with the onPause call so the analytics agent can track this screen's visible time.
    MobclickAgent.onResume(this);
  }

  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  /** 初始化界面控件 */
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
    // The name check runs when the register code field loses focus; etPhone has no focus
    // listener.
    etRegisterCode.setOnFocusChangeListener(this);
    etPassword.setOnFocusChangeListener(this);
    etCfmPassword.setOnFocusChangeListener(this);
  }

  /** 失去焦点时校验输入，获得焦点时隐藏提示 */
  @Override
  public void onFocusChange(View v, boolean hasFocus) {
    int vId = v.getId();
    if (!hasFocus) {
      if (vId == R.id.et_register_code) {
        checkUsername();
      } else if (vId == R.id.et_password || vId == R.id.et_cfm_password) {
        // Leaving either password field runs the password check first. The confirmation is
        // compared only when the password passes, so a bad password leaves passwordReady false and
        // leaves the confirm widgets as they were.
        if (checkPassword())
          checkConfirmPassword();
      }
    } else {
      // Gaining focus hides that field's tick and error, so an earlier result is not shown while
      // the user edits.
      if (vId == R.id.et_register_code) {
        chkbIsUsernameOk.setVisibility(View.GONE);
        etUsernameErrorMsg.setVisibility(View.INVISIBLE);
      } else if (vId == R.id.et_password) {
        chkbIsPasswordOk.setVisibility(View.GONE);
        etPasswordErrorMsg.setVisibility(View.INVISIBLE);
      } else if (vId == R.id.et_cfm_password) {
        chkbIsCfmPwdOk.setVisibility(View.GONE);
        etCfmPasswordErrorMsg.setVisibility(View.INVISIBLE);
      }
    }
  }

  /** 提交信息给服务器 */
  private void handleSubmit() {
    // Example: a password that passed earlier but is edited to 'abc' and left resets passwordReady
    // to false, so the submit is refused with a toast.
    if (usernameReady && passwordReady)
      tryToRegister();
    else
      Toast.makeText(this, R.string.error_invalid_info, Toast.LENGTH_SHORT).show();
  }

  // 以下是检查用户名相关函数
  private boolean checkUsername() {
    boolean result = true;
    // Cleared before the request goes out, so an earlier pass cannot be used while the new answer
    // is pending. The true returned below says nothing about the outcome.
    usernameReady = false;
    checkSameUsername();
    return result;
  }

  private void checkSameUsername() { // 检查是否有相同用户名
    // The phone number is the username the account is registered under.
    final String username = etPhone.getText().toString();
    ManagerCenter.getManagerCenter().getAccountManager()
        .isUsernameExist(username, new AccountManager.OnCheckSameUsernameListerner() {
          @Override
          public void checkUsernameResult(boolean pass) {
            // A pass means no existing account uses this number. Only then is usernameReady set,
            // from inside the callback.
            if (pass) {
              showUsernameOk();
              usernameReady = true;
            } else
              showUsernameError(getString(R.string.error_duplicate_phone));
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
    RegisterInfoBean infoBean = new RegisterInfoBean();
    infoBean.setUsername(etPhone.getText().toString());
    // The register code field is sent as the VIP card value, and the phone number is sent as both
    // username and phone.
    infoBean.setVipCard(getRegisterCode());
    infoBean.setPhone(etPhone.getText().toString());
    infoBean.setVerifyCode(etVerifyCode.getText().toString());
    infoBean.setPassword(getPassword());
    ManagerCenter.getManagerCenter().getAccountManager()
        .register(infoBean, new ManagerCenter.OnManagerFinishJobListener() {

          @Override
          public void onManagerFinishJob(boolean success, String message, Object userinfo) {
            if (success) {
              successRegister();

            } else {
              failRegister(message);
            }
          }
        });
  }

  private String getPassword() {
    // Trimmed, so leading and trailing spaces are dropped in validation, in the request and in the
    // result extras; whitespace alone counts as empty.
    return etPassword.getText().toString().trim();
  }

  private String getRegisterCode() {
    return etRegisterCode.getText().toString().trim();
  }

  // 以下是检查密码相关函数
  private boolean checkPassword() {
    // The checks run in order: empty, characters, too short, too long. Each failing helper shows
    // its own message and stops the chain, so at most one error appears; 'ab#' fails the character
    // check and is never length-checked. passwordReady is set only by a matching confirmation, not
    // here.
    boolean result = false;
    passwordReady = false;
    if (isPasswordEmtpy())
      ;
    else if (!isPasswordLegal())
      ;
    else if (isPasswordTooShort())
      ;
    else if (isPasswordTooLong())
      ;
    else {
      showPasswordOK();
      result = true;
    }

    return result;
  }

  private boolean isPasswordEmtpy() { // 密码框是否为空
    boolean result = false;
    if (getPassword().equals("")) {
      result = true;
      showPasswordError(getString(R.string.error_empty_psw));
    }
    return result;
  }

  private boolean isPasswordLegal() {
    boolean result = true;
    final String password = getPassword();
    // Letters and digits only, at least one of them: 'abc123' passes and 'abc 123' fails.
    Pattern pattern = Pattern.compile("^[a-zA-Z0-9]+$");
    Matcher matcher = pattern.matcher(password);
    if (!matcher.matches()) {
      result = false;
      showPasswordError(getString(R.string.error_illegal_psw));
    }
    return result;
  }

  private boolean isPasswordTooShort() { // 密码是否太短
    boolean result = false;
    final String password = getPassword();
    // Together with the check below, this allows 6 to 16 characters inclusive: 5 fails here, 6 and
    // 16 pass, and 17 fails as too long.
    if (password.length() < 6) {
      result = true;
      showPasswordError(getString(R.string.erro_short_psw));
    }
    return result;
  }

  private boolean isPasswordTooLong() { // 密码是否太长
    boolean result = false;
    final String password = getPassword();
    if (password.length() > 16) {
      result = true;
      showPasswordError("密码太长");
    }
    return result;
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

  // 以下是检查确认密码框函数
  private boolean checkConfirmPassword() {
    boolean result = true;
    final String password = getPassword();
    // Both sides are trimmed, so 'abc123 ' confirms 'abc123'.
    final String cfmPwd = etCfmPassword.getText().toString().trim();
    if (!password.equals(cfmPwd)) {
      result = false;
      showConfirmPasswordFail();
    } else
      showConfirmPasswordOk();
    return result;
  }

  private void showConfirmPasswordOk() {
    // The only place passwordReady becomes true, so it needs both a valid password and a matching
    // confirmation.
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

  // 以下是返回主界面要用到的方法
  private void successRegister() { // 注册成功
    Toast.makeText(this, R.string.toast_success_to_register, Toast.LENGTH_SHORT).show();
    Intent intent = new Intent();
    intent.putExtra("username", etPhone.getText().toString());
    intent.putExtra("password", getPassword());
    // The caller receives the phone under 'username' and the trimmed password under 'password',
    // with RESULT_OK.
    setResult(RESULT_OK, intent);
    finish();
  }

  private void failRegister(String message) {
    // A null message is shown as a generic connection error; a message from the manager stays on
    // screen longer.
    if (message == null)
      Toast.makeText(this, R.string.connect_error, Toast.LENGTH_SHORT).show();
    else
      Toast.makeText(this, message, Toast.LENGTH_LONG).show();
  }

  /** 按钮点击事件 */
  public void onGetVerifyCodeClick(View view) {
    // Disabled at once to block repeat requests. It is re-enabled only on failure; on success the
    // countdown runs for 60 * 1000 = 60000 ms.
    btnVerifyCode.setEnabled(false);
    ManagerCenter.getManagerCenter().getAccountManager()
        .getVerifyCode(getApplicationContext(), etPhone.getText().toString(), new ManagerCenter.OnManagerFinishJobListener() {

          @Override
          public void onManagerFinishJob(boolean success, String message, Object userinfo) {
            if (success) {
              btnVerifyCode.startCountDown(60 * 1000);
              Toast.makeText(getApplicationContext(), R.string.toast_success_to_get_verify_code,
                  Toast.LENGTH_LONG).show();
            } else {
              btnVerifyCode.setEnabled(true);
              Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
            }
          }
        });
  }

  public void onRegisterClick(View v) {
    // Focusing the button takes focus off the field being edited and fires that field's
    // onFocusChange first. The password checks finish before handleSubmit reads the flags, but the
    // username check only starts here, and its flag is set when the callback arrives.
    v.setFocusable(true);
    v.setFocusableInTouchMode(true);
    v.requestFocus();
    handleSubmit();
  }

}

/*
 * Sign-in screen that pre-fills any stored credentials, checks that both fields are non-empty, and
 * logs in through the account manager, returning the account to the caller with RESULT_OK. Sign-up
 * runs as a child screen with request code 555. A successful sign-up fills in the new credentials
 * and presses the sign-in button itself, and the login that follows offers to complete the
 * profile. Third-party logins show a modal progress dialog until the account manager calls back.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.zennomex.R;
import com.zennomex.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

public class SignIn extends Activity implements View.OnClickListener {
	
	private NavigationBar navigationBar;
	
	private EditText etUsername, etPassword;

	private Button btnSignIn, btnSignUp;

	private ProgressDialog dialog;
	
	/**
	 * Set only when credentials come back from sign-up. It makes successLogin ask about completing
	 * the profile before finishing.
	 */
	private boolean isFormSignUp = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sign_in);
		initComponents();
		autoFillInAccount();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	private void initComponents() {
		this.navigationBar = (NavigationBar) this.findViewById(R.id.navigationBar);
		btnSignIn = (Button) findViewById(R.id.btnSignIn);
		btnSignUp = (Button) findViewById(R.id.btnSignUp);
		etUsername = (EditText) findViewById(R.id.ed_phonenum);
		etPassword = (EditText) findViewById(R.id.et_password);
		btnSignIn.setOnClickListener(this);
		btnSignUp.setOnClickListener(this);
		
		// Not cancelable, so only the key listener below can close it. Back cancels the dialog and
		// also closes this screen; other keys get the default handling.
		dialog= new ProgressDialog(this);
		dialog.setCancelable(false);
		dialog.setIndeterminate(true);
		dialog.setMessage("正在登陆...");
		
		dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
			
			@Override
			public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
				if(keyCode==android.view.KeyEvent.KEYCODE_BACK){
					dialog.cancel();
					finish();
					return true;
				}
				return false;
			}
		});
	}
	
	private void autoFillInAccount() {
		etUsername.setText(ManagerCenter.getManagerCenter().getAccountManager().getUsernameIfExisted());
		etPassword.setText(ManagerCenter.getManagerCenter().getAccountManager().getPasswordIfExisted());
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.btnSignIn:

			// Empty fields stop here with a toast. Otherwise the button is made unclickable until
			// the login callback re-enables it, which blocks a second submission.
			if (etUsername.getText().toString().equals("")) {
				showCenterToast("用户名呢？");
			} else if (etPassword.getText().toString().equals("")) {
				showCenterToast("密码呢？");
			} else {
				// 登陆的实现
				btnSignIn.setClickable(false);
				tryToLogin();
			}
			break;
		case R.id.btnSignUp:
			// 注册的实现
			Intent intent = new Intent(this, SignUp.class);
			// Request code 555 is matched in onActivityResult to pick up the new account's
			// credentials.
			startActivityForResult(intent, 555);
			break;
		case R.id.title_left_btn:
			finish();
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		case 555:
			switch(resultCode) {
			case RESULT_OK:
				etUsername.setText(data.getStringExtra("username"));
				etPassword.setText(data.getStringExtra("password"));
				isFormSignUp = true;
				// performClick runs the same validation and login path as a user tap. isFormSignUp
				// is already set, so the profile prompt follows a successful login.
				btnSignIn.performClick();
				ManagerCenter.getManagerCenter().getAccountManager().putSinaSsoResult(requestCode, resultCode, data);
				break;
			default:
				ManagerCenter.getManagerCenter().getAccountManager().putSinaSsoResult(requestCode, resultCode, data);
				break;
			}
			break;
		default:
			// Every result, whatever its request code, is also forwarded to the account manager's
			// SSO handler.
			ManagerCenter.getManagerCenter().getAccountManager().putSinaSsoResult(requestCode, resultCode, data);
			break;
		}
		
	}

	private void tryToLogin() {
		
		navigationBar.setLoading(true);
		ManagerCenter.getManagerCenter().getAccountManager().login(etUsername.getText().toString(), etPassword.getText().toString(), new ManagerCenter.OnManagerFinishJobListener() {
			
			@Override
			public void onManagerFinishJob(boolean success, String errMessage, Object userinfo) {
				// Loading state and the button are restored before branching, so both outcomes
				// leave the form usable.
				navigationBar.setLoading(false);
				btnSignIn.setClickable(true);
				if(success) {
					successLogin();
				} else {
					failLogin(errMessage);
				}
			}
		});
	}
	
	private void successLogin() {
		ToastUtils.toastShow("登录成功", false);
		final Intent intent = new Intent();
		// All three finish paths below return this same result intent.
		intent.putExtra("account", ManagerCenter.getManagerCenter().getAccountManager().getAccount());
		if(isFormSignUp) {
			new AlertDialog.Builder(this).setTitle(R.string.complete_personal_info_title).setPositiveButton(R.string.complete_personal_info_pos, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					final Intent updateIntent = new Intent(SignIn.this, UpdateAccount.class);
					startActivity(updateIntent);
					// The account screen is started before this one finishes, so the caller still
					// receives RESULT_OK.
					setResult(RESULT_OK, intent);
					finish();
				}
			}).setNegativeButton(R.string.complete_personal_info_neg, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					setResult(RESULT_OK, intent);
					finish();
				}
			}).show();
		} else {
			setResult(RESULT_OK, intent);
			finish();
		}
	}
	
	private void failLogin(String errMessage) {
		// A null message is treated as a network failure. Server messages are shown with the same
		// flag that showCenterToast uses.
		if(errMessage == null) {
			ToastUtils.toastShow("网络连接失败", false);
		} else {
			ToastUtils.toastShow(errMessage, true);
		}
	}

	public void loginBySina(View view) {
		dialog.show();
		ManagerCenter.getManagerCenter().getAccountManager().loginByThirdParty(this, SHARE_MEDIA.SINA, new ManagerCenter.OnManagerFinishJobListener() {
			
			@Override
			public void onManagerFinishJob(boolean success, String errMessage, Object userinfo) {
				handleLoginResult(success, errMessage);
			}
		});
	}

	public void loginByTencent(View view) {
		dialog.show();
		ManagerCenter.getManagerCenter().getAccountManager().loginByThirdParty(this, SHARE_MEDIA.TENCENT, new ManagerCenter.OnManagerFinishJobListener() {

			@Override
			public void onManagerFinishJob(boolean success, String errMessage, Object userinfo) {
				handleLoginResult(success, errMessage);
			}
		});
	}
	
	private void handleLoginResult(boolean success, String errMessage) {
		// Success finishes without setResult, unlike successLogin, so a caller waiting for a
		// result gets the default canceled code.
		dialog.cancel();
		if(success) {
			ToastUtils.toastShow("登录成功", false);
			finish();
		} else {
			ToastUtils.toastShow(errMessage, false);
		}
	}
	
	private void showCenterToast(String msg) {
		ToastUtils.toastShow(msg, true);
	}
}

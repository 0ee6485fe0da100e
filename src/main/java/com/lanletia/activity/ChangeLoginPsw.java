/*
 * Password-change screen that validates three fields on the device, then sends the username with
 * the old and new passwords to the web service. On success it logs the account out and opens
 * sign-in. initComponents must run in onCreate before any click, because validation and submission
 * both read the EditText fields it binds. The progress dialog opens before the request and closes
 * when the listener fires.
 */
package com.lanletia.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanletia.AppBaseActivity;
import com.lanletia.R;
import com.lanletia.util.AccountFilter;
import com.lanletia.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

public class ChangeLoginPsw extends AppBaseActivity {

	private EditText oldPsw, newPsw, ensurePsw;
	
	private ProgressDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.change_psw_activity);
		initComponents();
	}

	private void initComponents() {
		oldPsw = (EditText) findViewById(R.id.edit_oldPsw);
		newPsw = (EditText) findViewById(R.id.edit_newPsw);
		ensurePsw = (EditText) findViewById(R.id.edit_ensurePsw);
		
		dialog = new ProgressDialog(this);
		dialog.setTitle(getString(R.string.page_title_change_psw));
	}

	/**
	 * A request is sent only when every check passes; otherwise the one toast from the failing
	 * check is the only effect.
	 */
	public void onConfirmClick(View view) {
		if (isAllFieldsLegal()) {
			doSubmit();
		}
	}

	/**
	 * 当用户点击确认按钮 开始验证所有的字段是否合法
	 */
	private boolean isAllFieldsLegal() {
		// Checks run in a fixed order and stop at the first failure, so at most one message
		// appears. For example, an empty old password together with mismatched new passwords shows
		// only the fill-current-password toast.
		boolean result = false;

		if (TextUtils.isEmpty(oldPsw.getText().toString())) {
			showCenterErrorMsg(getString(R.string.toast_fill_current_psw));
		} else if (TextUtils.isEmpty(newPsw.getText().toString())) {
			showCenterErrorMsg(getString(R.string.toast_input_new_psw));
		} else if (!AccountFilter.isLegalPasword(newPsw.getText().toString(),
				null)) {
			showCenterErrorMsg(getString(R.string.error_invalid_psw));
		} else if (!AccountFilter.isTwoStringEquals(newPsw.getText().toString(),
				ensurePsw.getText().toString())) {
			showCenterErrorMsg(getString(R.string.error_different_psws));
		} else if(oldPsw.getText().toString().equals(newPsw.getText().toString())){
			showCenterErrorMsg("新密码与旧的密码不能相同");
		}else {
			result = true;
		}

		return result;
	}

	private void showCenterErrorMsg(String msgString) {
		Toast toast = Toast.makeText(this, msgString, Toast.LENGTH_SHORT);
		// The toast is centred on screen instead of the default bottom position.
		toast.setGravity(Gravity.CENTER, 0, 0);
		toast.show();
	}

	private void doSubmit() {
		dialog.show();
		// The confirmation field is sent as well, even though it has already been checked equal to
		// the new password.
		new PythonService().updatePassword(ManagerCenter.getManagerCenter().getAccountManager().getUsernameIfExisted(),
				oldPsw.getText().toString(), newPsw.getText().toString(), 
				ensurePsw.getText().toString(), 
				new BaseWebservice.OnReceiveWebserviceDataListener() {
					
					@Override
					public void onReceiveFromWebservice(WsResult<?> wsResult) {
						// The dialog is dismissed before branching, so it closes on both success
						// and failure.
						dialog.dismiss();
						if(wsResult.isSuccess()) {
							Toast.makeText(ChangeLoginPsw.this, R.string.toast_success_to_change_psw, Toast.LENGTH_LONG).show();
							// Logging out before opening sign-in means the user must sign in again
							// with the new password.
							ManagerCenter.getManagerCenter().getAccountManager().logout();
							goToLogin();
						} else {
							String msg = wsResult.getMsg();
							// A message from the server is shown when present. TextUtils.isEmpty
							// also treats null as empty, so the generic failure string covers both
							// cases.
							if(TextUtils.isEmpty(msg)) {
								msg = getString(R.string.toast_fail_to_change_psw);
							} 
							showCenterErrorMsg(msg);
						}
					}
				});
	}

	private void goToLogin() {
		Intent intent = new Intent(this, SignIn.class);
		startActivity(intent);
		// finish() removes this screen, so Back from sign-in does not return here.
		finish();
	}
}

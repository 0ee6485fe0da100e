/*
 * Provides a screen for editing the account's real name, phone, address and email. If an account
 * exists and the user is logged in, the fields are filled from it. On update it takes clone() of
 * the current account, overwrites those four fields with trimmed text and sends the result through
 * the account manager. A modal progress dialog stays up until the callback, and the screen then
 * closes whatever the outcome. The navigation bar's right button opens the password-change screen
 * and closes this one.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.lanletia.R;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.AccountBean;
import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

public class UpdateAccount extends Activity {

	private EditText realnameEditText;
	private EditText phoneEditText;
	private EditText addressEditText;
	private EditText eMailEditText;

	private NavigationBar navigationBar;

	/**
	 * The manager is fetched once when the activity is constructed, and all reads and the update
	 * go through it.
	 */
	private AccountManager manager = ManagerCenter.getManagerCenter()
			.getAccountManager();
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.update_account);

		bindViews();
		fillInEditText();
		initProgressDialog();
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

	private void bindViews() {
		realnameEditText = (EditText) findViewById(R.id.realnameEditText);
		phoneEditText = (EditText) findViewById(R.id.phoneEditText);
		addressEditText = (EditText) findViewById(R.id.addressEditText);
		eMailEditText = (EditText) findViewById(R.id.eMailEditText);
		navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
		navigationBar
				.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
					public void onClick(View view) {
						// The edit screen is finished when it opens the password screen, so it is
						// not on the stack afterwards.
						Intent intent = new Intent(UpdateAccount.this,
								ChangeLoginPsw.class);
						startActivity(intent);
						finish();
					}
				});
	}

	private void fillInEditText() {
		AccountBean account = manager.getAccount();
		// With no account, or when not logged in, the fields stay empty.
		if (account != null && manager.isLogin()) {
			realnameEditText.setText(manager.getAccount().getRealname());
			phoneEditText.setText(manager.getAccount().getPhone());
			addressEditText.setText(manager.getAccount().getAddress());
			eMailEditText.setText(manager.getAccount().getEmail());
		}
	}

	private void initProgressDialog() {
		progressDialog = new ProgressDialog(this);
		progressDialog.setIndeterminate(true);
		// The dialog is not cancelable, so the user can't act while an update runs. It is
		// dismissed only in the callback or when clone fails.
		progressDialog.setCancelable(false);
	}

	public void onUpdateButtonClick(View view) {
		progressDialog.show();
		try {
			// The form edits the object returned by clone() rather than the held account. Fields
			// the form doesn't cover keep whatever values clone() returned.
			AccountBean newAccount = (AccountBean) manager.getAccount().clone();
			fillInAccount(newAccount);
			manager.updateAccount(newAccount,
					new ManagerCenter.OnManagerFinishJobListener() {

						public void onManagerFinishJob(boolean success,
								String message, Object userinfo) {
							progressDialog.dismiss();
							if (success) {
								String string = getString(R.string.toast_success_to_update_account);
								Toast.makeText(UpdateAccount.this, string,
										Toast.LENGTH_SHORT).show();
							}

							// The screen finishes after any reply. A failure shows no toast, and
							// message is not used.
							UpdateAccount.this.finish();
						}
					});

		} catch (CloneNotSupportedException e) {
			// If clone fails, the dialog is closed and the screen finishes without sending
			// anything.
			progressDialog.dismiss();
			e.printStackTrace();
			finish();
		}
	}

	private void fillInAccount(AccountBean account) {
		account.setRealname(realnameEditText.getText().toString().trim());

		account.setPhone(phoneEditText.getText().toString().trim());

		account.setAddress(addressEditText.getText().toString().trim());

		account.setEmail(eMailEditText.getText().toString().trim());
	}
}

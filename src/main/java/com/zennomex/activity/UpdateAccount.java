/*
 * Edits the real name, phone, address and email of the current account. The fields are prefilled
 * only when an account exists and the user is logged in. On update, a clone of the current account
 * is filled with the trimmed field values and passed to updateAccount, so the held account object
 * is not edited here. A progress dialog that cannot be cancelled covers the wait, and the screen
 * closes whether or not the update succeeds. The navigation bar's right button switches to the
 * password-change screen.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.zennomex.R;
import com.zennomex.util.ToastUtils;
import com.umeng.analytics.MobclickAgent;
import com.evralin.bean.AccountBean;
import com.evralin.beanManger.AccountManager;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

public class UpdateAccount extends Activity {
  private EditText realnameEditText, phoneEditText, addressEditText, eMailEditText;
  private NavigationBar navigationBar;
  /**
   * Fetched once, when the activity is constructed, and used for both the prefill and the update.
   */
  private AccountManager manager = ManagerCenter.getManagerCenter().getAccountManager();
  private ProgressDialog progressDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.update_account);
    bindViews();
    fillInEditText();
    initProgressDialog();
  }

  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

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
    navigationBar.setOnRightButtonClickListener(new NavigationBar.OnBarButtonClickListener() {
      @Override
      public void onClick(View view) {
        Intent intent = new Intent(UpdateAccount.this, ChangeLoginPsw.class);
        startActivity(intent);
        // Finishing means that going back from the password screen does not return here.
        finish();
      }
    });
  }

  private void fillInEditText() {
    AccountBean bean = manager.getAccount();
    if (bean != null && manager.isLogin()) {
      realnameEditText.setText(manager.getAccount().getRealname());
      phoneEditText.setText(manager.getAccount().getPhone());
      addressEditText.setText(manager.getAccount().getAddress());
      eMailEditText.setText(manager.getAccount().getEmail());
    }
  }

  private void initProgressDialog() {
    progressDialog = new ProgressDialog(this);
    progressDialog.setIndeterminate(true);
    // Cannot be cancelled, so it stays up until the result arrives; both the update callback and
    // the clone-failure branch dismiss it.
    progressDialog.setCancelable(false);
  }

  public void onUpdateButtonClick(View view) {
    progressDialog.show();
    try {
      AccountBean newAccount = (AccountBean) manager.getAccount().clone();
      fillInAccount(newAccount);
      manager.updateAccount(newAccount, new ManagerCenter.OnManagerFinishJobListener() {
        @Override
        public void onManagerFinishJob(boolean success, String message, Object userinfo) {
          progressDialog.dismiss();
          // Only success shows a toast; on failure the message goes unused and the screen still
          // closes.
          if (success) {
            ToastUtils.toastShow(
                getString(R.string.toast_success_to_update_account), false);
          }
          finish();
        }
      });
    } catch (CloneNotSupportedException e) {
      // When cloning fails nothing is sent, and the dialog is closed before the screen exits.
      progressDialog.dismiss();
      e.printStackTrace();
      finish();
    }
  }

  private void fillInAccount(AccountBean newAccount) {
    newAccount.setRealname(realnameEditText.getText().toString().trim());
    newAccount.setPhone(phoneEditText.getText().toString().trim());
    newAccount.setAddress(addressEditText.getText().toString().trim());
    newAccount.setEmail(eMailEditText.getText().toString().trim());
  }
}

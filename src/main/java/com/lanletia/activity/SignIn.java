/*
 * Signs the user in, either with username and password through the account manager or through Sina
 * or Tencent third-party login. The fields are pre-filled with any stored credentials. When SignUp
 * returns successfully, the new credentials are filled in, isFormSignUp is set and the sign-in
 * button is clicked in code, so a successful login then offers to complete the personal profile.
 * Every activity result is also handed to the account manager's putSinaSsoResult. Password login
 * finishes with RESULT_OK and the account in the result intent; third-party login finishes without
 * setting a result.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.lanletia.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.view.NavigationBar;

public class SignIn extends Activity implements OnClickListener {

    private NavigationBar navigationBar;
    private Button btnSignIn;
    private Button btnSignUp;
    private EditText etUsername;
    private EditText etPassword;

    /**
     * Blocking progress dialog, shown only while a third-party login runs.
     */
    private ProgressDialog dialog;
    /**
     * Set only when a SignUp result arrives; it makes successLogin ask about completing the
     * profile.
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
        navigationBar = (NavigationBar) findViewById(R.id.navigationBar);
        btnSignIn = (Button) findViewById(R.id.btnSignIn);
        btnSignUp = (Button) findViewById(R.id.btnSignUp);
        etUsername = (EditText) findViewById(R.id.ed_phonenum);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnSignIn.setOnClickListener(this);
        btnSignUp.setOnClickListener(this);

        dialog = new ProgressDialog(this);
        dialog.setCancelable(false);
        dialog.setIndeterminate(true);
        dialog.setMessage("正在登陆...");
        // The dialog cannot be cancelled by touch or by the default back handling, but this key
        // listener makes back both cancel it and close the whole screen.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.cancel();
                    finish();
                    return true;
                } else {
                    return false;
                }
            }
        });
    }

    private void autoFillInAccount() {
        etUsername.setText(ManagerCenter.getManagerCenter().getAccountManager().getUsernameIfExisted());
        etPassword.setText(ManagerCenter.getManagerCenter().getAccountManager().getPasswordIfExisted());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSignIn: {
                // Only empty strings are rejected; a value made of spaces is passed on to the
                // login.
                if (etUsername.getText().toString().equals("")) {
                    showCenterToast("用户名呢？");
                } else if (etPassword.getText().toString().equals("")) {
                    showCenterToast("密码呢？");
                } else {
                    // Blocks repeated taps while the request runs; the login callback makes the
                    // button clickable again on both success and failure.
                    btnSignIn.setClickable(false);
                    tryToLogin();
                }
            }
            break;
            case R.id.btnSignUp: {
                Intent intent = new Intent(this, SignUp.class);
                // Request code 555 is the one onActivityResult checks for a completed sign-up.
                startActivityForResult(intent, 555);
            }
            break;
            case R.id.title_left_btn: {
                finish();
            }
            break;
            default:
                break;
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // Only a 555 request with RESULT_OK takes this path. It forwards the result itself and
            // returns, while every other result reaches the call at the end, so each result is
            // forwarded exactly once.
            case 555: {
                switch (resultCode) {
                    case RESULT_OK: {
                        etUsername.setText(data.getStringExtra("username"));
                        etPassword.setText(data.getStringExtra("password"));
                        isFormSignUp = true;
                        // performClick runs onClick at once, so the filled-in fields go through
                        // the same empty checks and then tryToLogin.
                        btnSignIn.performClick();
                        ManagerCenter.getManagerCenter().getAccountManager().putSinaSsoResult(requestCode, resultCode, data);
                        return;
                    }
                }
            }
        }

        ManagerCenter.getManagerCenter().getAccountManager().putSinaSsoResult(requestCode, resultCode, data);
    }


    private void tryToLogin() {
        navigationBar.setLoading(true);
        // Sends the text as typed, without trimming.
        ManagerCenter.getManagerCenter().getAccountManager().login(etUsername.getText().toString(),
                etPassword.getText().toString(), new ManagerCenter.OnManagerFinishJobListener() {
                    @Override
                    public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                        // The indicator is cleared and the button re-enabled before either outcome
                        // is handled.
                        navigationBar.setLoading(false);
                        btnSignIn.setClickable(true);
                        if (success) {
                            successLogin();
                        } else {
                            failLogin(message);
                        }
                    }
                });
    }

    /**
     * The result intent holds the account and is set with RESULT_OK on every path before finish.
     * After a sign-up, the dialog's positive button first opens UpdateAccount and then closes this
     * screen; the negative button just closes it.
     */
    private void successLogin() {
        Toast.makeText(SignIn.this, R.string.signup_success, Toast.LENGTH_SHORT).show();
        final Intent intent = new Intent();
        intent.putExtra("account", ManagerCenter.getManagerCenter().getAccountManager().getAccount());
        if (isFormSignUp) {
            new AlertDialog.Builder(SignIn.this).setTitle(R.string.complete_personal_info_title)
                    .setPositiveButton(R.string.complete_personal_info_pos, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            Intent updateIntent = new Intent(SignIn.this, UpdateAccount.class);
                            SignIn.this.startActivity(updateIntent);
                            SignIn.this.setResult(RESULT_OK, intent);
                            SignIn.this.finish();
                        }
                    })
                    .setNegativeButton(R.string.complete_personal_info_neg, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            SignIn.this.setResult(RESULT_OK, intent);
                            SignIn.this.finish();
                        }
                    })
                    .show();
        } else {
            SignIn.this.setResult(RESULT_OK, intent);
            finish();
        }
    }

    private void failLogin(String errMessage) {
        Toast toast = null;
        // A null message is treated as a connection problem and shown with the generic
        // connect_error text.
        if (errMessage == null) {
            toast = Toast.makeText(SignIn.this, R.string.connect_error, Toast.LENGTH_SHORT);
        } else {
            toast = Toast.makeText(SignIn.this, errMessage, Toast.LENGTH_SHORT);
        }
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }


    /**
     * The progress dialog stays up until handleLoginResult cancels it when the account manager
     * reports back.
     */
    public void loginBySina(View view) {
        dialog.show();
        ManagerCenter.getManagerCenter().getAccountManager().loginByThirdParty(SignIn.this,
                SHARE_MEDIA.SINA,
                new ManagerCenter.OnManagerFinishJobListener() {
                    @Override
                    public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                        handleLoginResult(success, message);
                    }
                });
    }

    public void loginByTencent(View view) {
        dialog.show();
        ManagerCenter.getManagerCenter().getAccountManager().loginByThirdParty(SignIn.this,
                SHARE_MEDIA.TENCENT,
                new ManagerCenter.OnManagerFinishJobListener() {
                    @Override
                    public void onManagerFinishJob(boolean success, String message, Object userinfo) {
                        handleLoginResult(success, message);
                    }
                });
    }

    /**
     * Third-party success finishes without setResult, so a caller using startActivityForResult
     * receives RESULT_CANCELED. Failure keeps the screen open and shows the message as given.
     */
    private void handleLoginResult(boolean success, String message) {
        dialog.cancel();
        if (success) {
            Toast.makeText(SignIn.this, "登录成功", Toast.LENGTH_SHORT).show();
            finish();
        } else {
            Toast.makeText(SignIn.this, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The same centred short toast that failLogin builds, used here for the empty-field checks.
     */
    private void showCenterToast(String msg) {
        Toast toast;
        toast = Toast.makeText(this, msg, Toast.LENGTH_SHORT);
        toast.setGravity(Gravity.CENTER, 0, 0);
        toast.show();
    }
}

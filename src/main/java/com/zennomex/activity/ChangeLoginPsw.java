/*
 * Lets a signed-in user change the login password. A confirm click validates the three fields.
 * Only if all of them pass does it send the current username with the old, new and repeated
 * passwords through PythonService, while a progress dialog shows. The callback dismisses the
 * dialog. On success it logs the account out and replaces this screen with SignIn; on failure it
 * shows the server message or a default one.
 */
package com.zennomex.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.zennomex.AppBaseActivity;
import com.zennomex.R;
import com.zennomex.util.AccountFilter;
import com.zennomex.util.ToastUtils;
import com.zennomex.web.PythonService;
import com.evralin.beanManger.ManagerCenter;
import com.evralin.webservice.BaseWebservice;
import com.evralin.webservice.WsResult;

public class ChangeLoginPsw extends AppBaseActivity {

    private EditText oldPsw;
    private EditText newPsw;
    private EditText ensurePsw;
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
     * Nothing is sent while any field check fails.
     */
    public void onConfirmClick(View v){

        if(isAllFieldsLegal()){
            doSubmit();
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is shown: empty old, empty new, new
     * rejected by AccountFilter, mismatched repeat, then new equal to old. For example, old abc123
     * with new and repeat abc123 passes the first four checks if AccountFilter accepts it, and
     * fails on the last.
     */
    private boolean isAllFieldsLegal() {

        boolean isLegal = false;

        if(TextUtils.isEmpty(oldPsw.getText().toString())){
            showCenterErrorMsg(getString(R.string.toast_fill_current_psw));
        }else if(TextUtils.isEmpty(newPsw.getText().toString())){
            showCenterErrorMsg(getString(R.string.toast_input_new_psw));
        }else if(!AccountFilter.isLegalPasword(newPsw.getText().toString(), null)){
            showCenterErrorMsg(getString(R.string.error_invalid_psw));
        }else if(!AccountFilter.isTwoStringEquals(newPsw.getText().toString(), ensurePsw.getText().toString())){
            showCenterErrorMsg(getString(R.string.error_different_psws));
        }else if(oldPsw.getText().toString().equals(newPsw.getText().toString())){
            showCenterErrorMsg("新密码与旧的密码不能相同");
        }else {
            isLegal = true;
        }

        return isLegal;
    }

    /**
     * Every validation error and server error goes through this one toast call.
     */
    private void showCenterErrorMsg(String msgString) {
        ToastUtils.toastShow(msgString, true);
    }

    private void doSubmit(){

        dialog.show();

        new PythonService().updatePassword(
                ManagerCenter.getManagerCenter().getAccountManager().getUsernameIfExisted(),
                oldPsw.getText().toString(),
                newPsw.getText().toString(),
                ensurePsw.getText().toString(),
                new BaseWebservice.OnReceiveWebserviceDataListener() {
                    @Override
                    public void onReceiveFromWebservice(WsResult<?> wsResult) {

                        dialog.dismiss();
                        if(wsResult.isSuccess()){
                            ToastUtils.toastShow("修改成功，新的密码正式生效,请重新登录", false);
                            // The account is logged out before SignIn opens, so the user must sign
                            // in again with the new password.
                            ManagerCenter.getManagerCenter().getAccountManager().logout();
                            goToLogin();
                        }else{
                            String msg = wsResult.getMsg();
                            // An empty server message falls back to the localized change-failed
                            // text.
                            if(TextUtils.isEmpty(msg)){
                                msg = getString(R.string.toast_fail_to_change_psw);
                            }
                            showCenterErrorMsg(msg);
                        }
                    }
                }
        );
    }

    private void goToLogin(){
        Intent intent = new Intent(this, SignIn.class);
        startActivity(intent);
        // finish removes this screen, so going back from SignIn does not return to the form.
        finish();
    }

}

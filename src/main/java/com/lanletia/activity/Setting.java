/*
 * Runs the settings screen. It shows either the signed-in user's nickname with a logout entry or a
 * register entry, lets the user choose the picture-loading mode, and starts the other screens
 * behind each row. The account views are refreshed in both onCreate and onResume, so coming back
 * from signing in or out updates them. The chosen picture mode is stored in shared preferences and
 * copied into MyApplication.isManualDownloadImage. Analytics page start and end calls bracket each
 * visible period in onResume and onPause.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.zennomex.util.CallServicePhoneUtil;
import com.zennomex.activity.AboutUs;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.evralin.bean.AboutUrlBean;
import com.evralin.bean.AboutUrls;
import com.evralin.beanManger.ManagerCenter;

public class Setting extends Activity implements  View.OnClickListener {

    /**
     * Shared by several click handlers; it only holds the most recently built intent and carries
     * nothing between clicks.
     */
    private Intent intent;

    private TextView userName;

    private TextView memberRegister;

    private TextView flowModeDescription;

    private TextView flowMode;

    private TextView aboutUs;

    private TextView userGuidance;

    private TextView serviceTel;

    private TextView logOut;

    private TextView info;

    private TextView feedback;

    /**
     * Built once in onCreate and shown again each time the picture-mode row is clicked.
     */
    private AlertDialog.Builder flowControlDialog;



    @Override
    public void onPause() {
        super.onPause();
        // Pairs with onPageStart in onResume, which uses the same page name.
        MobclickAgent.onPageEnd("设置页面");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.new_setting);
        initComponent();
        initFlowControlDialog();

        // onResume repeats this check, so the views are also reset each time the screen comes back
        // to the front.
        if (ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
            whenAccountIsNotNull();
        } else {
            whenAccountIsNull();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("设置页面");
        MobclickAgent.onResume(this);
        if (ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
            whenAccountIsNotNull();
        } else {
            whenAccountIsNull();
        }
    }


    private void initComponent() {
        userName = (TextView) findViewById(R.id.setting_user_name);
        memberRegister = (TextView) findViewById(R.id.setting_member_register);
        LinearLayout flowControl = (LinearLayout) findViewById(R.id.setting_flow_control);
        flowMode = (TextView) findViewById(R.id.flow_mode);
        flowModeDescription = (TextView) findViewById(R.id.flow_mode_description);
        // The stored mode defaults to manual, and the texts are only replaced when it is
        // automatic; in manual mode the layout's own texts stay.
        if (!getIsManualDownLoadImage()){
            flowMode.setText(R.string.txt_load_pic_automatically);
            flowModeDescription.setText(R.string.txt_load_on_any_net);
        }

        aboutUs = (TextView) findViewById(R.id.setting_about_us);
        userGuidance = (TextView) findViewById(R.id.setting_user_guidance);
        serviceTel = (TextView) findViewById(R.id.setting_service_tel);
        logOut = (TextView) findViewById(R.id.setting_log_out);
        info = (TextView) this.findViewById(R.id.setting_store_info);
        feedback = (TextView) this.findViewById(R.id.setting_feedback);

        // Every registered view routes to onClick, which switches on the view id.
        flowControl.setOnClickListener(this);
        userGuidance.setOnClickListener(this);
        aboutUs.setOnClickListener(this);
        serviceTel.setOnClickListener(this);
        logOut.setOnClickListener(this);
        info.setOnClickListener(this);
        feedback.setOnClickListener(this);

    }

    /**
     * Signed-out state: the name and logout entry are hidden and the register entry is shown.
     */
    private void whenAccountIsNull() {

        userName.setVisibility(View.GONE);
        memberRegister.setVisibility(View.VISIBLE);

        logOut.setVisibility(View.GONE);
    }


    /**
     * Re-enables the logout entry and resets its background each time, then shows it together with
     * the stored nickname.
     */
    private void whenAccountIsNotNull() {
        logOut.setBackgroundResource(R.drawable.buyatoncebutton);
        logOut.setEnabled(true);
        userName.setText(ManagerCenter.getManagerCenter().getAccountManager().getNickname());
        userName.setVisibility(View.VISIBLE);
        memberRegister.setVisibility(View.GONE);
        logOut.setVisibility(View.VISIBLE);
    }


    private void initFlowControlDialog() {

        // The position of each string in this array is the which value handled below.
        String[] items = getResources().getStringArray(R.array.load_pic_mode);

        flowControlDialog = new AlertDialog.Builder(this)
                .setTitle(R.string.dialog_2g_load_pic_mode)
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Index 0 means loading pictures by click on 2G and stores true; index 1
                        // means loading automatically and stores false. Any other index only
                        // dismisses the dialog.
                        switch (which) {
                            case 0: {
                                flowMode.setText(R.string.txt_load_pic_with_2g);
                                flowModeDescription.setText(R.string.txt_load_pic_by_click);
                                // The key equals the preferences file name, and
                                // getIsManualDownLoadImage reads this same key.
                                setIsManualDownLoadImage("manualDownloadImage", true);
                            }
                            break;
                            case 1: {
                                flowMode.setText(R.string.txt_load_pic_automatically);
                                flowModeDescription.setText(R.string.txt_load_on_any_net);
                                setIsManualDownLoadImage("manualDownloadImage", false);
                            }
                            break;
                        }
                        dialog.dismiss();
                    }
                });
    }

    @Override
    public void onClick(View v) {

        // Ids without a case are ignored.
        switch (v.getId()) {
            case R.id.setting_store_info: {
                intent = new Intent(this, NoticeList.class);
                startActivity(intent);
            }
            break;

            case R.id.setting_service_tel: {
                callService();
            }
            break;

            case R.id.setting_feedback: {
                FeedbackAgent agent = new FeedbackAgent(this);
                agent.startFeedbackActivity();
            }
            break;

            case R.id.setting_user_guidance: {
                intent = new Intent(this, CommonWebView.class);
                // The guide URL comes from the shared AboutUrls bean and opens in the common web
                // view under a fixed page title.
                AboutUrlBean b = AboutUrls.shareAboutUrls().getUrlBean();
                intent.putExtra("url", b.getGuide());
                intent.putExtra("title", getString(R.string.page_title_user_guide));
                startActivity(intent);
            }
            break;

            case R.id.setting_about_us: {
                intent = new Intent(this, AboutUs.class);
                startActivity(intent);
            }
            break;


            case R.id.setting_flow_control: {
                flowControlDialog.show();
            }
            break;


            case R.id.setting_log_out: {
                doLogout();
            }
            break;
        }
    }

    /**
     * Asks for confirmation first. Cancel does nothing, while OK logs out and switches to the
     * signed-out views right away instead of waiting for onResume.
     */
    private void doLogout() {

        new AlertDialog.Builder(this).setTitle(R.string.dialog_log_out_confirm)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ManagerCenter.getManagerCenter().getAccountManager().logout();
                        whenAccountIsNull();
                    }
                }).show();

    }

    private void callService() {
        CallServicePhoneUtil.callService(this);
    }

    /**
     * apply updates the in-memory preferences at once and writes to disk in the background. The
     * static field is set as well, so code reading MyApplication sees the new mode without reading
     * preferences.
     */
    private void setIsManualDownLoadImage(String key, boolean value) {
        SharedPreferences sp = getSharedPreferences(
                "manualDownloadImage", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.putBoolean(key, value);
        editor.apply();

        MyApplication.isManualDownloadImage = value;
    }

    /**
     * With nothing stored yet this returns true, so a first run starts in manual mode.
     */
    private boolean getIsManualDownLoadImage() {
        SharedPreferences sp = getSharedPreferences("manualDownloadImage", Context.MODE_PRIVATE);
        return sp.getBoolean("manualDownloadImage",true);
    }


    /**
     * Public with a single View parameter, the signature an android:onClick layout attribute
     * needs. A signed-out user goes to SignIn, a signed-in one to UpdateAccount.
     */
    public void managerAccount(View view) {
        if (!ManagerCenter.getManagerCenter().getAccountManager().isLogin()) {
            login();
        } else {
            gotoUpdateAccountView();
        }
    }

    private void login() {
        intent = new Intent(this, SignIn.class);
        startActivity(intent);
    }


    private void gotoUpdateAccountView() {
        intent = new Intent(this, UpdateAccount.class);
        startActivity(intent);
    }


}

/*
 * Settings screen that shows either the signed-in user's nickname with a logout button or a
 * register prompt. It re-checks login state in both onCreate and onResume, so changes made on the
 * sign-in or account screens appear on return. The image loading mode is picked from a two-item
 * dialog and stored as a boolean, using one name for both the preferences file and its key, then
 * mirrored into a static application field. Row clicks are dispatched by view id to other screens,
 * the feedback agent, the phone helper or the logout confirmation.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.zennomex.util.CallServicePhoneUtil;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;
import com.evralin.bean.AboutUrlBean;
import com.evralin.bean.AboutUrls;
import com.evralin.beanManger.ManagerCenter;

public class Setting extends Activity implements View.OnClickListener {

	private TextView userName;
	private TextView memberRegister;
	private TextView flowMode;
	private TextView flowModeDescription;
	private TextView aboutUs;
	private TextView serviceTel;
	private TextView logOut;
	private TextView info;
	private TextView feedback;
	private TextView userGuidance;
	/**
	 * Shared by every navigation branch; each branch assigns a new intent before starting it.
	 */
	private Intent intent;
	private AlertDialog.Builder flowControlDialog;

	@Override
	public void onPause() {
		super.onPause();
		// Page end is reported before the session pause, the reverse of the start-then-resume
		// order in onResume.
		MobclickAgent.onPageEnd("设置页面");
		MobclickAgent.onPause(this);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.new_setting);
		initComponent();
		initFlowControlDialog();
		if(ManagerCenter.getManagerCenter().getAccountManager().isLogin()){
			whenAccountIsNotNull();
		}else{
			whenAccountIsNull();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("设置页面");
		MobclickAgent.onResume(this);
		if(ManagerCenter.getManagerCenter().getAccountManager().isLogin()){
			whenAccountIsNotNull();
		}else{
			whenAccountIsNull();
		}
	}

	private void initComponent() {
		userName = (TextView) findViewById(R.id.setting_user_name);
		memberRegister = (TextView) findViewById(R.id.setting_member_register);
		LinearLayout flowControl = (LinearLayout) findViewById(R.id.setting_flow_control);
		flowMode = (TextView) findViewById(R.id.flow_mode);
		flowModeDescription = (TextView) findViewById(R.id.flow_mode_description);
		// Only the automatic mode's texts are written here. When manual mode is stored, or nothing
		// is stored yet, the texts from the layout are kept.
		if (!getIsManualDownLoadImage()) {
			flowMode.setText(R.string.txt_load_pic_automatically);
			flowModeDescription.setText(R.string.txt_load_on_any_net);
		}
		aboutUs = (TextView) findViewById(R.id.setting_about_us);
		userGuidance = (TextView) findViewById(R.id.setting_user_guidance);
		serviceTel = (TextView) findViewById(R.id.setting_service_tel);
		logOut = (TextView) findViewById(R.id.setting_log_out);
		info = (TextView) findViewById(R.id.setting_store_info);
		feedback = (TextView) findViewById(R.id.setting_feedback);

		flowControl.setOnClickListener(this);
		userGuidance.setOnClickListener(this);
		aboutUs.setOnClickListener(this);
		serviceTel.setOnClickListener(this);
		logOut.setOnClickListener(this);
		info.setOnClickListener(this);
		feedback.setOnClickListener(this);
	}

	private void whenAccountIsNull() {
		userName.setVisibility(View.GONE);
		memberRegister.setVisibility(View.VISIBLE);
		logOut.setVisibility(View.GONE);
	}
	
	/**
	 * Re-enables the logout button and resets its background each time, since this runs on every
	 * resume as well as on creation.
	 */
	private void whenAccountIsNotNull() {
		logOut.setBackgroundResource(R.drawable.buyatoncebutton);
		logOut.setEnabled(true);
		userName.setText(ManagerCenter.getManagerCenter().getAccountManager()
				.getNickname());
		userName.setVisibility(View.VISIBLE);
		memberRegister.setVisibility(View.GONE);
		logOut.setVisibility(View.VISIBLE);
	}
	

	private void initFlowControlDialog() {
		// Item positions in this array must match the switch below: 0 selects manual loading and 1
		// selects automatic.
		String[] items = getResources().getStringArray(R.array.load_pic_mode);
		flowControlDialog = new AlertDialog.Builder(Setting.this)
				.setTitle(R.string.dialog_2g_load_pic_mode)
				.setItems(items, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						switch (which) {
						case 0:
							flowMode.setText(R.string.txt_load_pic_with_2g);
							flowModeDescription
									.setText(R.string.txt_load_pic_by_click);
							setIsManualDownLoadImage("manualDownloadImage", true);
							break;
						case 1:
							flowMode.setText(R.string.txt_load_pic_automatically);
							flowModeDescription
									.setText(R.string.txt_load_on_any_net);
							setIsManualDownLoadImage("manualDownloadImage", false);
							break;
						}
						dialog.dismiss();
					}
				});
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.setting_store_info:
			intent = new Intent(this, NoticeList.class);
			startActivity(intent);
			break;
		case R.id.setting_feedback:
			FeedbackAgent agent = new FeedbackAgent(this);
			agent.startFeedbackActivity();
			break;
		case R.id.setting_user_guidance:
			intent = new Intent(this, CommonWebView.class);
			// The guide URL is read from the shared about-URL holder at click time, not when the
			// screen is created.
			AboutUrlBean b = AboutUrls.shareAboutUrls().getUrlBean();
			intent.putExtra("url", b.getGuide());
			intent.putExtra("title",this.getString(R.string.page_title_user_guide));
			startActivity(intent);
			break;
		case R.id.setting_about_us:
			intent = new Intent(this, AboutUs.class);
			startActivity(intent);
			break;
		case R.id.setting_flow_control:
			 flowControlDialog.show();
			break;
		case R.id.setting_service_tel:
			callService();
			break;
		case R.id.setting_log_out:
			doLogout();
			break;

		}

	}

	private void doLogout() {
		// Cancel just closes the dialog. OK logs out and switches the views to the signed-out
		// state at once, without waiting for onResume.
		new AlertDialog.Builder(this)
				.setTitle(R.string.dialog_log_out_confirm)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								ManagerCenter.getManagerCenter()
										.getAccountManager().logout();
								whenAccountIsNull();
							}
						})
				.show();
	}

	private void callService() {
		CallServicePhoneUtil.callService(this);
	}

	private void setIsManualDownLoadImage(String key, boolean value) {
		SharedPreferences sp = getSharedPreferences("manualDownloadImage", MODE_PRIVATE);
		SharedPreferences.Editor editor = sp.edit();
		editor.putBoolean(key, value);
		// apply writes in the background, so the static field is also set here to take effect
		// immediately.
		editor.apply();
		MyApplication.isManualDownloadImage = value;
	}

	private boolean getIsManualDownLoadImage() {
		SharedPreferences sp = getSharedPreferences("manualDownloadImage", MODE_PRIVATE);
		// Defaults to true, so a value that was never stored counts as manual loading.
		return sp.getBoolean("manualDownloadImage", true);
	}
	
	/**
	 * Sends signed-out users to sign-in and signed-in users to account editing; in both cases
	 * onResume refreshes the header on return.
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

/*
 * Shows a launch layout and starts a feedback sync, then waits about one second before moving on.
 * After the wait it reads the image-download preference into a static flag on MyApplication. It
 * then opens Main and finishes itself with a zoom transition. A launch that carries push data
 * reuses its own intent, so those extras reach Main.
 */
package com.lanletia.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.zennomex.MyApplication;
import com.lanletia.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

/**
 * 主入口
 * 
 */

public class Splash extends Activity {

	Intent mIntent;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.splash);

		goToMainTab();
		fbRemind();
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

	private void fbRemind() {
		final FeedbackAgent agent = new FeedbackAgent(this);
		agent.sync();
	}

	private void showMessage() {
		MyApplication.isManualDownloadImage = getSharedPreferences(
				"manualDownloadImage", MODE_PRIVATE).getBoolean(
				"manualDownloadImage", true);
		// A push launch carries "targetName". Its intent is reused so its extras reach
		// Main.
		if (isFromPush()) {// 从推送进入时沿用原意图，保留其中的数据
			mIntent = getIntent();
			mIntent.setClass(this, Main.class);
		} else {
			mIntent = new Intent(this, Main.class);
		}
		toMainTab(mIntent);
	}

	private boolean isFromPush() {
		return getIntent().hasExtra("targetName");
	}

	/**
	 * 停留1秒，转向MainTab
	 */
	private void goToMainTab() {
		// The timer runs for 1000 ms with a 1000 ms interval. onTick does nothing, and onFinish
		// runs once after about a second.
		new CountDownTimer(1000, 1000) {

			@Override
			public void onTick(long arg0) {

			}

			@Override
			public void onFinish() {
				showMessage();
			}
		}.start();
	}

	private void toMainTab(Intent intent) {
		startActivity(intent);
		this.finish();
		// overridePendingTransition comes after startActivity and finish so the zoom animation
		// applies to this switch.
		overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
	}
}

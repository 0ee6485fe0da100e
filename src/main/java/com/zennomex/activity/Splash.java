/*
 * Launch screen that waits one second, then opens Main and finishes itself. Before opening Main it
 * loads the manual-image-download preference into a static field on MyApplication. When the
 * launching intent carries a 'targetName' extra, that intent is reused with its extras and
 * redirected to Main; otherwise a new intent is built. A feedback sync starts in onCreate
 * alongside the timer.
 */
package com.zennomex.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.CountDownTimer;

import com.zennomex.MyApplication;
import com.zennomex.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.FeedbackAgent;

public class Splash extends Activity {
  Intent mIntent;
  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.splash);

    goToMainTab();
    fbRemind();
  }

  protected void onPause() {
    super.onPause();
    MobclickAgent.onPause(this);
  }

  protected void onResume() {
    super.onResume();
    MobclickAgent.onResume(this);
  }

  private void fbRemind() {
    FeedbackAgent agent = new FeedbackAgent(this);
    agent.sync();
  }

  private void showMessage() {
    SharedPreferences isManualDownloadImage = getSharedPreferences("manualDownloadImage", Context.MODE_PRIVATE);
    MyApplication.isManualDownloadImage =
        isManualDownloadImage.getBoolean("manualDownloadImage", true);
    if (isFromPush()) {
      mIntent = getIntent();
      mIntent.setClass(this, Main.class);
    } else {
      mIntent = new Intent(this, Main.class);
    }
    toMainTab(mIntent);
  }

  private boolean isFromPush() {
    Intent intent = getIntent();
    return intent.hasExtra("targetName");
  }

  private void goToMainTab() {
    // One 1000 ms interval with an empty onTick, so this is only a one-second delay before
    // onFinish.
    MyCountDownTimer timer = new MyCountDownTimer(1000, 1000);
    timer.start();
  }

  private class MyCountDownTimer extends CountDownTimer {

    public MyCountDownTimer(long millisInFuture, long countDownInterval) {
      super(millisInFuture, countDownInterval);
    }

    @Override
    public void onTick(long millisUntilFinished) {

    }

    @Override
    public void onFinish() {
      showMessage();
    }

  }

  private void toMainTab(Intent intent) {
    Splash.this.startActivity(intent);
    Splash.this.finish();
    // Called right after startActivity, so the zoom animations replace the default transition.
    overridePendingTransition(R.anim.zoomin, R.anim.zoomout);
  }
}

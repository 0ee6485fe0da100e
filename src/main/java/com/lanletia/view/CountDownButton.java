/*
 * A button that disables itself while a countdown runs, shows the remaining seconds once per
 * second, and restores its enabled state and original label when the countdown finishes or is
 * cancelled.
 */
package com.lanletia.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.lanletia.R;

public class CountDownButton extends Button {
	private ButtonTimer timer;
	private String coundDownTxtFormat;
	private CharSequence originalTxt;
	private int interval = -1;
	private View.OnClickListener mListener;
	
	public CountDownButton(Context context, AttributeSet attrs){
		super(context, attrs);
		init(attrs);
	}
	
	private void init(AttributeSet attrs){
		// The label is captured once, at construction, so setText calls made before a countdown
		// are not what cancelCountDown restores.
		originalTxt = getText();
		coundDownTxtFormat = getResources().getString(R.string.left_seconds);
	}
	
	public void startCountDown(long totalMilliseconds){
		// Zero or negative durations are ignored and the button stays enabled.
		if(totalMilliseconds > 0){
			setEnabled(false);
			timer = new ButtonTimer(totalMilliseconds, 1000);
			timer.start();
		}
	}
	
	public void cancelCountDown(){
		setEnabled(true);
		setText(originalTxt);
		if(timer != null){
			timer.cancel();
			timer = null;
		}
	}
	
	private class ButtonTimer extends CountDownTimer{

		public ButtonTimer(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division drops partial seconds: 59,400 ms left shows 59, formatted with the
			// left_seconds resource.
			long leftSeconds = millisUntilFinished / 1000;
			setText(String.format(coundDownTxtFormat, leftSeconds));
		}

		@Override
		public void onFinish() {
			// Finishing goes through the same path as a manual cancel. Calling cancel on a timer
			// that has already finished does nothing more.
			cancelCountDown();
		}
	}
}

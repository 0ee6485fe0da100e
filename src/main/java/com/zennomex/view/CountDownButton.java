/*
 * A button that, once started, disables itself and shows the remaining seconds each second, then
 * restores its enabled state and original text when time runs out or the countdown is cancelled.
 */
package com.zennomex.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;

import com.zennomex.R;

/**
 * 这个按钮在{@link #startCountDown(long)}之后，会倒数，同时把按钮变为不可点击
 */
public class CountDownButton extends Button{

    private ButtonTimer timer;
    private int interval = -1;//时间间隔
    private String coundDownTxtFormat;
    /**
     * Taken from the XML text at construction and written back by cancelCountDown.
     */
    private CharSequence originalTxt;
    private View.OnClickListener mListener;

    public CountDownButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(attrs);
    }

    private void init(AttributeSet attrs) {
        originalTxt = getText();
        coundDownTxtFormat = getResources().getString(R.string.left_seconds);
    }

    /**
     * 开始倒计时，例如，60秒： CountDownButton.startCountDown(1000*60);
     * @param totalMilliseconds 总共倒计时多少毫秒
     */
    public void startCountDown(long totalMilliseconds){
        // Zero or negative totals are ignored and leave the button enabled.
        if (totalMilliseconds > 0) {
            setEnabled(false);
            timer = new ButtonTimer(totalMilliseconds, 1000);
            timer.start();
        }
    }

    /**
     * 取消倒计时，恢复原状态
     */
    public void cancelCountDown(){
        setEnabled(true);
        setText(originalTxt);
        if (timer != null) {
            timer.cancel();
            timer = null;
        }
    }

    private class ButtonTimer extends CountDownTimer {

        /**
         * @param millisInFuture 总时间
         * @param countDownInterval    间隔时间，通常为1000
         */
        public ButtonTimer(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Integer division rounds down: with 59,980 ms left, the text shows 59.
            long leftSeconds = millisUntilFinished/1000;
            CountDownButton.this.setText(String.format(coundDownTxtFormat, leftSeconds));
        }

        @Override
        public void onFinish() {
            // Reuses cancelCountDown to re-enable the button and restore its text.
            cancelCountDown();
        }
    }
}

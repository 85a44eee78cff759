/*
 * Drives a TextView as a one-second countdown label showing whole seconds left, then restores the
 * idle label when done; isFinished reports whether ticking is in progress.
 */
package com.bradalix.sdk.util;

import android.os.CountDownTimer;
import android.widget.TextView;

public class CodeCountDownTimer extends CountDownTimer {
	private TextView textView;

	public CodeCountDownTimer(long millisInFuture, TextView textView) {
		super(millisInFuture, 1000);// 第一个参数是总的倒计时时间，第二个参数是每次倒计时间隔时长
		this.textView = textView;
	}

    private boolean finished = true;

    public boolean isFinished(){
        return this.finished;
    }

	public CodeCountDownTimer(TextView textView) {
		this(60000, textView);
	}

	@Override
	public void onFinish() {
        finished = true;
		textView.setText("获取");
	}

	@Override
	public void onTick(long millisUntilFinished) {
		// Integer division truncates, so 59999 ms left shows "59 S".
		String time = (millisUntilFinished / 1000) + " S";
        finished = false;
		textView.setText(time);
	}
}

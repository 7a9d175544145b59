/*
 * Drives a resend-code button from a CountDownTimer. Each tick disables the button and shows the
 * remaining seconds on a greyed background, onFinish re-enables it with resend text, and reset()
 * restores the initial get-code look.
 */
package com.lormetra.utils;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.TextView;

import com.lormetra.R;

/**
 * 倒计时工具类
 * 
 */
public class CaptchaTimeCount extends CountDownTimer {
	private TextView validate_btn;
	private Context context;

	public CaptchaTimeCount(long millisInFuture, long countDownInterval, TextView validate_btn, Context context) {
		super(millisInFuture, countDownInterval);
		this.validate_btn = validate_btn;
		this.context = context;
	}

	@Override
	public void onTick(long millisUntilFinished) {
		validate_btn.setClickable(false);
		// Integer division truncates the remaining milliseconds, so 59400 shows "59s后重发" and
		// anything under 1000 shows "0s后重发".
		validate_btn.setText(millisUntilFinished / 1000 + "s后重发");
		validate_btn.setTextColor(context.getResources().getColorStateList(R.color.color_999999));
		validate_btn.setBackgroundResource(R.drawable.getcode_dis);
	}

	@Override
	public void onFinish() {
		validate_btn.setClickable(true);
		validate_btn.setText(R.string.captcha_btn_resend);
		validate_btn.setTextColor(context.getResources().getColorStateList(R.color.color_26575c));
		validate_btn.setBackgroundResource(R.drawable.getcode_nor);
	}
	
	/**
	 * Can be called at any time to restore the first-use label; it does not cancel the timer, so a
	 * later tick would disable the button again.
	 */
	public void reset(){
		validate_btn.setClickable(true);
		validate_btn.setText(R.string.getcode);
		validate_btn.setTextColor(context.getResources().getColorStateList(R.color.color_26575c));
		validate_btn.setBackgroundResource(R.drawable.getcode_bg);
	}
}

/*
 * Bottom popup that wraps a WheelTime picker built from pw_time. The wheels start at the current
 * time, and showAtLocation moves them to a given date. The submit button parses the wheels' text
 * back into a Date for the listener. Both buttons are handled by onClick, which dismisses the
 * window in every case.
 */
package com.lormetra.controller.wish;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.lormetra.R;
import com.lormetra.view.WheelTime;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 从底部弹出的时间选择框（年月日时分），确定后回调选中的时间。
 */
public class TimePopupWindow extends PopupWindow implements View.OnClickListener {
	public enum Type {
		ALL // 年月日时分
	}

	private final Context context;
	private final WheelTime wheelTime;
	private OnTimeSelectListener timeSelectListener;

	public TimePopupWindow(Context context, Type type) {
		super(context);
		this.context = context;
		View view = View.inflate(context, R.layout.pw_time, null);
		view.findViewById(R.id.pw_time_cancel).setOnClickListener(this);
		view.findViewById(R.id.pw_time_submit).setOnClickListener(this);
		wheelTime = new WheelTime(view.findViewById(R.id.timepicker));
		// Sets the wheels before setContentView, so a popup that is shown without a date still
		// starts at now.
		setTime(new Date());
		setContentView(view);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setAnimationStyle(R.style.AnimBottom);
		// Transparent background (color 0), set together with setOutsideTouchable so that a touch
		// outside the popup closes it.
		setBackgroundDrawable(new ColorDrawable(0));
		setFocusable(true);
		setOutsideTouchable(true);
	}

	public interface OnTimeSelectListener {
		void onTimeSelect(Date date);
	}

	public void setOnTimeSelectListener(OnTimeSelectListener listener) {
		timeSelectListener = listener;
	}

	public void setCyclic(boolean cyclic) {
		wheelTime.setCyclic(cyclic);
	}

	/** 滚轮定位到 date */
	public void setTime(Date date) {
		Calendar c = Calendar.getInstance();
		// A null date leaves the Calendar at now. MONTH is zero-based (March gives 2) and is
		// passed to WheelTime unchanged.
		if (date != null) c.setTime(date);
		wheelTime.setPicker(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH),
				c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
	}

	/** 显示并定位到 date；parent 未挂到窗口上时（调用者临时 inflate 的），改用 Activity 的窗口 */
	public void showAtLocation(View parent, int gravity, int x, int y, Date date) {
		setTime(date);
		// If parent has no window token and the context is an Activity, the Activity's decor view
		// is used instead; otherwise parent is passed through unchanged.
		if (parent.getWindowToken() == null && context instanceof Activity) {
			parent = ((Activity) context).getWindow().getDecorView();
		}
		super.showAtLocation(parent, gravity, x, y);
	}

	@Override
	public void onClick(View v) {
		// A time is reported only for submit with a listener set. Cancel, or submit without a
		// listener, just dismisses.
		if (v.getId() == R.id.pw_time_submit && timeSelectListener != null) {
			try {
				// Expects WheelTime.getTime to return text in yyyy-MM-dd HH:mm form. If parsing
				// fails, the error is logged, no callback runs, and the window still closes.
				timeSelectListener.onTimeSelect(new SimpleDateFormat("yyyy-MM-dd HH:mm").parse(wheelTime.getTime()));
			} catch (ParseException e) {
				e.printStackTrace();
			}
		}
		dismiss();
	}
}

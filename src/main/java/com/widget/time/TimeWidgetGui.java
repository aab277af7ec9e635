/*
 * Binds a date picker to a TextView. The constructor sets optional starting text,
 * initTimeWidgetGui installs the click handler, and each click builds a fresh dialog from the
 * TextView's current text, so the text itself carries the date between picks.
 */
package com.widget.time;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Calendar;

/**
 * 日期选择：点击 TextView 弹出日期框，选定后把日期以 yyyy-MM-dd 写回 TextView
 */
public class TimeWidgetGui {
	TextView textView;
	Activity activity;
	String title;
	/**
	 * Typed as Object and only called back when it implements OnDateSetListener. Otherwise a pick
	 * just updates the text.
	 */
	Object listener;

	/**
	 * @param initial 初始日期，为空时保留 TextView 原有的文字
	 */
	public TimeWidgetGui(TextView textView, Activity activity, String initial, String title) {
		this.textView = textView;
		this.activity = activity;
		this.title = title;
		if (initial != null && initial.length() > 0) {
			textView.setText(initial);
		}
	}

	/**
	 * 点击 TextView 时弹出日期框；listener 为 DatePickerDialog.OnDateSetListener 时，写回日期后再回调它
	 */
	public void initTimeWidgetGui(Object listener) {
		this.listener = listener;
		textView.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				createDialog().show();
			}
		});
	}

	/**
	 * 日期框，初始为 TextView 上的日期，没有则为今天
	 */
	public Dialog createDialog() {
		final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
		Calendar calendar = Calendar.getInstance();
		try {
			// Text that does not parse, such as an empty field, leaves the calendar at today.
			calendar.setTime(format.parse(textView.getText().toString()));
		} catch (Exception e) {
		}
		DatePickerDialog dialog = new DatePickerDialog(activity, new DatePickerDialog.OnDateSetListener() {
			public void onDateSet(DatePicker dp, int year, int month, int dayOfMonth) {
				Calendar c = Calendar.getInstance();
				// Month is zero-based in both the picker and Calendar: picking 5 March 2012 passes
				// 2 and writes "2012-03-05".
				c.set(year, month, dayOfMonth);
				textView.setText(format.format(c.getTime()));
				if (listener instanceof DatePickerDialog.OnDateSetListener) {
					((DatePickerDialog.OnDateSetListener) listener).onDateSet(dp, year, month, dayOfMonth);
				}
			}
		}, calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DATE));
		dialog.setTitle(title);
		return dialog;
	}
}

/*
 * Dialog fragment that hosts the dial in an AlertDialog. The start time comes from the arguments,
 * or from the saved state once the fragment is recreated, and each change on the dial rewrites the
 * title as hours:minutes. OK passes the dial's current values to the listener and cancel does
 * nothing.
 */
package com.dorderex.communicate.lib.datetimepicker_library.time;

import java.util.Locale;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

/**
 * Dialog that picks an hour and a minute on a RadialPickerLayout: the hour first, then the
 * minutes. The title shows the time so far; OK hands it to the OnTimeSetListener.
 */
public class TimePickerDialog extends DialogFragment implements RadialPickerLayout.OnValueChangedListener {

	private static final String KEY_HOUR = "hour_of_day";
	private static final String KEY_MINUTE = "minute";

	private OnTimeSetListener onTimeSetListener;
	private RadialPickerLayout picker;

	public static TimePickerDialog newInstance(OnTimeSetListener listener, int hourOfDay, int minute, boolean is24HourMode,
			boolean vibrate) {
		TimePickerDialog dialog = new TimePickerDialog();
		// Kept only in this field and not in the arguments, so a fragment the framework recreates
		// starts with no listener until setOnTimeSetListener is called.
		dialog.onTimeSetListener = listener;
		Bundle args = new Bundle();
		args.putInt(KEY_HOUR, hourOfDay);
		args.putInt(KEY_MINUTE, minute);
		dialog.setArguments(args);
		return dialog;
	}

	public void setOnTimeSetListener(OnTimeSetListener listener) {
		onTimeSetListener = listener;
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		// Saved state wins over the arguments, so a time picked before a rotation survives it; a
		// missing key reads as 0.
		Bundle state = savedInstanceState != null ? savedInstanceState : getArguments();
		picker = new RadialPickerLayout(getActivity());
		picker.setTime(state.getInt(KEY_HOUR), state.getInt(KEY_MINUTE));
		picker.setOnValueChangedListener(this);
		// title() reads picker, so the picker has to be built before the builder runs.
		return new AlertDialog.Builder(getActivity()).setTitle(title()).setView(picker)
				.setNegativeButton(android.R.string.cancel, null)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (onTimeSetListener != null) {
							onTimeSetListener.onTimeSet(picker, picker.getHours(), picker.getMinutes());
						}
					}
				}).create();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (picker != null) {
			outState.putInt(KEY_HOUR, picker.getHours());
			outState.putInt(KEY_MINUTE, picker.getMinutes());
		}
	}

	private String title() {
		// Hours unpadded, minutes two digits, and Locale.US for ASCII digits: 9 and 5 give "9:05".
		return String.format(Locale.US, "%d:%02d", picker.getHours(), picker.getMinutes());
	}

	@Override
	public void onValueChanged(RadialPickerLayout view) {
		// getDialog is null before the dialog exists, so early changes do not touch a title.
		if (getDialog() != null) {
			getDialog().setTitle(title());
		}
	}

	public interface OnTimeSetListener {
		void onTimeSet(RadialPickerLayout view, int hourOfDay, int minute);
	}
}

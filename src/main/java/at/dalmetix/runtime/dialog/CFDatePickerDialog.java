/*
 * Date dialog built around an inflated DatePicker. A Calendar starts at the current moment, and
 * the picker's change listener copies each new year, month and day into it. createData can reset
 * both from a millisecond timestamp in the data. On the positive button the calendar is formatted
 * as yyyy-MM-dd and stored under "date" in the result, then the function name is added and the
 * callback fires. The other buttons report only their function.
 */
package at.dalmetix.runtime.dialog;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.widget.DatePicker;

import at.eldanex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds a Dialog with a DatePicker
 * 
 *
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class CFDatePickerDialog extends CFDialog {

	private Calendar mCalendar;
	private DatePicker picker;
	
	private CFDatePickerDialog() {
	}

	@Override
	public void init() {
		// Picker and calendar are set up before super.init(), because super.init() calls
		// createData, which updates the picker and adds it to the builder.
		mCalendar = Calendar.getInstance();
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		picker = (DatePicker) inflater.inflate(R.layout.date_picker_widget,
				null);
		picker.init(mCalendar.get(Calendar.YEAR),
				mCalendar.get(Calendar.MONTH),
				mCalendar.get(Calendar.DAY_OF_MONTH),
				new DatePicker.OnDateChangedListener() {

					public void onDateChanged(DatePicker view, int year,
							int monthOfYear, int dayOfMonth) {
						// mCalendar is the single source for the result. Calendar months are
						// zero-based, just like the picker's monthOfYear, so no shift is needed
						// here.
						mCalendar.set(Calendar.YEAR, year);
						mCalendar.set(Calendar.MONTH, monthOfYear);
						mCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);

					}
				});
		super.init();
	}

	protected AlertDialog.Builder createButtons(AlertDialog.Builder builder,
			JSONObject actions) {
		if (hasNegativeButton) {
			builder.setNegativeButton(negativeButtonName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appendDataToResult(
									negativeButtonFunction,
									FUNCTION_LABEL);
							mCallback.deliverDialogResult(mCallbackId, mResultData);
						}
					});
		}
		if (hasPositiveButton) {
			builder.setPositiveButton(positiveButtonName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appendDataToResult(getSelectedDate(),
									"date");
							appendDataToResult(
									positiveButtonFunction,
									FUNCTION_LABEL);
							mCallback.deliverDialogResult(mCallbackId, mResultData);
						}
					});
		}
		if (hasNeutralButton) {
			builder.setNeutralButton(neutralButtonName,
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							appendDataToResult(
									neutralButtonFunction,
									FUNCTION_LABEL);
							mCallback.deliverDialogResult(mCallbackId, mResultData);
						}
					});
		}
		return builder;
	}

	protected AlertDialog.Builder createData(AlertDialog.Builder builder,
			JSONObject data) {
		try {
			// A missing "picker" object or defaultValue throws JSONException, which is only
			// printed, so the picker still shows and keeps today's date.
			String time = data.getJSONObject("picker")
					.getString("defaultValue");
			// An empty defaultValue keeps the current date; otherwise the string is read as epoch
			// milliseconds and the picker is moved to that day.
			if (!TextUtils.isEmpty(time)) {
				mCalendar.setTimeInMillis(Long.valueOf(time));
				int year = mCalendar.get(Calendar.YEAR);
				int month = mCalendar.get(Calendar.MONTH);
				int day_of_month = mCalendar.get(Calendar.DAY_OF_MONTH);
				picker.updateDate(year, month, day_of_month);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		builder.setView(picker);
		return builder;
	}

	private String getSelectedDate() {
		// MM prints the zero-based Calendar month plus one, so month index 0 appears as 01. Only
		// date fields are output; any time of day held in mCalendar is dropped.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		return sdf.format(mCalendar.getTime());
	}

	public static class Builder extends CFDialog.Builder {

		@Override
		protected CFDialog getDialogObject() {
			return new CFDatePickerDialog();
		}

		@Override
		protected Builder getBuilderObject() {
			return this;
		}
	}
}

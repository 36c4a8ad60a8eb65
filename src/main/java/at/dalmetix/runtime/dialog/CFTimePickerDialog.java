/*
 * Shows a time picker with quick buttons for now, plus or minus 15 minutes and plus or minus 30
 * minutes, and reports the chosen time as "HH:mm" when the positive button is pressed. init
 * inflates the layout, wires the quick buttons to onClick and keeps a Calendar in step with every
 * picker change. createData can seed both the Calendar and the picker from a millisecond
 * timestamp, and it puts the layout into the dialog. The Calendar is the shared state: picker
 * edits, quick buttons and the default value all write to it, and the positive listener formats
 * it. The negative and neutral buttons report only their configured function.
 */
package at.dalmetix.runtime.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.TimePicker;

import at.eldanex.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;

import org.json.JSONException;
import org.json.JSONObject;

public class CFTimePickerDialog extends CFDialog implements View.OnClickListener {

    private TimePicker picker;
    private boolean is24hour;
    private View root;
    /**
     * Holds the currently chosen time; only its hour and minute reach the result.
     */
    private Calendar mCalendar;
    private Button mMinusThirtyButton;
    private Button mMinusFifteenButton;
    private Button mNowButton;
    private Button mPlusFifteenButton;
    private Button mPlusThirtyButton;

    private CFTimePickerDialog() {
        super();
    }

    @Override
    public void init() {
        mCalendar = Calendar.getInstance();
        LayoutInflater inflater = (LayoutInflater) context.getSystemService
                (Context.LAYOUT_INFLATER_SERVICE);
        root = inflater.inflate(R.layout.time_picker_widget, null);

        picker = (TimePicker) root.findViewById(R.id.time_picker_widget);

        mMinusThirtyButton = (Button) root.findViewById(R.id.minus_thirty);
        mMinusFifteenButton = (Button) root.findViewById(R.id.minus_fifteen);
        mNowButton = (Button) root.findViewById(R.id.now);
        mPlusFifteenButton = (Button) root.findViewById(R.id.plus_fifteen);
        mPlusThirtyButton = (Button) root.findViewById(R.id.plus_thirty);
        mMinusThirtyButton.setOnClickListener(this);

        mMinusFifteenButton.setOnClickListener(this);
        mNowButton.setOnClickListener(this);
        mPlusFifteenButton.setOnClickListener(this);
        mPlusThirtyButton.setOnClickListener(this);


        // The picker follows the device's 12/24-hour setting for display only; the reported time
        // is always in 24-hour form.
        is24hour = DateFormat.is24HourFormat(context);
        picker.setIs24HourView(is24hour);
        picker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            public void onTimeChanged(TimePicker view, int hourOfDay, int minute) {
                // hourOfDay is always 0-23, also in the 12 hour view
                mCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                mCalendar.set(Calendar.MINUTE, minute);
            }
        });

        super.init();
    }

    @Override
    protected AlertDialog.Builder createButtons(AlertDialog.Builder builder, JSONObject actions) {
        // add a button with an OnClickListener for buttons
        if (hasNegativeButton) {
            builder.setNegativeButton(negativeButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    appendDataToResult(negativeButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasPositiveButton) {
            builder.setPositiveButton(positiveButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // The time is added before the function entry, and both are sent in the same
                    // result object.
                    appendDataToResult(getSelectedTime(), "time");
                    appendDataToResult(positiveButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        if (hasNeutralButton) {
            builder.setNeutralButton(neutralButtonName, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    appendDataToResult(neutralButtonFunction, FUNCTION_LABEL);
                    mCallback.deliverDialogResult(mCallbackId, mResultData);
                }
            });
        }
        return builder;
    }

    @Override
    protected AlertDialog.Builder createData(AlertDialog.Builder builder,
                                             JSONObject data) {

        try {
            JSONObject innerObject = data.getJSONObject("picker");
            String time = innerObject.getString("defaultValue");
            // An empty defaultValue leaves the Calendar at the time init ran. Otherwise the value
            // must be a decimal count of epoch milliseconds, which is read in the device time
            // zone.
            if (!TextUtils.isEmpty(time)) {
                mCalendar.setTimeInMillis(Long.valueOf(time));
                int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
                int min = mCalendar.get(Calendar.MINUTE);
                picker.setCurrentHour(hour);
                picker.setCurrentMinute(min);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The view is attached even when the "picker" object is missing, so the dialog still shows
        // the picker.
        builder.setView(root);
        return builder;
    }

    @Override
    public void onClick(View v) {
        // The now button keeps 0, so it simply jumps to the current time.
        int timeToAdd = 0;
        switch (v.getId()) {
            case R.id.minus_thirty:
                timeToAdd = -30;
                break;
            case R.id.minus_fifteen:
                timeToAdd = -15;
                break;
            case R.id.now:
                break;
            case R.id.plus_fifteen:
                timeToAdd = 15;
                break;
            case R.id.plus_thirty:
                timeToAdd = 30;
                break;
        }
        addCalendarTime(timeToAdd);
    }

    private String getSelectedTime() {
        // HH gives hours 00 to 23, so 3:05 PM becomes "15:05" whatever the picker's view mode.
        SimpleDateFormat sdf = new SimpleDateFormat("HH:mm");
        return sdf.format(mCalendar.getTime());
    }

    /**
     * Sets the calendar to the current time plus the given minutes.
     *
     * @param minutes the minutes to add
     */
    private void addCalendarTime(int minutes) {
        // Offsets count from the current clock, not from the picker's value. At 14:50, +15 gives
        // 15:05 whatever was picked; at 00:10, -30 gives 23:40 on the previous day.
        mCalendar.setTimeInMillis(System.currentTimeMillis());
        mCalendar.add(Calendar.MINUTE, minutes);
        invalidatePicker();

    }

    /**
     * Updates the picker
     */
    private void invalidatePicker() {
        // Reads the hour and minute back from the Calendar so the picker shows the time just
        // computed.
        int hour = mCalendar.get(Calendar.HOUR_OF_DAY);
        int min = mCalendar.get(Calendar.MINUTE);
        picker.setCurrentHour(hour);
        picker.setCurrentMinute(min);
    }

    /**
     * Creates the dialog instance that the base builder configures; because the constructor is
     * private, this is the only way to get one.
     */
    public static class Builder extends CFDialog.Builder {

        @Override
        protected CFDialog getDialogObject() {
            return new CFTimePickerDialog();
        }

        @Override
        protected CFDialog.Builder getBuilderObject() {
            return this;
        }
    }
}

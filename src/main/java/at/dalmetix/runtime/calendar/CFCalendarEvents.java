package at.dalmetix.runtime.calendar;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.util.Log;

import at.dalmetix.runtime.utils.CursorUtils;
import at.dalmetix.runtime.utils.JSONUtils;

import java.util.TimeZone;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Wraps Calendar provider access for events and their reminders. Inserts, updates and deletes run
 * asynchronously. Results arrive through the AsyncQueryCallback methods below and go on to the
 * callback set with setCallback.
 */
@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
@EBean
public class CFCalendarEvents implements CFCalendarAsyncQueryHandler.AsyncQueryCallback {

    @RootContext
    protected Context mContext;
    /**
     * Used as the result for inserts and queries, which have no affected-row count. It cannot be
     * mistaken for a real count of zero or more.
     */
    public static final int DEFAULT_RESULT = -2;
    /**
     * Reported as the event ID when a completion has no new row, including a failed insert.
     */
    public static final long DEFAULT_EVENT_ID = -1;
    /**
     * Tokens tag each async request so dispatchEventByToken can route its completion. Only the
     * three event tokens reach the callback.
     */
    public static final int EVENT_INSERT_TOKEN = 0;
    public static final int EVENT_UPDATE_TOKEN = 1;
    public static final int EVENT_DELETE_TOKEN = 2;
    public static final int EVENT_QUERY_TOKEN = 3;
    public static final int REMINDER_INSERT_TOKEN = 4;
    public static final int REMINDER_UPDATE_TOKEN = 5;
    public static final int REMINDER_QUERY_TOKEN = 6;
    private OnCFCalendarActionComplete mCallback;
    private CFCalendarAsyncQueryHandler mAsyncQueryHandler;
    /**
     * These fields are read when the async completion arrives. Each event insert and update carries
     * their values as its cookie, and its completion puts them back, so a second request that
     * starts before the first completes does not change the first one's reminder.
     */
    private int reminder_duration;
    private long reminder_id;
    private long event_id_holder;
    /**
     * When true, no reminder is written for the next inserted event. normalizeReminderTime sets
     * it.
     */
    private boolean flagToStopCreatingEmptyReminder = true;

    @AfterInject
    public void initHandler() {
        mAsyncQueryHandler = new CFCalendarAsyncQueryHandler(mContext.getContentResolver(), this);
        reminder_duration = 10; // default 10 minutes
        reminder_id = -1; // not used
    }

    /**
     * Opens the calendar app's insert screen with these values filled in. True only means that
     * screen was started; the event is saved only if the user confirms it there. Returns false
     * below API 14 or when no app handles the intent.
     */
    public boolean createEvent(String eventTitle, long startTime, long endTime) {

        boolean success = false;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Log.w(getClass().getSimpleName(), "Tried to add new event to calendar on a device that runs API lower than 14.");
        } else {

            Intent intent = new Intent(Intent.ACTION_INSERT).setData(CalendarContract.Events.CONTENT_URI).
                    putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime)
                    .putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime)
                    .putExtra(CalendarContract.Events.TITLE, eventTitle);
            try {
                mContext.startActivity(intent);
                success = true;
            } catch (ActivityNotFoundException nfex) {
                Log.e(getClass().getSimpleName(), nfex.getMessage());
            }
        }
        return success;
    }

    /***
     * Used for getting available calendars for this device USE This to get correct Ids
     * @return
     * The Array is a collection of JSON objects. each JSON Object holds (Display Name , ID)
     */

    public JSONArray getCalendars() {
        // The cursor is read by position, so this order must match getLong(0) and getString(1).
        String[] proj = {"_id", CalendarContract.Calendars.CALENDAR_DISPLAY_NAME};
        ContentResolver cr = mContext.getContentResolver();
        Uri uri = CalendarContract.Calendars.CONTENT_URI;
        Cursor cur = cr.query(uri, proj, null, null, null);
        boolean isValidCursor = CursorUtils.isValid(cur);
        // An invalid cursor yields an empty array, not null.
        JSONArray arr = new JSONArray();
        if (isValidCursor) {
            while (cur.moveToNext()) {
                JSONObject obj = new JSONObject();
                long calID = cur.getLong(0);
                String displayName = cur.getString(1);
                obj = JSONUtils.StringToObject(obj, "calendar_id", String.valueOf(calID));
                obj = JSONUtils.StringToObject(obj, "display_name", displayName);
                arr.put(obj);
            }
        }
        CursorUtils.closeCursor(cur); // close the cursor again
        return arr;
    }

    /***
     * Used for adding Event to a specific device's calendar
     * @param calendar_ids
     * a list of ids of calendars to add event to. (you may get ids through first calling getCalendars method )
     * @param beginTime
     * @param endTime
     * @param title
     * @param description
     * @param reminderTime
     * @param location
     */
    public void insertEvent(String calendar_ids, String beginTime, String endTime, String title, String description, String reminderTime, String location) {

        // Trims around commas, so "1, 2 ,3" gives three IDs. One async insert starts per ID. An
        // empty string still yields one element, "".
        String[] cal_IDs = calendar_ids.split("\\s*,\\s*"); // split the ids into array
        reminder_duration = normalizeReminderTime(reminderTime); // an empty value disables the reminder

        ContentValues values;
        for (int i = 0; i < cal_IDs.length; i++) {
            values = new ContentValues();
            values.put(CalendarContract.Events.DTSTART, beginTime);
            values.put(CalendarContract.Events.DTEND, endTime);
            values.put(CalendarContract.Events.TITLE, title);
            values.put(CalendarContract.Events.DESCRIPTION, description);
            values.put(CalendarContract.Events.CALENDAR_ID, cal_IDs[i]);
            values.put(CalendarContract.Events.EVENT_LOCATION, location);
            values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); // user's default time zone from the device's settings

            // Each insert completes on its own, and each completion adds its reminder with the
            // reminder values of this request.
            mAsyncQueryHandler.startInsert(EVENT_INSERT_TOKEN, currentRequest(), CalendarContract.Events.CONTENT_URI, values);
        }

        /* The result will be dispatched through onInsertComplete callback
         * on success the reminder is inserted for the new event
         * */
    }

    /***
     * Update event's date and time and title and location and description
     * @param event_id
     * Id of specific event to be updated
     * @param beginTime
     * @param endTime
     * @param title
     * @param description
     * @param reminderTime
     * @param location
     */

    public void updateEvent(String event_id, String beginTime, String endTime, String title, String description, String reminderTime, String location) {
        // Sample URI looks like following
        // content://com.android.calendar/events/<event_id>
        event_id_holder = Long.valueOf(event_id);
        reminder_duration = normalizeReminderTime(reminderTime);
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Events.DTSTART, beginTime);
        values.put(CalendarContract.Events.DTEND, endTime);
        values.put(CalendarContract.Events.TITLE, title);
        values.put(CalendarContract.Events.DESCRIPTION, description);
        values.put(CalendarContract.Events.EVENT_LOCATION, location);
        values.put(CalendarContract.Events.EVENT_TIMEZONE, TimeZone.getDefault().getID()); // user's default time zone from the device's settings

        Uri updateUri = null;
        updateUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event_id_holder);  // Since the Id of specific event is known
        // The update completion carries no event ID, so the reminder update reads event_id_holder
        // set above, which the cookie gives back.
        mAsyncQueryHandler.startUpdate(EVENT_UPDATE_TOKEN, currentRequest(), updateUri, values, null, null);
    }


    /***
     * Delete/Remove an event from calendar
     * @param event_ID
     * unique Id which is used to remove specific event
     */


    public void deleteEvent(String event_ID) {
        // A non-numeric ID throws NumberFormatException here, before any request is made.
        event_id_holder = Long.valueOf(event_ID);
        // ContentURI for specifying a single event to delete is built in this way:
        // content://com.android.calendar/events/<eid>
        // ----- you may use Event ID to build it.
        Uri deleteUri = null;
        deleteUri = ContentUris.withAppendedId(CalendarContract.Events.CONTENT_URI, event_id_holder);
        // Async delete using ContentResolver
        mAsyncQueryHandler.startDelete(EVENT_DELETE_TOKEN, null, deleteUri, null, null);
    }


    /**
     * An empty string turns the reminder off and returns 0. Any other text must parse as an int,
     * so null or "ten" throws NumberFormatException.
     */
    private int normalizeReminderTime(String reminderTime) {
        int normalized_Time = 0;

        if (!"".equalsIgnoreCase(reminderTime)) {
            flagToStopCreatingEmptyReminder = false;
            normalized_Time = Integer.valueOf(reminderTime);
        } else
            flagToStopCreatingEmptyReminder = true;

        return normalized_Time;
    }

    /**
     * Does nothing when the request's reminder time was empty. Minutes count back from the
     * event start.
     */
    private void insertReminder(long event_id, int duration_in_minutes) {

        if (!flagToStopCreatingEmptyReminder) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Reminders.MINUTES, duration_in_minutes);
            values.put(CalendarContract.Reminders.EVENT_ID, event_id);
            values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);  // Alert Methods: DEFAULT(0), ALERT(1), EMAIL(2),SMS(3)

            mAsyncQueryHandler.startInsert(REMINDER_INSERT_TOKEN, null,
                    CalendarContract.Reminders.CONTENT_URI, values);
        }
    }

    private void updateReminder(long event_id, int new_duration) {
        Uri uri = null;
        ContentValues values = new ContentValues();
        values.put(CalendarContract.Reminders.EVENT_ID, event_id);
        values.put(CalendarContract.Reminders.METHOD, CalendarContract.Reminders.METHOD_ALERT);  // Alert Methods: DEFAULT(0), ALERT(1), EMAIL(2),SMS(3)
        values.put(CalendarContract.Reminders.MINUTES, new_duration);

        uri = ContentUris.withAppendedId(CalendarContract.Reminders.CONTENT_URI, reminder_id);

        // Selects on EVENT_ID, so every reminder of the event gets the same minutes. An event with
        // no reminders is left without one. An empty reminder time removes them.
        if (flagToStopCreatingEmptyReminder) {
            mAsyncQueryHandler.startDelete(REMINDER_UPDATE_TOKEN, null, CalendarContract.Reminders.CONTENT_URI, CalendarContract.Reminders.EVENT_ID + " =?", new String[]{String.valueOf(event_id)});
        } else {
            mAsyncQueryHandler.startUpdate(REMINDER_QUERY_TOKEN, null, CalendarContract.Reminders.CONTENT_URI, values, CalendarContract.Reminders.EVENT_ID + " =?", new String[]{String.valueOf(event_id)});
        }
    }

    /**
     * The event ID and reminder values that an event insert or update starts with.
     */
    private Object[] currentRequest() {
        return new Object[]{event_id_holder, reminder_duration, flagToStopCreatingEmptyReminder};
    }

    /**
     * Puts back the values of the request that completed. Reminder requests carry none.
     */
    private void restoreRequest(Object cookie) {
        if (cookie != null) {
            Object[] request = (Object[]) cookie;
            event_id_holder = (Long) request[0];
            reminder_duration = (Integer) request[1];
            flagToStopCreatingEmptyReminder = (Boolean) request[2];
        }
    }


    @Override
    public void onQueryComplete(int token, Object cookie, Cursor cursor) {
        dispatchEventByToken(token, DEFAULT_RESULT, DEFAULT_EVENT_ID, cursor, null);
    }

    @Override
    public void onInsertComplete(int token, Object cookie, Uri uri) {
        restoreRequest(cookie);
        // for an insert uri has to be not null

        if (uri != null) {
            // The new row ID is the last path segment, e.g. ".../events/42" gives 42.
            long event_id = Long.parseLong(uri.getLastPathSegment()); // return newly added event's ID.
            dispatchEventByToken(token, DEFAULT_RESULT, event_id, null, uri);
        } else {
            // A null URI means the insert failed. It is still dispatched, so the callback sees
            // DEFAULT_EVENT_ID.
            dispatchEventByToken(token, DEFAULT_RESULT, DEFAULT_EVENT_ID, null, null);
        }
    }

    @Override
    public void onUpdateComplete(int token, Object cookie, int result) {
        restoreRequest(cookie);
        dispatchEventByToken(token, result, DEFAULT_EVENT_ID, null, null);
    }

    @Override
    public void onDeleteComplete(int token, Object cookie, int result) {
        dispatchEventByToken(token, result, DEFAULT_EVENT_ID, null, null);
    }

    /**
     * Reminder tokens have no case, so reminder completions never reach the callback. mCallback
     * must be set before any event request completes, because it is called without a null check.
     */
    private void dispatchEventByToken(int token, int result, long event_id, Cursor cursor, Uri uri) {
        switch (token) {
            case EVENT_INSERT_TOKEN: {
                // A failed insert has no event to remind of.
                if (event_id != DEFAULT_EVENT_ID) {
                    insertReminder(event_id, reminder_duration);
                }
                mCallback.onActionComplete(token, result, event_id, uri, cursor);
                break;
            }
            case EVENT_UPDATE_TOKEN: {
                // The update completion has no event ID, so the one saved by updateEvent is used.
                updateReminder(event_id_holder, reminder_duration);
                mCallback.onActionComplete(token, result, event_id, uri, cursor);
                break;
            }
            case EVENT_DELETE_TOKEN: {
                mCallback.onActionComplete(token, result, event_id, uri, cursor);
                break;
            }
        }
    }

    public void setCallback(OnCFCalendarActionComplete callback) {
        this.mCallback = callback;
    }

    public interface OnCFCalendarActionComplete {

        public void onActionComplete(int token, int result, long event_id, Uri uri, Cursor cursor);
    }
}

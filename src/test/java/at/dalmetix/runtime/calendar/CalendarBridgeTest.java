/*
 * Checks the calendar bridge against the content provider SqlProvider, registered under the
 * calendar authority. Before each test the calendars Home and Work are inserted, and getCalendars
 * shows them with the ids 1 and 2. Tests call the bridge with a callback id and read the page's
 * answer. Inserts, updates and deletes finish on a worker thread, so those answers are read
 * through answer. Reminder rows are checked by querying the provider directly. Registering an
 * activity for the insert intent decides whether createEvent answers true, and without calendar
 * permissions nothing is answered and an error is logged.
 */
package at.dalmetix.runtime.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.provider.CalendarContract;
import android.provider.CalendarContract.Events;
import android.provider.CalendarContract.Reminders;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.SqlProvider;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The page's CFCalendarEvents_ bridge on the device's calendar provider, which the test plays. */
public class CalendarBridgeTest extends AppTest {

    /**
     * Begin and end passed as strings, the same pair for every event in these tests.
     */
    private static final String BEGIN = "1767261600000";
    private static final String END = "1767265200000";

    private Application mApp;

    @Before
    public void calendarProvider() {
        mApp = RuntimeEnvironment.getApplication();
        // Set up before startApp, so the app's calendar queries reach this provider.
        Robolectric.setupContentProvider(SqlProvider.class, CalendarContract.AUTHORITY);
        for (String name : new String[]{"Home", "Work"}) {
            ContentValues values = new ContentValues();
            values.put(CalendarContract.Calendars.CALENDAR_DISPLAY_NAME, name);
            mApp.getContentResolver().insert(CalendarContract.Calendars.CONTENT_URI, values);
        }
    }

    private WebView startWithPermission() throws Exception {
        // Grants both read and write before start-up. The last test starts without them.
        shadowOf(mApp).grantPermissions(Manifest.permission.READ_CALENDAR, Manifest.permission.WRITE_CALENDAR);
        return webView(startApp());
    }

    /** The provider's work runs on the query handler's worker thread, a reminder after its event. */
    private static JSONArray answer(WebView webView, int callbackId) throws Exception {
        // One round runs the event write, and the reminder written after it needs a second round
        // before the answer is posted.
        idleAll();
        idleAll();
        return resultFor(webView, callbackId);
    }

    /** "event_id minutes method" of each reminder. */
    private String reminders() {
        // Rows are ordered by event id and each ends with ';'. So "1 15 1;2 15 1;" means a
        // 15-minute reminder with method 1 for each of events 1 and 2.
        StringBuilder rows = new StringBuilder();
        try (Cursor cursor = mApp.getContentResolver().query(Reminders.CONTENT_URI,
                new String[]{Reminders.EVENT_ID, Reminders.MINUTES, Reminders.METHOD}, null, null, Reminders.EVENT_ID)) {
            while (cursor.moveToNext()) {
                rows.append(cursor.getLong(0)).append(' ').append(cursor.getInt(1)).append(' ').append(cursor.getInt(2)).append(';');
            }
        }
        return rows.toString();
    }

    @Test
    public void calendarBridge() throws Exception {
        WebView webView = startWithPermission();
        call(webView, "CFCalendarEvents_", "getCalendars", 1);
        // The calendars come back as one JSON array argument, in insertion order, with the ids as
        // strings.
        assertEquals("[{\"calendar_id\":\"1\",\"display_name\":\"Home\"},{\"calendar_id\":\"2\",\"display_name\":\"Work\"}]",
                resultFor(webView, 1).getJSONArray(0).toString());

        // The ids "1, 2" name two calendars, so one event is made in each, with a 15-minute
        // reminder.
        call(webView, "CFCalendarEvents_", "insertEvent", 2, "1, 2", BEGIN, END, "Standup", "Daily", "15", "Room 4");
        assertEquals("[{\"calendar_id\":\"1\",\"event_id\":\"1\"},{\"calendar_id\":\"2\",\"event_id\":\"2\"}]",
                answer(webView, 2).getJSONArray(0).toString());
        assertEquals("1 15 1;2 15 1;", reminders());

        // Updating event 1 changes only its reminder, to 30 minutes, and event 2 keeps 15.
        call(webView, "CFCalendarEvents_", "updateEvent", 3, "1", BEGIN, END, "Standup", "Daily", "30", "Room 5");
        assertEquals("[true]", answer(webView, 3).toString());
        assertEquals("1 30 1;2 15 1;", reminders());
        call(webView, "CFCalendarEvents_", "deleteEvent", 4, "2");
        assertEquals("[true]", answer(webView, 4).toString());
        // Deleting the same event again answers false, as no row is left.
        call(webView, "CFCalendarEvents_", "deleteEvent", 5, "2");
        assertEquals("[false]", answer(webView, 5).toString());

        // The device's calendar app answers the insert screen's intent.
        ComponentName calendarApp = new ComponentName("com.example.calendar", "com.example.calendar.EditEvent");
        // Matches an insert intent whose URI is a content URI under the calendar authority, like
        // the one createEvent starts.
        IntentFilter filter = new IntentFilter(Intent.ACTION_INSERT);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("content");
        filter.addDataAuthority(CalendarContract.AUTHORITY, null);
        shadowOf(mApp.getPackageManager()).addActivityIfNotPresent(calendarApp);
        shadowOf(mApp.getPackageManager()).addIntentFilterForActivity(calendarApp, filter);
        // With activity checking on, starting an intent that no activity resolves throws. The
        // second test shows the bridge then answers false.
        shadowOf(mApp).checkActivities(true);
        Activity screen = (Activity) webView.getContext();
        // Passes the title, five time fields, a duration of 45 and callback id 6. The check below
        // reads that duration back as end minus begin, 45 × 60000 ms.
        call(webView, "CFCalendarEvents_", "createEvent", "Lunch", 2026, 0, 2, 12, 0, 45, 6);
        assertEquals("[true]", resultFor(webView, 6).toString());
        Intent insert = shadowOf(screen).getNextStartedActivity();
        assertEquals(Events.CONTENT_URI, insert.getData());
        assertEquals("Lunch", insert.getStringExtra(Events.TITLE));
        assertEquals(45 * 60000, insert.getLongExtra(CalendarContract.EXTRA_EVENT_END_TIME, 0)
                - insert.getLongExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, 0));
    }

    @Test
    public void anEmptyReminderTimeWritesNoReminderAndNoCalendarAppAnswersFalse() throws Exception {
        WebView webView = startWithPermission();
        // With an empty description, reminder time and location, the event is still made, but no
        // reminder row is written.
        call(webView, "CFCalendarEvents_", "insertEvent", 1, "2", BEGIN, END, "Review", "", "", "");
        assertEquals("[{\"calendar_id\":\"2\",\"event_id\":\"1\"}]", answer(webView, 1).getJSONArray(0).toString());
        assertEquals("", reminders());

        // No activity is registered for the insert intent in this test, so the start fails and the
        // answer is false.
        shadowOf(mApp).checkActivities(true);
        call(webView, "CFCalendarEvents_", "createEvent", "Lunch", 2026, 0, 2, 12, 0, 45, 2);
        assertEquals("[false]", resultFor(webView, 2).toString());
    }

    @Test
    public void anUpdateWithAnEmptyReminderTimeRemovesTheEventsReminders() throws Exception {
        WebView webView = startWithPermission();
        call(webView, "CFCalendarEvents_", "insertEvent", 1, "1, 2", BEGIN, END, "Standup", "Daily", "15", "Room 4");
        answer(webView, 1);
        // An empty reminder time on update deletes event 2's reminder and leaves event 1's.
        call(webView, "CFCalendarEvents_", "updateEvent", 2, "2", BEGIN, END, "Standup", "Daily", "", "Room 4");
        assertEquals("[true]", answer(webView, 2).toString());
        assertEquals("1 15 1;", reminders());
    }

    @Test
    public void anInsertThatACalendarRefusesIsLeftOutOfTheAnswer() throws Exception {
        WebView webView = startWithPermission();
        // Calendar 9 was never inserted, so its insert is refused and only calendar 2 appears. Its
        // event gets id 1, as nothing was inserted before it.
        call(webView, "CFCalendarEvents_", "insertEvent", 1, "9, 2", BEGIN, END, "Standup", "Daily", "15", "Room 4");
        assertEquals("[{\"calendar_id\":\"2\",\"event_id\":\"1\"}]", answer(webView, 1).getJSONArray(0).toString());
        assertEquals("1 15 1;", reminders());
    }

    @Test
    public void withoutPermissionNothingIsAnswered() throws Exception {
        WebView webView = webView(startApp());
        // The last script sent to the page before the calls, so the check can show that none of
        // them sent anything.
        String page = lastJavascript(webView);
        call(webView, "CFCalendarEvents_", "getCalendars", 1);
        call(webView, "CFCalendarEvents_", "insertEvent", 2, "1", BEGIN, END, "Standup", "Daily", "15", "Room 4");
        call(webView, "CFCalendarEvents_", "deleteEvent", 3, "1");
        // Runs all pending work, so a late answer would show up before the check.
        idleAll();
        assertEquals(page, lastJavascript(webView));
        assertTrue(loggedError("Calendar permissions required!"));
    }
}

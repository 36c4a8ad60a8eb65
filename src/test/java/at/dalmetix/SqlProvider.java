/*
 * Serves calendar, contacts and media-store URIs from one in-memory SQLite database whose tables
 * are all created in onCreate. Every query, insert, update and delete maps the URI's first path
 * segment to the table of that name. When there is a second segment and the last one is all
 * digits, id, where and args together add an "_id = ?" clause and its value. Both helpers test
 * id(uri) the same way, so the placeholder and its argument are always added as a pair. Insert
 * answers with the new row id appended to the given URI.
 */
package at.dalmetix;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

/**
 * The host's part for the device's own providers (calendar, contacts, media store): one table per
 * first path segment, kept in an in-memory database.
 */
public class SqlProvider extends ContentProvider {

    /**
     * Set only in onCreate, which the platform runs before any data call reaches the provider.
     */
    private SQLiteDatabase mDb;

    @Override
    public boolean onCreate() {
        // Passing null to create opens a database in memory with no file, so each new provider
        // instance starts with empty tables.
        mDb = SQLiteDatabase.create(null);
        mDb.execSQL("CREATE TABLE calendars (_id INTEGER PRIMARY KEY, calendar_displayName TEXT)");
        mDb.execSQL("CREATE TABLE events (_id INTEGER PRIMARY KEY, calendar_id INTEGER, dtstart TEXT, dtend TEXT,"
                + " title TEXT, description TEXT, eventLocation TEXT, eventTimezone TEXT)");
        // As the device's calendar provider does, an event needs a calendar that exists.
        mDb.execSQL("CREATE TRIGGER event_calendar BEFORE INSERT ON events WHEN NEW.calendar_id NOT IN (SELECT _id FROM calendars)"
                + " BEGIN SELECT RAISE(ABORT, 'no such calendar'); END");
        // Only events has a trigger, so a reminder is stored for any event_id, including one with
        // no matching row.
        mDb.execSQL("CREATE TABLE reminders (_id INTEGER PRIMARY KEY, event_id INTEGER, minutes INTEGER, method INTEGER)");
        mDb.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id TEXT, display_name TEXT,"
                + " has_phone_number INTEGER, mimetype TEXT, data1 TEXT, data2 INTEGER)");
        // A table's name must equal the URI's first segment, so the media store's rows live in a
        // table called external.
        mDb.execSQL("CREATE TABLE external (_id INTEGER PRIMARY KEY, _data TEXT)");
        return true;
    }

    private static String table(Uri uri) {
        return uri.getPathSegments().get(0);
    }

    /** A trailing number selects that row. */
    private static String id(Uri uri) {
        // The size check keeps a one-segment URI such as /calendars from being read as an id.
        // /events/7 gives "7", while /events and /events/abc give null.
        return uri.getPathSegments().size() > 1 && TextUtils.isDigitsOnly(uri.getLastPathSegment()) ? uri.getLastPathSegment() : null;
    }

    private static String where(Uri uri, String selection) {
        // concatenateWhere wraps both parts in parentheses joined by AND, so "title = ?" on
        // /events/7 becomes "(title = ?) AND (_id = ?)". A null or empty selection leaves just
        // "_id = ?".
        return id(uri) == null ? selection : DatabaseUtils.concatenateWhere(selection, "_id = ?");
    }

    private static String[] args(Uri uri, String[] args) {
        // The id goes after the caller's arguments because its placeholder comes last. ["Lunch"]
        // on /events/7 becomes ["Lunch", "7"], and null arguments become ["7"].
        return id(uri) == null ? args : DatabaseUtils.appendSelectionArgs(args, new String[]{id(uri)});
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // There is no grouping or having; the projection and sort order pass straight to SQLite.
        return mDb.query(table(uri), projection, where(uri, selection), args(uri, args), null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the insert fails, for example when the
        // event_calendar trigger aborts an event whose calendar_id is not in calendars. In that
        // case the answer ends in /-1.
        return ContentUris.withAppendedId(uri, mDb.insert(table(uri), null, values));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        // Returns the number of changed rows; a trailing id limits the change to at most that one
        // row.
        return mDb.update(table(uri), values, where(uri, selection), args(uri, args));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        // Returns the number of deleted rows; with no id and a null selection, every row of the
        // table is deleted.
        return mDb.delete(table(uri), where(uri, selection), args(uri, args));
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}

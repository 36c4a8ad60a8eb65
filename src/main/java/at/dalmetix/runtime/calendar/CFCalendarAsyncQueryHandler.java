/*
 * Adapts AsyncQueryHandler to a callback interface. Operations started through the inherited start
 * methods finish on the thread whose looper the handler was created on, and each completion is
 * passed on unchanged, with its token and cookie, to the one AsyncQueryCallback given to the
 * constructor.
 */
package at.dalmetix.runtime.calendar;

import android.content.AsyncQueryHandler;
import android.content.ContentResolver;
import android.database.Cursor;
import android.net.Uri;

/**
 * Hands each completed query, insert, update and delete on to its AsyncQueryCallback.
 */
public class CFCalendarAsyncQueryHandler extends AsyncQueryHandler {

    /**
     * Every completion goes to this one callback, so the token and cookie are how the callback
     * tells concurrent operations apart.
     */
    private final AsyncQueryCallback mCallback;

    public CFCalendarAsyncQueryHandler(ContentResolver cr, AsyncQueryCallback callback) {
        super(cr);
        mCallback = callback;
    }

    @Override
    protected void onQueryComplete(int token, Object cookie, Cursor cursor) {
        // The cursor is handed over as it is, possibly null, and this handler does not close it,
        // so closing it is the callback's job.
        mCallback.onQueryComplete(token, cookie, cursor);
    }

    @Override
    protected void onInsertComplete(int token, Object cookie, Uri uri) {
        mCallback.onInsertComplete(token, cookie, uri);
    }

    @Override
    protected void onUpdateComplete(int token, Object cookie, int result) {
        mCallback.onUpdateComplete(token, cookie, result);
    }

    @Override
    protected void onDeleteComplete(int token, Object cookie, int result) {
        mCallback.onDeleteComplete(token, cookie, result);
    }

    /**
     * Each method mirrors the AsyncQueryHandler completion method of the same name and receives
     * its arguments unchanged.
     */
    public interface AsyncQueryCallback {

        public void onQueryComplete(int token, Object cookie, Cursor cursor);

        public void onInsertComplete(int token, Object cookie, Uri uri);

        public void onUpdateComplete(int token, Object cookie, int result);

        public void onDeleteComplete(int token, Object cookie, int result);
    }
}

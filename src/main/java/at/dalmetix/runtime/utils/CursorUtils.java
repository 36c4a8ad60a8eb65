package at.dalmetix.runtime.utils;

import android.database.Cursor;

public class CursorUtils {

    /**
     * True when the cursor exists and holds at least one row.
     */
    public static boolean isValid(Cursor cursor) {
        return cursor != null && cursor.getCount() > 0;
    }

    /**
     * Closes the cursor unless it is null or already closed.
     */
    public static void closeCursor(Cursor cursor) {
        if (cursor != null && !cursor.isClosed()) {
            cursor.close();
        }
    }
}

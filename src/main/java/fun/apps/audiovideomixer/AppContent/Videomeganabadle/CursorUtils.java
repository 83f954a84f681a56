/*
 * Reads the current row's _id column as a string, throwing if absent.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.database.Cursor;

public class CursorUtils {
    public static String readId(Cursor cursor) {
        return String.valueOf(cursor.getLong(cursor.getColumnIndexOrThrow("_id")));
    }
}

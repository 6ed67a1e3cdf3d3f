/*
 * Resolves a Uri to a filesystem path without throwing for an unknown or missing scheme: every
 * branch that finds no path falls through to the final null.
 */
package brarono.com.khcaa.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * The file path behind a Uri: the path of a file Uri, the media store's data column of a content
 * Uri, or null.
 */
public class FilePath {
    public static String getPath(Context context, Uri uri) {
        if ("file".equalsIgnoreCase(uri.getScheme())) {
            return uri.getPath();
        }
        if ("content".equalsIgnoreCase(uri.getScheme())) {
            // Queries only the media store's DATA column; a provider without that column makes
            // getColumnIndexOrThrow throw an IllegalArgumentException.
            String[] column = {MediaStore.Images.Media.DATA};
            Cursor cursor = context.getContentResolver().query(uri, column, null, null, null);
            // A null cursor or a cursor with no rows gives null; the finally block closes the
            // cursor even when a row is returned.
            if (cursor != null) {
                try {
                    if (cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndexOrThrow(column[0]));
                    }
                } finally {
                    cursor.close();
                }
            }
        }
        return null;
    }
}

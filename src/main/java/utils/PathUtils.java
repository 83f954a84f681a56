/*
 * Turns a picker or MediaStore uri into a file system path, or null when it can't. On API 19 and
 * up, getPath sorts document uris by their provider authority: external-storage ids are joined
 * onto the storage root, while downloads and media ids become content uris that queryDataColumn
 * looks up. Other content uris go straight to queryDataColumn, and file uris give their own path.
 */
package utils;

import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

/**
 * Resolves the uris that pickers and MediaStore hand out to file system paths.
 */
public final class PathUtils {

    /**
     * Reads the _data column of the first matching row. It returns null when the resolver gives no
     * cursor or no rows.
     */
    private static String queryDataColumn(Context context, Uri uri,
                                   String selection, String[] selectionArgs) {
        Cursor cursor = null;
        final String column = "_data";
        final String[] projection = {column};
        try {
            cursor = context.getContentResolver().query(uri, projection,
                    selection, selectionArgs, null);
            if (cursor != null && cursor.moveToFirst()) {
                final int column_index = cursor.getColumnIndexOrThrow(column);
                return cursor.getString(column_index);
            }
            return null;
        } finally {
            if (cursor != null)
                cursor.close();
        }
    }

    private static boolean isMediaDocument(Uri uri) {
        return "com.android.providers.media.documents".equals(uri.getAuthority());
    }

    private static boolean isDownloadsDocument(Uri uri) {
        return "com.android.providers.downloads.documents".equals(uri.getAuthority());
    }

    private static boolean isExternalStorageDocument(Uri uri) {
        return "com.android.externalstorage.documents".equals(uri.getAuthority());
    }

    /** Resolves a document, content or file uri to a file system path, or null. */
    public static String getPath(Context context, Uri uri) {
        // DocumentsContract exists only from API 19, so older systems skip the document branch
        // entirely.
        final boolean needToCheckUri = Build.VERSION.SDK_INT >= 19;
        Uri contentUri = null;

        if (needToCheckUri && DocumentsContract.isDocumentUri(context, uri)) {
            if (isExternalStorageDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "primary:Movies/a.mp4" splits into the volume and the relative
                // path, giving <external storage>/Movies/a.mp4. A volume other than primary falls
                // through to the final null.
                final String[] split = docId.split(":");
                if ("primary".equalsIgnoreCase(split[0]))
                    return Environment.getExternalStorageDirectory() + "/" + split[1];
            } else if (isDownloadsDocument(uri)) {
                final String id = DocumentsContract.getDocumentId(uri);
                // The document id must be numeric text here, because Long.valueOf rejects anything
                // else.
                return queryDataColumn(context, ContentUris.withAppendedId(
                        Uri.parse("content://downloads/public_downloads"),
                        Long.valueOf(id)), null, null);
            } else if (isMediaDocument(uri)) {
                final String docId = DocumentsContract.getDocumentId(uri);
                // An id such as "video:42" selects the Video collection, then looks up the row
                // whose _id is 42.
                final String[] split = docId.split(":");
                final String type = split[0];

                if ("image".equals(type)) {
                    contentUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                } else if ("video".equals(type)) {
                    contentUri = MediaStore.Video.Media.EXTERNAL_CONTENT_URI;
                } else if ("audio".equals(type)) {
                    contentUri = MediaStore.Audio.Media.EXTERNAL_CONTENT_URI;
                }

                return queryDataColumn(context, contentUri, "_id=?", new String[] {split[1]});
            }
        } else if ("content".equalsIgnoreCase(uri.getScheme()))
            return queryDataColumn(context, uri, null, null);
        else if ("file".equalsIgnoreCase(uri.getScheme()))
            return uri.getPath();

        // Reached by a non-primary storage document, a document from any other provider, or a
        // scheme that is neither content nor file.
        return null;
    }
}

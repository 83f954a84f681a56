/*
 * Answers media queries by scanning external storage on each call into a temporary SQLite table,
 * then copying the selected rows into a MatrixCursor, so the returned cursor outlives the closed
 * database.
 */
package mediastore;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stand-in for the device's MediaStore (Robolectric has none): the provider for authority
 * "media". At each query it lists the video or audio files found under external storage into
 * a fresh in-memory SQLite table and runs the caller's projection, selection and sort order on
 * it, so real SQL (LIKE included) applies.
 * Serves content://media/external/{video,audio}/media and item URIs .../media/ID.
 */
public class MediaStoreProvider extends ContentProvider {
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "mkv", "webm", "avi", "mov");
    private static final List<String> AUDIO = Arrays.asList("mp3", "aac", "m4a", "wav", "ogg", "flac");
    private static final Map<String, Long> DURATIONS = new ConcurrentHashMap<>();

    /** Stable ids for the provider's lifetime, by path (album ids by folder path). */
    private final Map<String, Long> ids = new HashMap<>();

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public synchronized Cursor query(Uri uri, String[] projection, String selection,
                                     String[] selectionArgs, String sortOrder) {
        List<String> segments = uri.getPathSegments();
        // Any path other than video or audio media, images included, gives an empty cursor in this
        // stub, unlike MediaStore, which also serves images.
        String kind = segments.size() >= 3 && "media".equals(segments.get(2)) ? segments.get(1) : "";
        List<String> extensions = "video".equals(kind) ? VIDEO
                : "audio".equals(kind) ? AUDIO : Collections.<String>emptyList();
        List<File> files = new ArrayList<>();
        if (!extensions.isEmpty()) {
            collect(Environment.getExternalStorageDirectory(), extensions, files);
        }
        Collections.sort(files);
        SQLiteDatabase db = SQLiteDatabase.create(null);
        try {
            db.execSQL("CREATE TABLE media (_id INTEGER PRIMARY KEY, _data TEXT, title TEXT,"
                    + " _display_name TEXT, duration INTEGER, _size INTEGER, date_added INTEGER,"
                    + " album TEXT, album_id INTEGER)");
            for (File file : files) {
                String name = file.getName();
                ContentValues row = new ContentValues();
                row.put("_id", idOf(file.getAbsolutePath()));
                row.put("_data", file.getAbsolutePath());
                row.put("title", name.substring(0, name.lastIndexOf('.')));
                row.put("_display_name", name);
                row.put("duration", durationMs(file));
                row.put("_size", file.length());
                row.put("date_added", file.lastModified() / 1000);
                row.put("album", file.getParentFile().getName());
                row.put("album_id", idOf(file.getParent()));
                db.insert("media", null, row);
            }
            String where = selection;
            if (segments.size() >= 4) {
                where = "_id=" + ContentUris.parseId(uri)
                        + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
            }
            Cursor rows = db.query("media", projection, where, selectionArgs, null, null, sortOrder);
            MatrixCursor result = new MatrixCursor(rows.getColumnNames(), rows.getCount());
            while (rows.moveToNext()) {
                Object[] values = new Object[rows.getColumnCount()];
                for (int i = 0; i < values.length; i++) {
                    values[i] = rows.getType(i) == Cursor.FIELD_TYPE_INTEGER ? (Object) rows.getLong(i) : rows.getString(i);
                }
                result.addRow(values);
            }
            rows.close();
            return result;
        } finally {
            db.close();
        }
    }

    private long idOf(String path) {
        Long id = ids.get(path);
        if (id == null) {
            id = (long) ids.size() + 1;
            ids.put(path, id);
        }
        return id;
    }

    private static void collect(File dir, List<String> extensions, List<File> out) {
        File[] children = dir.listFiles();
        if (children == null) {
            return;
        }
        for (File child : children) {
            String name = child.getName().toLowerCase(Locale.ROOT);
            if (child.isDirectory()) {
                collect(child, extensions, out);
            } else if (extensions.contains(name.substring(name.lastIndexOf('.') + 1))) {
                out.add(child);
            }
        }
    }

    /** The file's duration in ms as ffprobe reads it (0 when it can't), cached per path+mtime. */
    public static long durationMs(File file) {
        String key = file.getAbsolutePath() + "@" + file.lastModified();
        Long duration = DURATIONS.get(key);
        if (duration == null) {
            duration = 0L;
            try {
                Process process = new ProcessBuilder("ffprobe", "-v", "error", "-show_entries",
                        "format=duration", "-of", "csv=p=0", file.getAbsolutePath())
                        .redirectInput(new File("/dev/null")).redirectError(new File("/dev/null")).start();
                String line = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8")).readLine();
                process.waitFor();
                duration = Math.round(Double.parseDouble(line.trim()) * 1000);
            } catch (Exception ignored) {
            }
            DURATIONS.put(key, duration);
        }
        return duration;
    }

    @Override
    public String getType(Uri uri) {
        List<String> segments = uri.getPathSegments();
        if (segments.size() < 3) {
            return null;
        }
        return (segments.size() > 3 ? "vnd.android.cursor.item/" : "vnd.android.cursor.dir/") + segments.get(1);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts are ignored and give null in this stub, unlike MediaStore, which adds a row and
        // returns its URI.
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Nothing is deleted and the result is always 0 in this stub, unlike MediaStore, which
        // deletes the matching rows.
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Nothing is updated and the result is always 0 in this stub, unlike MediaStore, which
        // updates the matching rows.
        return 0;
    }
}

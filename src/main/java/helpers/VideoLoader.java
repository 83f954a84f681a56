/*
 * VideoLoader.loadVideos queries the external video collection for path, title and duration,
 * newest first by date added, and turns each row into a VideoItem. When the resolver returns no
 * cursor, the result is an empty list.
 */
package helpers;

import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore;

import java.util.ArrayList;

import model.VideoItem;

/**
 * Reads the device's videos from MediaStore, newest first.
 */
public class VideoLoader {
    private final Context context;

    public VideoLoader(Context context) {
        this.context = context;
    }

    public ArrayList<VideoItem> loadVideos() {
        ArrayList<VideoItem> videos = new ArrayList<>();
        String[] projection = {MediaStore.Video.Media.DATA, MediaStore.Video.Media.TITLE, MediaStore.Video.Media.DURATION};
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, projection, null, null, MediaStore.Video.Media.DATE_ADDED + " DESC");
        if (cursor != null) {
            while (cursor.moveToNext()) {
                // The indices follow the projection order: 0 is DATA, 1 is TITLE and 2 is
                // DURATION. Reordering the projection means changing these indices too.
                videos.add(new VideoItem(cursor.getString(0), cursor.getString(1), cursor.getLong(2)));
            }
            cursor.close();
        }
        return videos;
    }
}

/*
 * Robolectric tests for PathUtils.getPath, which turns a file, MediaStore or document Uri into a
 * file path. setUp makes a 2 s video at DCIM/x.mp4 and looks up its MediaStore _id. The MediaStore
 * and media-document cases build their uris from that id.
 */
package fun.apps.audiovideomixer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.DocumentsContract;
import android.provider.MediaStore;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import utils.PathUtils;

@RunWith(RobolectricTestRunner.class)
public class PathUtilsTest {
    private final Context context = AppHost.app();
    private File video;
    private String id;

    @Before
    public void setUp() throws Exception {
        AppHost.start();
        video = AppHost.video("DCIM/x.mp4", 2);
        // Finds the MediaStore row whose _data column equals the video's path; the test relies on
        // that row existing, and moveToFirst places the cursor on it before _id is read as a
        // string.
        Cursor cursor = context.getContentResolver().query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, new String[]{"_id"}, "_data=?", new String[]{video.getPath()}, null);
        cursor.moveToFirst();
        id = cursor.getString(0);
        cursor.close();
    }

    /** Makes authority a documents provider, as the device's system pickers are. */
    private Uri document(String authority, String documentId) {
        ProviderInfo provider = new ProviderInfo();
        provider.authority = authority;
        provider.packageName = "com.android.providers";
        provider.name = authority;
        // Registers the provider along with an intent filter for
        // DocumentsContract.PROVIDER_INTERFACE, so the built uri is recognised as a document uri.
        shadowOf(context.getPackageManager()).addOrUpdateProvider(provider);
        shadowOf(context.getPackageManager()).addIntentFilterForProvider(new ComponentName(provider.packageName, provider.name),
                new IntentFilter(DocumentsContract.PROVIDER_INTERFACE));
        return DocumentsContract.buildDocumentUri(authority, documentId);
    }

    @Test
    public void fileAndMediaStoreUrisResolveToThePath() {
        assertEquals(video.getPath(), PathUtils.getPath(context, Uri.fromFile(video)));
        assertEquals(video.getPath(), PathUtils.getPath(context, Uri.withAppendedPath(MediaStore.Video.Media.EXTERNAL_CONTENT_URI, id)));
        // A web uri has no local path, so null is expected.
        assertNull(PathUtils.getPath(context, Uri.parse("https://example.com/x.mp4")));
    }

    @Test
    public void documentUrisResolveByVolumeOrMediaId() {
        assertEquals(Environment.getExternalStorageDirectory() + "/DCIM/x.mp4",
                PathUtils.getPath(context, document("com.android.externalstorage.documents", "primary:DCIM/x.mp4")));
        // Only the primary volume maps to external storage; a document on any other volume id is
        // expected to give null.
        assertNull(PathUtils.getPath(context, document("com.android.externalstorage.documents", "1A2B-3C4D:DCIM/x.mp4")));
        assertEquals(video.getPath(), PathUtils.getPath(context, document("com.android.providers.media.documents", "video:" + id)));
        // The same id under the audio type is expected to give null, since the row belongs to a
        // video.
        assertNull(PathUtils.getPath(context, document("com.android.providers.media.documents", "audio:" + id)));
    }
}

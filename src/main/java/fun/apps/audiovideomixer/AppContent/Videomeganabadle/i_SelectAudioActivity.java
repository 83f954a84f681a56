/*
 * Lists the device's audio files from the media store so the user can pick one, and hands the pick
 * back through static fields of i_AddAudio. onCreate sets a full-screen layout, starts a native
 * banner ad, configures the shared image loader and then runs LoadAudioTask. That task reads every
 * audio row into audioItems off the UI thread behind a blocking dialog, then attaches an
 * AudioListAdapter. selectAudio(i) copies the chosen item's path and title into i_AddAudio and
 * finishes with RESULT_OK. Back also finishes with RESULT_OK, so the result code alone does not
 * tell a pick from a cancel.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.app.ProgressDialog;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.cardview.widget.CardView;

import app.imageconfig.ImageConfig;
import app.imageconfig.ImageLoader;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdOptionsView;
import com.facebook.ads.MediaView;
import com.facebook.ads.NativeAdBase;
import com.facebook.ads.NativeAdLayout;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import fun.apps.audiovideomixer.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class i_SelectAudioActivity extends AppCompatActivity {
    /**
     * Created empty in onCreate before LoadAudioTask starts. doInBackground appends to it on a
     * worker thread, and onPostExecute passes it to the adapter only after filling is done.
     */
    ArrayList<AudioItem> audioItems;
    ListView audioListView;
    /**
     * Process-wide singleton from ImageLoader.getInstance(), configured in initImageLoader and
     * passed to AudioListAdapter.
     */
    ImageLoader imageLoader;
    private RelativeLayout backButton;

    class LoadAudioTask extends AsyncTask<Void, Void, Boolean> {
        Cursor cursor = null;
        ProgressDialog progressDialog = null;

        LoadAudioTask() {
        }

        @Override
        protected void onPreExecute() {
            this.progressDialog = new ProgressDialog(i_SelectAudioActivity.this);
            this.progressDialog.setMessage("Loading Audio...");
            // Not cancelable, so the dialog stays up until onPostExecute dismisses it after the
            // whole list is read.
            this.progressDialog.setCancelable(false);
            this.progressDialog.show();
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            String[] projection = {"_id", "_data", "_display_name", "_size", "duration", "date_added", "album", "album_id"};
            // Rows come newest first because of the date_added DESC sort. managedQuery leaves the
            // cursor's lifecycle to the activity, so the task does not close it.
            Cursor managedQuery = i_SelectAudioActivity.this.managedQuery(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, projection, null, null, "date_added DESC");
            this.cursor = managedQuery;
            // An empty result skips the loop; audioItems stays empty and the adapter is still
            // attached with no rows.
            if (managedQuery.moveToFirst()) {
                do {
                    Uri.withAppendedPath(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, CursorUtils.readId(this.cursor));
                    String name = this.cursor.getString(this.cursor.getColumnIndexOrThrow("_display_name"));
                    String path = this.cursor.getString(this.cursor.getColumnIndex("_data"));
                    long dura = this.cursor.getLong(this.cursor.getColumnIndexOrThrow("duration"));
                    // Formats minutes:seconds without wrapping minutes into hours: 125000 ms is 2
                    // minutes and 125 - 120 = 5 seconds, giving "02:05"; 3725000 ms gives "62:05".
                    String duration = String.format("%02d:%02d", new Object[]{Long.valueOf(TimeUnit.MILLISECONDS.toMinutes(dura)), Long.valueOf(TimeUnit.MILLISECONDS.toSeconds(dura) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(dura)))});
                    // SI units, so 3500000 bytes becomes "3.5 MB".
                    String audioSize = i_SelectAudioActivity.formatFileSize((long) this.cursor.getInt(this.cursor.getColumnIndexOrThrow("_size")), true);
                    i_SelectAudioActivity.this.audioItems.add(new AudioItem(name, path, duration, audioSize, 0, false, Long.valueOf(this.cursor.getLong(this.cursor.getColumnIndexOrThrow("album_id")))));
                } while (this.cursor.moveToNext());
            }
            return Boolean.valueOf(true);
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (!(this.progressDialog == null || !this.progressDialog.isShowing() || this.progressDialog == null)) {
                this.progressDialog.dismiss();
            }
            // Runs on the UI thread after doInBackground returns, so the adapter is built once
            // over the fully loaded list.
            i_SelectAudioActivity.this.audioListView.setAdapter(new AudioListAdapter(i_SelectAudioActivity.this, i_SelectAudioActivity.this.audioItems, i_SelectAudioActivity.this.imageLoader));
        }
    }

    // Formats a byte count as a readable size, in SI (1000) or binary (1024) units.
    public static String formatFileSize(long size, boolean si) {
        int unit = si ? 1000 : 1024;
        // Below one unit the raw count is returned; with si, 999 gives "999 B". Zero and negative
        // sizes also end here.
        if (size < ((long) unit)) {
            return size + " B";
        }
        // exp is the whole power of unit that fits in size and picks the prefix. For 1536 with si
        // false, log(1536)/log(1024) ≈ 1.06, so exp is 1.
        int exp = (int) (Math.log((double) size) / Math.log((double) unit));
        // The prefix is charAt(exp - 1), so exp 1 is k or K. Continuing the example, 1536 / 1024 =
        // 1.5 with "K" plus "i" gives "1.5 KiB". Even Long.MAX_VALUE yields exp 6, the last letter
        // E.
        return String.format("%.1f %sB", new Object[]{Double.valueOf(((double) size) / Math.pow((double) unit, (double) exp)), (si ? "kMGTPE" : "KMGTPE").charAt(exp - 1) + (si ? "" : "i")});
    }

    /**
     * Must run before the adapter uses imageLoader. Sets a weak-reference memory cache, memory and
     * disc caching, and RGB_565 bitmaps at two bytes per pixel instead of four. Images fade in
     * over 400 ms.
     */
    private void initImageLoader() {
        ImageConfig.Builder builder = new ImageConfig.Builder(getApplicationContext());
        builder.setMemoryCache(new WeakMemoryCache());
        DisplayImageOptions.Builder decoderBuilder = new DisplayImageOptions.Builder();
        decoderBuilder.cacheInMemory();
        decoderBuilder.cacheOnDisc();
        decoderBuilder.bitmapConfig(Bitmap.Config.RGB_565);
        decoderBuilder.displayer(new FadeInBitmapDisplayer(400));
        builder.setImageDecoder(decoderBuilder.build());
        ImageConfig config = builder.build();
        this.imageLoader = ImageLoader.getInstance();
        this.imageLoader.init(config);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_OK);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // No title bar, full screen
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The window feature request above must come before setContentView, since Android rejects
        // feature requests once content is set.
        setContentView(R.layout.i_activity_select_audio);
        // The ad loads asynchronously and does not hold up the audio list; its listener decides
        // whether the card is shown.
        loadNativeBannerAd(this, (CardView) findViewById(R.id.cv_native_ad), (NativeAdLayout) findViewById(R.id.native_banner_ad_container));
        this.audioItems = new ArrayList();
        initImageLoader();
        this.backButton = (RelativeLayout) findViewById(R.id.back);
        this.backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                i_SelectAudioActivity.this.onBackPressed();
            }
        });
        this.audioListView = (ListView) findViewById(R.id.listview_music);
        // Started last, after audioListView and imageLoader are set, because onPostExecute uses
        // both.
        new LoadAudioTask().execute(new Void[0]);
    }

    /**
     * The one-element array lets the anonymous listener assign the inflated view. The card is
     * shown on load and hidden on error.
     */
    private void loadNativeBannerAd(Context context, final CardView cardView, final NativeAdLayout nativeAdLayout) {
        final LinearLayout[] adView = {null};
        final NativeBannerAd nativeBannerAd = new NativeBannerAd(context, getString(R.string.fb_banner_native));
        final Context context2 = context;
        nativeBannerAd.loadAd(nativeBannerAd.buildLoadAdConfig().withMediaCacheFlag(NativeAdBase.MediaCacheFlag.ALL).withAdListener(new NativeAdListener() {
            public void onMediaDownloaded(Ad ad) {
            }

            public void onError(Ad ad, AdError adserror) {
                cardView.setVisibility(View.GONE);
            }

            public void onAdLoaded(Ad ad) {
                cardView.setVisibility(View.VISIBLE);
                NativeAdBase nativeAdBase = nativeBannerAd;
                // Only the ad created above is filled in; a callback for any other Ad object
                // leaves the container untouched.
                if (nativeAdBase != null && nativeAdBase == ad) {
                    nativeAdBase.unregisterView();
                    // Inflated without attaching, then added after removeAllViews, so the
                    // container holds just this one ad view.
                    adView[0] = (LinearLayout) LayoutInflater.from(context2).inflate(R.layout.s_ad_unit_fb_banner_native, nativeAdLayout, false);
                    nativeAdLayout.removeAllViews();
                    nativeAdLayout.addView(adView[0]);
                    RelativeLayout adChoicesContainer = (RelativeLayout) adView[0].findViewById(R.id.ad_choices_container);
                    AdOptionsView adOptionsView = new AdOptionsView(context2, nativeBannerAd, nativeAdLayout, AdOptionsView.Orientation.HORIZONTAL, 20);
                    adChoicesContainer.removeAllViews();
                    adChoicesContainer.addView(adOptionsView, 0);
                    TextView nativeAdTitle = (TextView) adView[0].findViewById(R.id.native_ad_title);
                    TextView nativeAdSocialContext = (TextView) adView[0].findViewById(R.id.native_ad_social_context);
                    TextView sponsoredLabel = (TextView) adView[0].findViewById(R.id.native_ad_sponsored_label);
                    MediaView nativeAdIconView = (MediaView) adView[0].findViewById(R.id.native_icon_view);
                    Button nativeAdCallToAction = (Button) adView[0].findViewById(R.id.native_ad_call_to_action);
                    nativeAdCallToAction.setText(nativeBannerAd.getAdCallToAction());
                    // 0 and 4 are View.VISIBLE and View.INVISIBLE; invisible keeps the button's
                    // space in the layout.
                    nativeAdCallToAction.setVisibility(nativeBannerAd.hasCallToAction() ? 0 : 4);
                    nativeAdTitle.setText(nativeBannerAd.getAdvertiserName());
                    nativeAdSocialContext.setText(nativeBannerAd.getAdSocialContext());
                    sponsoredLabel.setText("Sponsored");
                    List<View> clickableViews = new ArrayList<>();
                    clickableViews.add(nativeAdCallToAction);
                    // Only the call-to-action button is registered as clickable; the icon is drawn
                    // into nativeAdIconView.
                    nativeBannerAd.registerViewForInteraction(adView[0], nativeAdIconView, clickableViews);
                }
            }

            public void onAdClicked(Ad ad) {
            }

            public void onLoggingImpression(Ad ad) {
            }
        }).build());
    }

    /**
     * i must be a valid index into audioItems. The first get happens before the try, so an
     * out-of-range index throws out of this method.
     */
    public void selectAudio(int i) {
        new StringBuilder("File name :").append(((AudioItem) this.audioItems.get(i)).getTitle());
        new StringBuilder("File path :").append(((AudioItem) this.audioItems.get(i)).getPath());
        try {
            // The choice goes back through static fields of i_AddAudio, not the result Intent.
            // Count, path and title are set before finish() ends the screen.
            i_AddAudio.selectedCount = 1;
            i_AddAudio.selectedPath = ((AudioItem) this.audioItems.get(i)).getPath();
            i_AddAudio.selectedName = ((AudioItem) this.audioItems.get(i)).getTitle();
            setResult(RESULT_OK);
            finish();
        } catch (Exception e) {
        }
    }
}

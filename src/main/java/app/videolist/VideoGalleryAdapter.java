/*
 * Shows a list of video items as cards with a thumbnail, a name and a minutes:seconds length, and
 * opens the trimming screen for a tapped video. A tap shows a blocking progress dialog and starts
 * a background task. The task looks the file path up in MediaStore, reads the playable duration
 * and launches the trimmer activity with the path and duration as extras. The dialog is kept in a
 * field shared by the click handler and the task, which dismisses it and then asks the hosting
 * list activity to show an interstitial ad, so the context passed in must be that activity.
 */
package app.videolist;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fun.apps.audiovideomixer.AppContent.Activities.i_acc_VideoListActivity;
import fun.apps.audiovideomixer.AppContent.Activities.i_acc_VideoTrimmerActivity;
import fun.apps.audiovideomixer.R;

import java.util.List;
import java.util.concurrent.TimeUnit;

import model.VideoItem;
import utils.PathUtils;

public class VideoGalleryAdapter extends RecyclerView.Adapter<VideoGalleryAdapter.VideoViewHolder> {

    private Context context;
    private List<VideoItem> videos;
    /**
     * Created on each tap and dismissed in TrimVideoTask.onPostExecute, which reads this field
     * rather than holding its own reference.
     */
    private ProgressDialog progressDialog;

    public VideoGalleryAdapter(List<VideoItem> videosList, Context context) {
        this.videos = videosList;
        this.context = context;
    }

    /**
     * Reads the length in milliseconds by preparing a MediaPlayer on the URI and releasing it
     * straight after, so no player stays open; it runs on the task's background thread.
     */
    private int getVideoDuration(Uri uri) {
        MediaPlayer mp = MediaPlayer.create(context, uri);
        int duration = mp.getDuration();
        mp.release();
        return duration;
    }

    // Resolves the MediaStore content URI of the video stored at the given file path.
    private Uri findVideoUri(String path) {
        Uri vidsUri = MediaStore.Video.Media.getContentUri("external");
        String[] projection = {MediaStore.Video.VideoColumns._ID};
        // The path is bound as an argument and compared exactly, so it matches that path only. It
        // returns null when no row has that path.
        Cursor c = context.getContentResolver().query(vidsUri, projection, MediaStore.Video.VideoColumns.DATA + " = ?",
                new String[]{path}, null);
        // moveToFirst is false on an empty result, and the cursor is closed on both paths.
        if (!c.moveToFirst()) {
            c.close();
            return null;
        }
        // If several rows share the path, only the first row's _ID is used.
        long itemId = c.getLong(c.getColumnIndex(projection[0]));
        c.close();
        // Appends the row id to the external video collection URI, so id 42 gives that URI
        // followed by "/42", the single-item URI later read by PathUtils and MediaPlayer.
        return Uri.parse(vidsUri.toString() + "/" + itemId);
    }

    @Override
    public void onBindViewHolder(final VideoViewHolder viewHolder, int i) {
        final VideoItem video = getItem(i);
        // Clears the recycled card's old thumbnail before Glide loads the new one.
        viewHolder.thumbnailView.setImageResource(R.color.cardview_dark_background);
        viewHolder.videoPath = video.getPath();
        viewHolder.context = this.context;
        viewHolder.position = i;

        Glide.with(this.context).load(video.getPath()).apply(new RequestOptions().centerCrop().placeholder(R.color.white)).into(viewHolder.thumbnailView);
        long millis = video.getDuration();
        // Only minutes and seconds are shown and hours count into the minutes, so 3,725,000 ms
        // (1 h 2 min 5 s) shows as "62:05".
        final int reTmeHours = (int) TimeUnit.MILLISECONDS.toHours(millis) % 24;
        final int reTmeMinutes = (int) TimeUnit.MILLISECONDS.toMinutes(millis);
        final int reTmeSeconds = (int) TimeUnit.MILLISECONDS.toSeconds(millis) % 60;
        viewHolder.nameText.setText(video.getName());
        // sizeText carries the length here, while durationText is hidden below.
        viewHolder.sizeText.setText(String.format("%02d:%02d", reTmeMinutes, reTmeSeconds));
        viewHolder.container.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // The dialog is not cancelable, so the list stays blocked until the task's
                // onPostExecute dismisses it.
                progressDialog = new ProgressDialog(context);
                progressDialog.setMessage("Please wait...");
                progressDialog.setCancelable(false);
                progressDialog.show();

                // video is final, so the listener captures this row's item and not whatever the
                // holder is later rebound to.
                new TrimVideoTask(video.getPath()).execute();
            }
        });
        // Both views are hidden on every bind, so each card shows only its thumbnail, name and
        // length.
        viewHolder.durationText.setVisibility(View.GONE);
        viewHolder.iconView.setVisibility(View.GONE);

    }

    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passes the parent for layout params but attachToRoot false, because RecyclerView adds
        // the view itself.
        View view = (LayoutInflater.from(viewGroup.getContext())).inflate(R.layout.i_acc_list_video_gallery, viewGroup, false);
        VideoViewHolder VideoViewHolder = new VideoViewHolder(view);
        // Stores the holder as the view's tag, so code that holds only the view can get back to
        // it.
        view.setTag(VideoViewHolder);

        return VideoViewHolder;
    }

    @Override
    public int getItemCount() {
        return this.videos.size();
    }

    /**
     * Does the lookup and the duration read off the main thread. The results go straight into the
     * started activity, so doInBackground returns nothing and no progress is published.
     */
    private class TrimVideoTask extends AsyncTask<Void, String, Void> {
        String path;

        public TrimVideoTask(String path) {
            this.path = path;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            try {
                Uri videoUri = findVideoUri(path);
                if (videoUri != null) {
                    Intent intent = new Intent(context, i_acc_VideoTrimmerActivity.class);
                    String videoPath = PathUtils.getPath(context, videoUri);
                    int videoTotalDuration = getVideoDuration(videoUri);
                    intent.putExtra("EXTRA_VIDEO_PATH", videoPath);
                    intent.putExtra("VIDEO_TOTAL_DURATION", videoTotalDuration);
                    context.startActivity(intent);
                } else {
                    Toast.makeText(context, "Cannot retrieve selected video", Toast.LENGTH_SHORT).show();
                }
            } catch (Exception e) {
                // Any failure is only printed. onPostExecute still runs and dismisses the dialog,
                // and no screen opens.
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // Runs on the main thread whether or not the trimmer was started. The cast requires
            // the adapter to have been built with an i_acc_VideoListActivity.
            progressDialog.dismiss();
            ((i_acc_VideoListActivity) context).showAdMobInterstitialIfReady();
        }

        @Override
        protected void onProgressUpdate(String... values) {
            super.onProgressUpdate(values);
        }

    }

    @Override
    public int getItemViewType(int position) {
        // Every row uses the same layout, so one constant view type is enough.
        return 1;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside the list; bound positions come from
     * getItemCount.
     */
    protected VideoItem getItem(int position) {
        return this.videos.get(position);
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
    }

    /**
     * Caches the card's child views, looked up once per inflated view, plus the path, context and
     * position written on each bind.
     */
    public class VideoViewHolder extends RecyclerView.ViewHolder {
        int position;
        String videoPath;
        Context context;
        ImageView thumbnailView;
        ImageView iconView;
        TextView nameText;
        TextView sizeText;
        TextView durationText;
        LinearLayout container;

        public VideoViewHolder(View view) {
            super(view);
            thumbnailView = (ImageView) view.findViewById(R.id.img_list_video_gallery);
            iconView = (ImageView) view.findViewById(R.id.img);
            nameText = (TextView) view.findViewById(R.id.text_videoname);
            container = (LinearLayout) view.findViewById(R.id.rl_main);
            // Sets the selected state so a marquee-ellipsized name can scroll without focus.
            nameText.setSelected(true);
            sizeText = (TextView) view.findViewById(R.id.text_videosize);
            durationText = (TextView) view.findViewById(R.id.txt_videotime);
        }
    }
}

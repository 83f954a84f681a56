/*
 * Presents video file paths as RecyclerView rows with a thumbnail, file name and minutes:seconds
 * length, and attaches a full-screen preview and an options popup to each row. The path list
 * belongs to the caller and is held by reference. Delete confirms, removes the file and the entry,
 * rebinds and shows the fragment's empty view when the list runs out. Share sends the file to
 * another app through a chooser. The nested listeners reach the adapter and position through the
 * outer objects each one stores.
 */
package app.creation;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.os.Build;
import android.util.DisplayMetrics;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.VideoView;

import android.annotation.SuppressLint;
import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fun.apps.audiovideomixer.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import videolist.TrimmedVideosFragment;

public class TrimmedVideosAdapter extends RecyclerView.Adapter<TrimmedVideosAdapter.VideoHolder> {
    /**
     * Needs to be an Activity context: the preview Dialog and the AlertDialog attach to it, and
     * the share chooser is started from it without a new-task flag.
     */
    Context context;
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * The caller's list object itself; removals here change what the caller sees, and outside
     * edits need a notify call before the rows update.
     */
    ArrayList<String> videoPaths;

    static {
        new DecimalFormat("#.##");
    }

    public TrimmedVideosAdapter(Context context, ArrayList<String> videoPaths) {
        this.context = context;
        this.videoPaths = videoPaths;
        new SparseBooleanArray(selectedPaths.size());
    }

    @Override
    public int getItemCount() {
        return this.videoPaths.size();
    }

    /**
     * Called on the main thread per visible row. It rebuilds the click listeners for position i
     * and opens the file synchronously to read its length.
     */
    @Override
    public void onBindViewHolder(VideoHolder videoHolder, final int i) {
        videoHolder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog openDialog = new Dialog(context);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // Fully transparent, so only the inflated layout shows, not the dialog's default frame.
                openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                openDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                // It must be requested before setContentView, or the window throws.
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.cancel();
                // Full screen hides the status bar while the preview plays.
                openDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                openDialog.setContentView(R.layout.i_creation_image);
                VideoView videoZoom = (VideoView) openDialog.findViewById(R.id.iv_creationzoom);
                // A square player as wide as the screen in pixels, e.g. 1440 x 1440 on a
                // 1440-pixel-wide display; 17.0f is passed as the LinearLayout weight.
                videoZoom.setLayoutParams(new LinearLayout.LayoutParams(context.getResources().getDisplayMetrics().widthPixels, context.getResources().getDisplayMetrics().widthPixels, 17.0f));
                videoZoom.setVideoPath(videoPaths.get(i));
                // Started before the dialog is shown, the VideoView only notes that it should
                // play; playback starts after its surface is ready and the file is prepared.
                videoZoom.start();
                openDialog.show();
            }
        });
        // Glide extracts a video frame for the thumbnail, crops it to fill the view and shows
        // white until it loads.
        Glide.with(this.context).load(this.videoPaths.get(i)).apply(new RequestOptions().centerCrop().placeholder(R.color.white)).into(videoHolder.thumbnail);
        // A fresh listener per bind, so the options button always carries the index this row was
        // last bound with.
        videoHolder.optionsButton.setOnClickListener(new OptionsClickListener(this, videoHolder, i));

        videoHolder.nameText.setText(new File(this.videoPaths.get(i)).getName());


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A bare path becomes a scheme-less URI, which the retriever opens as a local file.
            retriever.setDataSource(this.context, Uri.parse(this.videoPaths.get(i)));
            // The duration is a millisecond count returned as a string. parseInt
            // throws if the file reports no duration.
            long duration = (long) Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
            // Whole minutes of the full length, which sets the first field of the display.
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration);
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
            // Only minutes and seconds are shown. 125000 ms shows as "02:05", and a clip of 1 h
            // 2 min 5 s (3725000 ms) as "62:05".
            videoHolder.durationText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(sec)}));
        } catch (Exception e) {
            // A file removed meanwhile, or one with no duration, is listed with no time.
            videoHolder.durationText.setText("");
        } finally {
            // release() rather than try-with-resources: the retriever closes only from API 29.
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup vg,  int i) {
        // Parent given for layout params only; RecyclerView adds the row itself. The int is the
        // view type, not an index, and is not used.
        View view = LayoutInflater.from(vg.getContext()).inflate(R.layout.i_creation_video_item, vg, false);
        return new VideoHolder(view);
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView optionsButton;
        ImageView thumbnail;
        TextView durationText;
        TextView nameText;

        public VideoHolder( View itemView) {
            super(itemView);

            LinearLayout videoListMain = (LinearLayout) itemView.findViewById(R.id.video_list_main);
            this.itemLayout=videoListMain;
            this.thumbnail = (ImageView) itemView.findViewById(R.id.video_thumb);
            TextView txtVideoName=(TextView) itemView.findViewById(R.id.txt_video_name);
            this.nameText = txtVideoName;
            // A TextView's marquee only runs while it is selected, so long names can scroll when
            // the layout enables marquee.
            txtVideoName.setSelected(true);
            this.durationText = (TextView) itemView.findViewById(R.id.txt_video_duration);
            this.optionsButton = (ImageView) itemView.findViewById(R.id.ic_Options);
        }
    }

    class OptionsClickListener implements View.OnClickListener {

        final TrimmedVideosAdapter adapter;

        final VideoHolder holder;

        /**
         * The bind-time index. It stays correct because each delete ends with
         * notifyDataSetChanged, which rebinds the rows and installs listeners holding the new
         * indexes.
         */
        final int position;

        OptionsClickListener(TrimmedVideosAdapter adapter, VideoHolder holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        @SuppressLint("RestrictedApi")
        public void onClick(android.view.View view) {
            PopupMenu popupMenu = new PopupMenu(this.adapter.context, this.holder.optionsButton);
            popupMenu.getMenuInflater().inflate(R.menu.creation_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenuListener(this));
            // The helper is restricted AppCompat API, hence the suppression. It shows the
            // PopupMenu's own menu anchored to the options button, so item clicks still reach the
            // listener set above.
            MenuPopupHelper menuHelper = new MenuPopupHelper(this.adapter.context, (MenuBuilder) popupMenu.getMenu(), this.holder.optionsButton);
            // Popup menus drop item icons unless this is forced.
            menuHelper.setForceShowIcon(true);
            menuHelper.show();
        }

        class PopupMenuListener implements PopupMenu.OnMenuItemClickListener {

            final OptionsClickListener optionsListener;

            PopupMenuListener(OptionsClickListener optionsListener) {
                this.optionsListener = optionsListener;
            }

            @Override
            public boolean onMenuItemClick(MenuItem item) {
                // Branches match on the visible title, so the menu resource must title its items
                // exactly Delete and Share; other titles do nothing.
                if (item.getTitle().equals("Delete")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.optionsListener.adapter.context);
                    builder.setMessage("Are you sure you want delete this?");
                    builder.setPositiveButton("YES", new DeleteClickListener(this));
                    builder.setNegativeButton("NO", new CancelClickListener(this));
                    builder.show();
                }
                if (item.getTitle().equals("Share")) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");
                    intent.putExtra("android.intent.extra.TEXT", this.optionsListener.adapter.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + this.optionsListener.adapter.context.getPackageName());
                    // From API 23 a FileProvider content URI is sent; its authority needs a
                    // matching provider whose paths include the file, or getUriForFile throws.
                    // Older devices receive a file URI.
                    intent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile( this.optionsListener.adapter.context, "fun.apps.audiovideomixer.provider", new File(this.optionsListener.adapter.videoPaths.get(this.optionsListener.position))) : Uri.fromFile(new File(this.optionsListener.adapter.videoPaths.get(this.optionsListener.position))));
                    this.optionsListener.adapter.context.startActivity(Intent.createChooser(intent, "Share Image using"));
                }
                // Always true, so the menu counts the tap as handled even if no title matched.
                return true;
            }

            class DeleteClickListener implements DialogInterface.OnClickListener {

                final PopupMenuListener popupListener;

                DeleteClickListener(PopupMenuListener popupListener) {
                    this.popupListener = popupListener;
                }

                @Override
                public void onClick( DialogInterface dialogInterface,  int id) {
                    // Only reached through YES. A file that no longer exists is skipped, and its
                    // entry is still removed.
                    File file = new File(this.popupListener.optionsListener.adapter.videoPaths.get(this.popupListener.optionsListener.position));
                    if (file.exists()) {
                        file.delete();
                    }
                    // Removal is by index: with [p, q, r] and position 2, r's file goes and the
                    // list becomes [p, q].
                    this.popupListener.optionsListener.adapter.videoPaths.remove(this.popupListener.optionsListener.position);
                    // A full rebind rather than a single-item removal, so every remaining row gets
                    // a listener holding its current index.
                    this.popupListener.optionsListener.adapter.notifyDataSetChanged();
                    // When this delete empties the list, the adapter switches on the fragment's
                    // empty view.
                    if (this.popupListener.optionsListener.adapter.videoPaths.size() == 0) {
                        // Needs the fragment's static emptyView to be assigned.
                        TrimmedVideosFragment.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            class CancelClickListener implements DialogInterface.OnClickListener {

                CancelClickListener(PopupMenuListener popupListener) {
                }

                @Override
                public void onClick( DialogInterface dialogInterface,  int id) {
                    // NO only dismisses the confirmation; the file and list stay as they were.
                    dialogInterface.cancel();
                }
            }
        }
    }
}

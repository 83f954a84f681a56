/*
 * Binds a list of video file paths to RecyclerView rows that show a thumbnail, the file name and a
 * minutes:seconds duration. Tapping a row plays the video in a full-screen dialog. The row's
 * options button opens a popup menu whose Delete and Share items act on that row's path. The
 * adapter keeps the caller's own list object, so Delete removes the file on disk, drops the entry
 * from that shared list, rebinds the rows and shows the fragment's empty view once nothing is
 * left. Each nested listener reaches the adapter, holder and position through the outer references
 * it stores.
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

import videolist.MergedVideosFragment;

public class MergedVideosAdapter extends RecyclerView.Adapter<MergedVideosAdapter.VideoHolder> {
    static {
        new DecimalFormat("#.##");
    }

    /**
     * Must be an Activity context: it owns the preview Dialog and the confirmation AlertDialog,
     * and the share chooser is started from it without a new-task flag.
     */
    Context context;
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * The caller's list, kept by reference and not copied, so a delete here also changes the list
     * its owner holds; changes made elsewhere need a notify call before the rows show them.
     */
    ArrayList<String> videoPaths;

    public MergedVideosAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.videoPaths = list;
        new SparseBooleanArray(this.selectedPaths.size());
    }

    @Override
    public int getItemCount() {
        return this.videoPaths.size();
    }

    /**
     * Runs on the main thread for each visible row. It installs fresh listeners that capture this
     * position, then reads the file's metadata synchronously.
     */
    @Override
    public void onBindViewHolder(VideoHolder viewH, final int position) {
        viewH.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog openDialog = new Dialog(MergedVideosAdapter.this.context);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // A transparent background leaves only the layout's own content visible.
                openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                openDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                // It has to come before setContentView, or the window throws.
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.cancel();
                // Full screen, so the preview covers the status bar.
                openDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                openDialog.setContentView(R.layout.i_creation_image);
                VideoView videoZoom = (VideoView) openDialog.findViewById(R.id.iv_creationzoom);
                // Square video area with both sides equal to the screen width in pixels, e.g. 1080
                // x 1080 on a 1080-pixel-wide screen; the third argument is a LinearLayout weight.
                videoZoom.setLayoutParams(new LinearLayout.LayoutParams(MergedVideosAdapter.this.context.getResources().getDisplayMetrics().widthPixels, MergedVideosAdapter.this.context.getResources().getDisplayMetrics().widthPixels, 17.0f));
                videoZoom.setVideoPath(MergedVideosAdapter.this.videoPaths.get(position));
                // Called before show(), start() only records that playback is wanted; the
                // VideoView begins once its surface exists and the file is prepared.
                videoZoom.start();
                openDialog.show();
            }
        });
        // Glide decodes a frame of the video file as the thumbnail, cropped to fill the view, and
        // shows white until it arrives; a reused holder's earlier load on this view is replaced.
        Glide.with(this.context).load(this.videoPaths.get(position)).apply(new RequestOptions().centerCrop().placeholder(R.color.white)).into(viewH.thumbnail);
        // A new listener on each bind, so a recycled holder never keeps the position of the row it
        // showed before.
        viewH.optionsButton.setOnClickListener(new OptionsClickListener(this, viewH, position));

        viewH.nameText.setText(new File(this.videoPaths.get(position)).getName());


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // A plain path parses to a URI with no scheme, which the retriever opens as a local
            // file.
            retriever.setDataSource(this.context, Uri.parse(this.videoPaths.get(position)));
            // The duration is given in milliseconds as a string. parseInt throws
            // when that string is missing.
            long duration = (long) Integer.parseInt(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration);
            int sec = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
            // Hours count into the minutes. 61000 ms shows "01:01", and 3661000 ms (1 h 1 min 1 s)
            // shows "61:01".
            viewH.durationText.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(sec)}));
        } catch (Exception e) {
            // A file removed meanwhile, or one with no duration, is listed with no time.
            viewH.durationText.setText("");
        } finally {
            // release() rather than try-with-resources: the retriever closes only from API 29.
            try {
                retriever.release();
            } catch (IOException ignored) {
            }
        }
    }

    @Override
    public VideoHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
        // attachToRoot is false: the parent only supplies layout params, and RecyclerView attaches
        // the row itself. The int argument is the view type, not a position, and is not read.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_creation_video_item, viewGroup, false);
        return new VideoHolder(view);
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView optionsButton;
        ImageView thumbnail;
        TextView durationText;
        TextView nameText;

        public VideoHolder(View layoutView) {
            super(layoutView);

            LinearLayout videoListMain = (LinearLayout) layoutView.findViewById(R.id.video_list_main);
            this.itemLayout=videoListMain;
            this.thumbnail = (ImageView) layoutView.findViewById(R.id.video_thumb);
            TextView txtVideoName=(TextView) layoutView.findViewById(R.id.txt_video_name);
            this.nameText = txtVideoName;
            txtVideoName.setSelected(true);
            this.durationText = (TextView) layoutView.findViewById(R.id.txt_video_duration);
            this.optionsButton = (ImageView) layoutView.findViewById(R.id.ic_Options);
        }
    }

    class OptionsClickListener implements android.view.View.OnClickListener {

        final MergedVideosAdapter adapter;

        final VideoHolder holder;

        /**
         * Fixed when the row was bound. It stays correct because every delete calls
         * notifyDataSetChanged, which rebinds the rows and replaces this listener with one that
         * holds the new position.
         */
        final int position;

        OptionsClickListener(MergedVideosAdapter adapter, VideoHolder holder, int position) {
            this.adapter = adapter;
            this.holder = holder;
            this.position = position;
        }

        @Override
        @SuppressLint({"RestrictedApi"})
        public void onClick(android.view.View view) {
            PopupMenu popupMenu = new PopupMenu(this.adapter.context, this.holder.optionsButton);
            popupMenu.getMenuInflater().inflate(R.menu.creation_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new PopupMenuListener(this));
            // MenuPopupHelper is a restricted AppCompat class, hence the lint suppression. It
            // shows the PopupMenu's own menu anchored to the options button, so the item listener
            // set above still receives the clicks.
            MenuPopupHelper menuHelper = new MenuPopupHelper(this.adapter.context, (MenuBuilder) popupMenu.getMenu(), this.holder.optionsButton);
            // Popup menus hide item icons by default; forcing them shows the icons from the menu
            // resource.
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
                // Items are told apart by title text, so the menu resource's titles must read
                // exactly Delete and Share; a renamed or translated title matches neither branch
                // and the tap does nothing.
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
                    // The text extra holds the app name followed by a store page address that ends
                    // in this package's name.
                    intent.putExtra("android.intent.extra.TEXT", this.optionsListener.adapter.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + this.optionsListener.adapter.context.getPackageName());
                    // From API 23 the file goes out as a FileProvider content URI. The authority
                    // must match a provider declared for this package whose paths cover the file,
                    // or getUriForFile throws. Older devices get a plain file URI.
                    intent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile( this.optionsListener.adapter.context, "fun.apps.audiovideomixer.provider", new File(this.optionsListener.adapter.videoPaths.get(this.optionsListener.position))) : Uri.fromFile(new File(this.optionsListener.adapter.videoPaths.get(this.optionsListener.position))));
                    this.optionsListener.adapter.context.startActivity(Intent.createChooser(intent, "Share Image using"));
                }
                // Returning true marks every tap as handled, whether or not a branch matched.
                return true;
            }

            class DeleteClickListener implements DialogInterface.OnClickListener {

                final PopupMenuListener popupListener;

                DeleteClickListener(PopupMenuListener popupListener) {
                    this.popupListener = popupListener;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    // Runs only after YES. A missing file is skipped rather than failing, so its
                    // entry still leaves the list.
                    File file = new File(this.popupListener.optionsListener.adapter.videoPaths.get(this.popupListener.optionsListener.position));
                    if (file.exists()) {
                        file.delete();
                    }
                    // Removes by index, not by value: with [a, b, c] and position 1, b's file is
                    // deleted and the list becomes [a, c].
                    this.popupListener.optionsListener.adapter.videoPaths.remove(this.popupListener.optionsListener.position);
                    this.popupListener.optionsListener.adapter.notifyDataSetChanged();
                    // Deleting the last path leaves size 0, which turns on the fragment's static
                    // empty view; that view must already be assigned. setVisibility(0) is
                    // View.VISIBLE.
                    if (this.popupListener.optionsListener.adapter.videoPaths.size() == 0) {
                        MergedVideosFragment.emptyView.setVisibility(0);
                    }
                }
            }

            class CancelClickListener implements DialogInterface.OnClickListener {

                CancelClickListener(PopupMenuListener popupListener) {
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    dialogInterface.cancel();
                }
            }
        }
    }
}

/*
 * Lists video file paths in a RecyclerView and ties each row to a full-screen playback dialog and
 * to an options popup. The adapter holds the caller's list by reference. Binding reads the name
 * from the path and hands the path to Glide for the thumbnail. The options chain goes from the
 * button listener to a popup item listener to the confirmation buttons, each holding the object
 * before it, so deleting reaches the adapter's list and context through that chain. A delete
 * removes the file and the list entry, then rebinds every row.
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

import videolist.SlowMotionVideosFragment;

/**
 * Adapter for slow motion videos. Rows show a thumbnail and name but no duration, play on tap, and
 * offer Delete and Share.
 */
public class SlowMotionVideosAdapter extends RecyclerView.Adapter<SlowMotionVideosAdapter.VideoHolder> {
    static {
        new DecimalFormat("#.##");
    }

    /**
     * Has to be an Activity context, since dialogs are built on it and the share chooser is
     * launched from it with no new-task flag.
     */
    Context context;
    ArrayList<String> selectedPaths = new ArrayList<>();
    /**
     * Shared with whoever built the adapter: entries removed by Delete disappear from the caller's
     * list as well.
     */
    ArrayList<String> videoPaths;

    public SlowMotionVideosAdapter(Context context, ArrayList<String> list) {
        this.context = context;
        this.videoPaths = list;
        new SparseBooleanArray(this.selectedPaths.size());
    }

    @Override
    public int getItemCount() {
        return this.videoPaths.size();
    }

    /**
     * Each bind replaces the row's click listeners with ones capturing the current position, so
     * stale positions from recycled holders are not kept.
     */
    @Override
    public void onBindViewHolder(VideoHolder viewH, final int position) {
        viewH.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                final Dialog openDialog = new Dialog(SlowMotionVideosAdapter.this.context);
                DisplayMetrics displayMetrics = new DisplayMetrics();
                // A transparent background, so only the dialog layout is drawn.
                openDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                openDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                // It must be requested before setContentView, or the window throws.
                openDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                openDialog.cancel();
                // Full screen hides the status bar during playback.
                openDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                openDialog.setContentView(R.layout.i_creation_image);
                VideoView videoZoom = (VideoView) openDialog.findViewById(R.id.iv_creationzoom);
                // Both sides use the screen width in pixels, giving a square player, e.g. 720 x
                // 720 on a 720-pixel-wide screen; the last argument is a LinearLayout weight.
                videoZoom.setLayoutParams(new LinearLayout.LayoutParams(SlowMotionVideosAdapter.this.context.getResources().getDisplayMetrics().widthPixels, SlowMotionVideosAdapter.this.context.getResources().getDisplayMetrics().widthPixels, 17.0f));
                videoZoom.setVideoPath(SlowMotionVideosAdapter.this.videoPaths.get(position));
                // start() ahead of show() only flags the intent to play; playback begins when the
                // surface is created and the video is prepared.
                videoZoom.start();
                openDialog.show();
            }
        });
        // Glide pulls a frame from the video file, center-crops it to the view and shows white
        // while loading.
        Glide.with(this.context).load(this.videoPaths.get(position)).apply(new RequestOptions().centerCrop().placeholder(R.color.white)).into(viewH.thumbnail);
        viewH.optionsButton.setOnClickListener(new OptionsClickListener(this, viewH, position));

        viewH.nameText.setText(new File(this.videoPaths.get(position)).getName());


        MediaMetadataRetriever retriever = new MediaMetadataRetriever();
        try {
            // Uri.parse on a bare file path gives a URI without a scheme, which the retriever
            // treats as a local file path.
            retriever.setDataSource(this.context, Uri.parse(this.videoPaths.get(position)));
        } catch (Exception e) {
            // A file removed meanwhile or unreadable still gets its row.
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
        // The parent is passed only for its layout params; RecyclerView does the attaching. The
        // int is a view type, not a position, and is not read.
        View view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_creation_video_item, viewGroup, false);
        return new VideoHolder(view);
    }

    public class VideoHolder extends RecyclerView.ViewHolder {
        LinearLayout itemLayout;
        ImageView optionsButton;
        ImageView thumbnail;
        TextView nameText;

        public VideoHolder(View layoutView) {
            super(layoutView);

            LinearLayout videoListMain = (LinearLayout) layoutView.findViewById(R.id.video_list_main);
            this.itemLayout=videoListMain;
            this.thumbnail = (ImageView) layoutView.findViewById(R.id.video_thumb);
            TextView txtVideoName=(TextView) layoutView.findViewById(R.id.txt_video_name);
            this.nameText = txtVideoName;
            // Selection is what lets a marquee-ellipsized TextView scroll, so long file names can
            // move across the row.
            txtVideoName.setSelected(true);
            TextView durationText = (TextView) layoutView.findViewById(R.id.txt_video_duration);
            this.optionsButton = (ImageView) layoutView.findViewById(R.id.ic_Options);
        }
    }

    class OptionsClickListener implements android.view.View.OnClickListener {

        final SlowMotionVideosAdapter adapter;

        final VideoHolder holder;

        /**
         * The row index at bind time. Deletes stay aimed at the right file only because
         * notifyDataSetChanged rebinds the rows and swaps in listeners holding the updated
         * indexes.
         */
        final int position;

        OptionsClickListener(SlowMotionVideosAdapter adapter, VideoHolder holder, int position) {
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
            // The helper is restricted AppCompat API, which the lint suppression covers. It
            // displays the PopupMenu's menu at the options button, and clicks still go to the
            // listener set on the PopupMenu.
            MenuPopupHelper menuHelper = new MenuPopupHelper(this.adapter.context, (MenuBuilder) popupMenu.getMenu(), this.holder.optionsButton);
            // Forced icons, which a popup menu would otherwise leave out.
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
                // Dispatch compares title strings, so the menu resource must use exactly Delete
                // and Share as titles; anything else falls through both checks.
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
                    // App name plus a store page address built from this package's name, sent as
                    // the share text.
                    intent.putExtra("android.intent.extra.TEXT", this.optionsListener.adapter.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + this.optionsListener.adapter.context.getPackageName());
                    // API 23 and up shares a content URI from FileProvider, which needs a provider
                    // with this authority whose configured paths include the file; otherwise
                    // getUriForFile throws. Below 23 a file URI is used.
                    intent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(this.optionsListener.adapter.context, "fun.apps.audiovideomixer.provider", new File(this.optionsListener.adapter.videoPaths.get(this.optionsListener.position))) : Uri.fromFile(new File(this.optionsListener.adapter.videoPaths.get(this.optionsListener.position))));
                    this.optionsListener.adapter.context.startActivity(Intent.createChooser(intent, "Share Image using"));
                }
                // true consumes the click even when the title matched neither branch.
                return true;
            }

            class DeleteClickListener implements DialogInterface.OnClickListener {

                final PopupMenuListener popupListener;

                DeleteClickListener(PopupMenuListener popupListener) {
                    this.popupListener = popupListener;
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    // Reached only through YES. The file is deleted if present; when it is already
                    // gone, the list entry is still removed.
                    File file = new File(this.popupListener.optionsListener.adapter.videoPaths.get(this.popupListener.optionsListener.position));
                    if (file.exists()) {
                        file.delete();
                    }
                    // Index-based removal: deleting position 0 from [x, y] leaves [y], and the
                    // rebind gives y position 0.
                    this.popupListener.optionsListener.adapter.videoPaths.remove(this.popupListener.optionsListener.position);
                    this.popupListener.optionsListener.adapter.notifyDataSetChanged();
                    // Only a list emptied by this delete makes the adapter reveal the fragment's
                    // empty view.
                    if (this.popupListener.optionsListener.adapter.videoPaths.size() == 0) {
                        // SlowMotionVideosFragment.emptyView must already be assigned.
                        SlowMotionVideosFragment.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            class CancelClickListener implements DialogInterface.OnClickListener {

                CancelClickListener(PopupMenuListener popupListener) {
                }

                @Override
                public void onClick(DialogInterface dialogInterface, int id) {
                    // Cancelling closes the confirmation and leaves the file and list untouched.
                    dialogInterface.cancel();
                }
            }
        }
    }
}

/*
 * Backs a RecyclerView of video files given as path strings. Each row shows a Glide thumbnail and
 * the file name, and a tap plays the video in a full-screen dialog. The options icon opens a popup
 * to share or delete the file. The caller's list is held as is, so deletes shrink it too, and a
 * full rebind afterwards hands each row listeners with its new position. Nested listeners reach
 * the adapter's context and paths through the chain of objects that created them.
 */
package app.creation;

import android.annotation.SuppressLint;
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

import videolist.FastMotionVideosFragment;

public class FastMotionVideosAdapter extends RecyclerView.Adapter<FastMotionVideosAdapter.VideoViewHolder> {
    Context context;
    ArrayList<String> items = new ArrayList<>();
    /**
     * Paths of the listed videos, shared with the caller. The index in this list is the row's
     * position, and both the tap and the menu read from it.
     */
    ArrayList<String> paths;

    /**
     * Opens the share/delete popup for one row and keeps the position it was bound with. Actions
     * that run later use the path found at that index at that time.
     */
    class ItemMenuClickListener implements View.OnClickListener {
        final FastMotionVideosAdapter adapter;
        final VideoViewHolder holder;
        final int position;

        ItemMenuClickListener(FastMotionVideosAdapter videoListAdapter, VideoViewHolder videoViewHolder, int position) {
            this.adapter = videoListAdapter;
            this.holder = videoViewHolder;
            this.position = position;
        }

        @SuppressLint({"RestrictedApi"})
        public void onClick(View view) {
            PopupMenu popupMenu = new PopupMenu(this.adapter.context, this.holder.optionsView);
            popupMenu.getMenuInflater().inflate(R.menu.creation_popup_menu, popupMenu.getMenu());
            popupMenu.setOnMenuItemClickListener(new MenuItemListener(this));
            // Shows the menu together with its item icons
            MenuPopupHelper popupHelper = new MenuPopupHelper(this.adapter.context, (MenuBuilder) popupMenu.getMenu(), this.holder.optionsView);
            popupHelper.setForceShowIcon(true);
            popupHelper.show();
        }

        class MenuItemListener implements PopupMenu.OnMenuItemClickListener {
            final ItemMenuClickListener clickListener;

            MenuItemListener(ItemMenuClickListener itemMenuClickListener) {
                this.clickListener = itemMenuClickListener;
            }

            public boolean onMenuItemClick(MenuItem menuItem) {
                // Matching is by displayed title, so these literals must equal the menu resource's
                // titles. Every item returns true, marking the click as consumed.
                if (menuItem.getTitle().equals("Delete")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.clickListener.adapter.context);
                    builder.setMessage("Are you sure you want delete this?");
                    builder.setPositiveButton("YES", new ConfirmDeleteListener(this));
                    builder.setNegativeButton("NO", new CancelListener(this));
                    builder.show();
                }
                if (menuItem.getTitle().equals("Share")) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("video/*");
                    intent.putExtra("android.intent.extra.TEXT", this.clickListener.adapter.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + this.clickListener.adapter.context.getPackageName());
                    // API 23 and up share through the app's FileProvider as a content URI, and
                    // older versions use a file URI. getUriForFile throws IllegalArgumentException
                    // if the path lies outside the provider's roots.
                    intent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(this.clickListener.adapter.context, "fun.apps.audiovideomixer.provider", new File(this.clickListener.adapter.paths.get(this.clickListener.position))) : Uri.fromFile(new File(this.clickListener.adapter.paths.get(this.clickListener.position))));
                    this.clickListener.adapter.context.startActivity(Intent.createChooser(intent, "Share Image using"));
                }
                return true;
            }

            class ConfirmDeleteListener implements DialogInterface.OnClickListener {
                final MenuItemListener menuItemListener;

                ConfirmDeleteListener(MenuItemListener menuItemListener) {
                    this.menuItemListener = menuItemListener;
                }

                public void onClick(DialogInterface dialogInterface, int which) {
                    // The file is deleted only if it still exists, but its path is removed either
                    // way, keeping the list and the disk in step.
                    File file = new File(this.menuItemListener.clickListener.adapter.paths.get(this.menuItemListener.clickListener.position));
                    if (file.exists()) {
                        file.delete();
                    }
                    // Removing by index shifts each later path down one place; for example,
                    // deleting index 0 of [a, b] leaves b at 0.
                    this.menuItemListener.clickListener.adapter.paths.remove(this.menuItemListener.clickListener.position);
                    // Rebinding every row replaces the positions the listeners captured before the
                    // removal.
                    this.menuItemListener.clickListener.adapter.notifyDataSetChanged();
                    // FastMotionVideosFragment.emptyView is static and must be set before the last
                    // item is deleted.
                    if (this.menuItemListener.clickListener.adapter.paths.size() == 0) {
                        FastMotionVideosFragment.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            class CancelListener implements DialogInterface.OnClickListener {
                CancelListener(MenuItemListener menuItemListener) {
                }

                public void onClick(DialogInterface dialogInterface, int which) {
                    // Cancelling closes the dialog without touching the file or the list.
                    dialogInterface.cancel();
                }
            }
        }
    }

    static {
        new DecimalFormat("#.##");
    }

    public FastMotionVideosAdapter(Context context2, ArrayList<String> arrayList) {
        this.context = context2;
        this.paths = arrayList;
        new SparseBooleanArray(this.items.size());
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }


    @Override
    public VideoViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // With attachToRoot false, the RecyclerView attaches the row itself and the parent only
        // supplies layout params.
        return new VideoViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_creation_video_item, viewGroup, false));
    }


    public class VideoViewHolder extends RecyclerView.ViewHolder {


        LinearLayout mainLayout;
        ImageView optionsView;
        TextView nameView;
        ImageView thumbView;


        public VideoViewHolder(View view) {
            super(view);
            mainLayout = view.findViewById(R.id.video_list_main);
            this.thumbView = view.findViewById(R.id.video_thumb);
            this.nameView = view.findViewById(R.id.txt_video_name);
            // Selecting the name lets a marquee TextView scroll a name too long for the row.
            this.nameView.setSelected(true);
            TextView durationView = view.findViewById(R.id.txt_video_duration);
            optionsView = view.findViewById(R.id.ic_Options);
        }
    }

    @Override
    public void onBindViewHolder(VideoViewHolder videoViewHolder, final int position) {
        // A tap builds a new dialog on each click and plays the row's video inside it.
        videoViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                Dialog dialog = new Dialog(FastMotionVideosAdapter.this.context);
                new DisplayMetrics();
                // The dialog window gets a transparent background.
                dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                // The dialog's enter and exit animations come from the DialogAnimation style, set
                // on the window's attributes object.
                dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                // No title bar. It must be requested before setContentView, or the call throws.
                dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
                dialog.cancel();
                // The dialog window is full screen.
                dialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
                dialog.setContentView(R.layout.i_creation_image);
                VideoView videoView = dialog.findViewById(R.id.iv_creationzoom);
                // The video view becomes a square as wide as the screen, since both width and
                // height are widthPixels and 17.0f is its layout weight. For example, a 1080 px
                // wide screen gives 1080 by 1080.
                videoView.setLayoutParams(new LinearLayout.LayoutParams(FastMotionVideosAdapter.this.context.getResources().getDisplayMetrics().widthPixels, FastMotionVideosAdapter.this.context.getResources().getDisplayMetrics().widthPixels, 17.0f));
                // setVideoPath takes the plain file path, so no content URI is needed inside the
                // app.
                videoView.setVideoPath(FastMotionVideosAdapter.this.paths.get(position));
                // Calling start before show works because VideoView keeps the request and begins
                // playing once the video is prepared.
                videoView.start();
                dialog.show();
            }
        });
        // Glide decodes a frame from the local video as the thumbnail, cropped to fill the view,
        // with white shown until it loads.
        Glide.with(this.context).load(this.paths.get(position)).apply(new RequestOptions().centerCrop().placeholder(R.color.white)).into(videoViewHolder.thumbView);
        videoViewHolder.optionsView.setOnClickListener(new ItemMenuClickListener(this, videoViewHolder, position));
        // The label is only the file name, the part after the last separator.
        videoViewHolder.nameView.setText(new File(this.paths.get(position)).getName());
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            mediaMetadataRetriever.setDataSource(this.context, Uri.parse(this.paths.get(position)));
        } catch (Exception e) {
            // A file removed meanwhile or unreadable still gets its row.
        } finally {
            // release() rather than try-with-resources: the retriever closes only from API 29.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}

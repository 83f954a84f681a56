/*
 * Backs a RecyclerView of audio files given as path strings. Each row shows the file name and a
 * duration read with MediaMetadataRetriever, and opens the file in another app on a tap. Its
 * options icon opens a popup menu to share or delete the file. The adapter keeps the caller's list
 * itself rather than a copy, so a delete also removes the path from the caller's list before every
 * row is rebound. Each nested listener holds the object that created it, so a menu choice reaches
 * the adapter's context, paths and bound position through that chain.
 */
package app.creation;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.view.menu.MenuPopupHelper;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import fun.apps.audiovideomixer.R;

import java.io.File;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import videolist.ExtractedAudiosFragment;

public class AudioListAdapter extends RecyclerView.Adapter<AudioListAdapter.AudioViewHolder> {
    Context context;
    ArrayList<String> items = new ArrayList<>();
    private MediaPlayer player;
    /**
     * Paths of the listed files, shared with the caller. A row's adapter position is its index
     * here, and every lookup, count and delete goes through this list.
     */
    ArrayList<String> paths;

    /**
     * Handles a tap on a row's options icon. The position is fixed when the row is bound, so the
     * menu actions work on whatever path sits at that index when they run.
     */
    class ItemMenuClickListener implements View.OnClickListener {
        final AudioListAdapter adapter;
        final AudioViewHolder holder;
        final int position;

        ItemMenuClickListener(AudioListAdapter audioListAdapter, AudioViewHolder audioViewHolder, int position) {
            this.adapter = audioListAdapter;
            this.holder = audioViewHolder;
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
                // Items are told apart by their shown title, so these strings must match the
                // titles in the menu resource. Any other item does nothing, yet the return value
                // still reports it as handled.
                if (menuItem.getTitle().equals("Delete")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(this.clickListener.adapter.context);
                    builder.setMessage("Are you sure you want delete this?");
                    // The file is only touched if the user picks YES; NO just closes the dialog.
                    builder.setPositiveButton("YES", new ConfirmDeleteListener(this));
                    builder.setNegativeButton("NO", new CancelListener(this));
                    builder.show();
                }
                if (menuItem.getTitle().equals("Share")) {
                    Intent intent = new Intent("android.intent.action.SEND");
                    intent.setType("audio/*");
                    intent.putExtra("android.intent.extra.TEXT", this.clickListener.adapter.context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + this.clickListener.adapter.context.getPackageName());
                    // From API 23 the file goes out as a content URI from the app's FileProvider,
                    // and below that as a plain file URI. getUriForFile throws
                    // IllegalArgumentException for a path outside the provider's configured roots.
                    intent.putExtra("android.intent.extra.STREAM", Build.VERSION.SDK_INT >= 23 ? FileProvider.getUriForFile(this.clickListener.adapter.context, "fun.apps.audiovideomixer.provider", new File(this.clickListener.adapter.paths.get(this.clickListener.position))) : Uri.fromFile(new File(this.clickListener.adapter.paths.get(this.clickListener.position))));
                    // The chooser asks the user to pick the receiving app on every share instead
                    // of using a default.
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
                    // Deletes the file from disk, then drops its path and rebinds the list. The
                    // path is dropped even when the file was already gone, so the row never
                    // outlives its file.
                    File file = new File(this.menuItemListener.clickListener.adapter.paths.get(this.menuItemListener.clickListener.position));
                    if (file.exists()) {
                        file.delete();
                    }
                    // remove(int) takes out the entry at that index and shifts each later path
                    // down by one. For example, deleting index 1 of three paths moves the old
                    // index 2 to 1.
                    this.menuItemListener.clickListener.adapter.paths.remove(this.menuItemListener.clickListener.position);
                    // A full rebind gives each remaining row new listeners built with its new
                    // position, so later menu actions point at the shifted paths.
                    this.menuItemListener.clickListener.adapter.notifyDataSetChanged();
                    // Once the last path is gone the fragment's static empty view appears; nothing
                    // here hides it again.
                    if (this.menuItemListener.clickListener.adapter.paths.size() == 0) {
                        ExtractedAudiosFragment.emptyView.setVisibility(View.VISIBLE);
                    }
                }
            }

            class CancelListener implements DialogInterface.OnClickListener {
                CancelListener(MenuItemListener menuItemListener) {
                }

                public void onClick(DialogInterface dialogInterface, int which) {
                    dialogInterface.cancel();
                }
            }
        }
    }

    static {
        new DecimalFormat("#.##");
    }

    public AudioListAdapter(Context context2, ArrayList<String> arrayList) {
        this.context = context2;
        this.paths = arrayList;
        new SparseBooleanArray(this.items.size());
    }

    @Override
    public int getItemCount() {
        return this.paths.size();
    }


    @Override
    public AudioViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // Passing the parent with attachToRoot false gives the row layout params from the
        // RecyclerView while leaving the attaching to it.
        return new AudioViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.i_creation_audio_item, viewGroup, false));
    }

    public class AudioViewHolder extends RecyclerView.ViewHolder {

        LinearLayout mainLayout;
        TextView nameView;
        ImageView optionsView;
        TextView durationView;

        public AudioViewHolder(View view) {
            super(view);
            this.mainLayout = view.findViewById(R.id.audio_list_main);
            this.nameView = view.findViewById(R.id.txt_audio_name);
            // A TextView marquee only scrolls while selected, so long names can scroll if the
            // layout asks for marquee.
            this.nameView.setSelected(true);
            this.durationView = view.findViewById(R.id.txt_audio_duration);
            this.optionsView = view.findViewById(R.id.ic_Options);
        }
    }

    @Override
    public void onBindViewHolder(AudioViewHolder audioViewHolder, final int position) {
        this.player = new MediaPlayer();
        if (this.player != null) {
            if (this.player.isPlaying()) {
                this.player.stop();
            }
            this.player.release();
        }
        audioViewHolder.mainLayout.setOnClickListener(new View.OnClickListener() {
            @SuppressLint({"WrongConstant"})
            public void onClick(View view) {
                Intent intent = new Intent();
                intent.setAction("android.intent.action.VIEW");
                File file = new File(AudioListAdapter.this.paths.get(position));
                intent.setDataAndType(Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(AudioListAdapter.this.context, "fun.apps.audiovideomixer.provider", file) : Uri.fromFile(file), "audio/*");
                // The viewer gets read access to that URI. Without it, the content URI
                // can't be opened by the other app.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                AudioListAdapter.this.context.startActivity(intent);
            }
        });
        // The menu listener captures this bind's position and is replaced at the next bind.
        audioViewHolder.optionsView.setOnClickListener(new ItemMenuClickListener(this, audioViewHolder, position));
        audioViewHolder.nameView.setText(new File(this.paths.get(position)).getName());
        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        try {
            // Uri.parse on a bare path gives a URI with no scheme, which setDataSource(Context,
            // Uri) opens as a file path.
            mediaMetadataRetriever.setDataSource(this.context, Uri.parse(this.paths.get(position)));
            // The duration in milliseconds
            long duration = (long) Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            int hours = (int) TimeUnit.MILLISECONDS.toHours(duration) % 24;
            // minutes is the total minute count, not capped at 60, while seconds keep only the
            // part past the last whole minute, so 3725000 ms gives 62 and 5.
            int minutes = (int) TimeUnit.MILLISECONDS.toMinutes(duration);
            int seconds = (int) TimeUnit.MILLISECONDS.toSeconds(duration) % 60;
            // Shows minutes and seconds only, the minutes counting on past an hour. For example,
            // 125000 ms gives 2 min 5 s, shown as "02:05", and 4200000 ms shows as "70:00".
            audioViewHolder.durationView.setText(String.format("%02d:%02d", new Object[]{Integer.valueOf(minutes), Integer.valueOf(seconds)}));
        } catch (Exception e) {
            // A file removed meanwhile, or one with no duration, is listed with no time.
            audioViewHolder.durationView.setText("");
        } finally {
            // release() rather than try-with-resources: the retriever closes only from API 29.
            try {
                mediaMetadataRetriever.release();
            } catch (IOException ignored) {
            }
        }
    }
}

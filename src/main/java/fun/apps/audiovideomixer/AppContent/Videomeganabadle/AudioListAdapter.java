/*
 * Binds a list of audio entries to rows, each showing the title and duration text. A tap on the
 * play icon hands the file to an external viewer, and a tap anywhere else on the row reports the
 * position to the hosting screen. Rows are recycled through a ViewHolder stored as the view's tag.
 * The adapter keeps its own copy of the entries, and it offers no way to refresh them.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import callbacks.AdapterCallback;
import fun.apps.audiovideomixer.R;

import java.io.File;
import java.util.ArrayList;

public class AudioListAdapter extends BaseAdapter {

    Context context;
    ArrayList<AudioItem> items = new ArrayList<>();
    LayoutInflater inflater;


    public AudioListAdapter(Context context, ArrayList<AudioItem> audioItems, AdapterCallback callback) {
        this.context = context;
        // The adapter fills its own list from the given references, so later adds or removes on
        // the caller's list do not change the rows.
        items.addAll(audioItems);
        this.inflater = LayoutInflater.from(context);
    }


    @Override
    public AudioItem getItem(int i) {
        return this.items.get(i);
    }

    @Override
    public int getCount() {
        return this.items.size();
    }

    @Override
    public long getItemId(int i) {
        // The row id is just the position, so ids are not stable if the list order changes.
        return i;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // Lookups happen only when a row is first inflated; recycled rows reuse the holder kept in
        // the tag.
        if (view == null) {
            holder = new ViewHolder();
            view = this.inflater.inflate(R.layout.i_row_audio, null);
            holder.txtname = (TextView) view.findViewById(R.id.txt_addaduio_name);
            ImageView linText = (ImageView) view.findViewById(R.id.img_addmusicicon);
            LinearLayout linparent = (LinearLayout) view.findViewById(R.id.lin_addmusic_background);
            holder.txtTime = (TextView) view.findViewById(R.id.txt_addaduio_time);
            holder.img_play = (ImageView) view.findViewById(R.id.img_addmusic_play);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        // The text is set on every bind because a recycled row may still show an earlier entry's
        // text.
        holder.txtname.setText(items.get(position).getTitle());
        holder.txtTime.setText(items.get(position).getDuration());

        // The listener is replaced on each bind so that it captures the current position rather
        // than the one the recycled row last showed.
        holder.img_play.setOnClickListener(new View.OnClickListener() {
            @Override
            @SuppressLint("WrongConstant")
            public void onClick(View view) {
                try {
                    File videoFile = new File(items.get(position).getPath());
                    Intent intent = new Intent("android.intent.action.VIEW");
                    intent.putExtra("android.intent.extra.TEXT", context.getResources().getString(R.string.app_name) + " Create By : https://play.google.com/store/apps/details?id=" + context.getPackageName());
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // From API 22 up, the file is shared as a FileProvider content URI under the
                    // authority "<package>.provider". That authority must match a declared
                    // provider whose paths cover the file, otherwise getUriForFile throws and the
                    // catch below makes the tap do nothing.
                    Uri contentUri = Build.VERSION.SDK_INT >= 22 ? FileProvider.getUriForFile(context, context.getPackageName() + ".provider", videoFile) : Uri.fromFile(videoFile);
                    // The type is always audio/mp3, whatever the file's actual format or
                    // extension.
                    intent.setDataAndType(contentUri, "audio/mp3");
                    // Without this grant, the receiving app could not read the content URI.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    context.startActivity(intent);
                } catch (Exception unused) {
                }
            }
        });


        // The cast requires the adapter's context to be an i_SelectAudioActivity; any other
        // context throws ClassCastException on tap.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((i_SelectAudioActivity) context).selectAudio(position);
            }
        });

        return view;
    }


    public class ViewHolder {
        TextView txtTime;
        ImageView img_play;
        TextView txtname;
    }
}

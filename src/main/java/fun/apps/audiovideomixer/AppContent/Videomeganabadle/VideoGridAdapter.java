/*
 * Fills a two-column grid with video cells, each showing a thumbnail, the name, the file size and
 * the formatted duration. It reads items straight from the caller's list, so changes to that list
 * show up on the next redraw.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;

import fun.apps.audiovideomixer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter {
    public Activity activity;
    public List<VideoItem> videos;

    public VideoGridAdapter(Activity context, ArrayList<VideoItem> videoList) {
        this.activity = context;
        // This stores the caller's list reference, not a copy.
        this.videos = videoList;
    }

    @Override // android.widget.Adapter
    public int getCount() {
        return this.videos.size();
    }

    @Override // android.widget.Adapter
    public Object getItem(int i) {
        return this.videos.get(i);
    }

    @Override // android.widget.Adapter
    public long getItemId(int i) {
        return i;
    }

    @SuppressLint("WrongConstant")
    @Override // android.widget.Adapter
    public View getView(int i, View view, ViewGroup viewGroup) {
        // Every call inflates a fresh cell, so nothing left over from an earlier position needs
        // clearing.
        View videolist = ((LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.i_acc_list_video_gallery, null);
        // Each cell is half the screen width; on a 1080-pixel display that is 540 pixels, and the
        // height wraps the content.
        videolist.setLayoutParams(new AbsListView.LayoutParams(this.activity.getResources().getDisplayMetrics().widthPixels / 2, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Glide decodes a frame from the file path and resizes it to 600 by 200 before it goes
        // into the image view.
        Glide.with(activity).load(this.videos.get(i).path).apply(new RequestOptions().override(600, 200)).into((ImageView) videolist.findViewById(R.id.img_list_video_gallery));
        TextView videosize = (TextView) videolist.findViewById(R.id.text_videosize);
        TextView txtVideotime = (TextView) videolist.findViewById(R.id.txt_videotime);
        ((TextView) videolist.findViewById(R.id.text_videoname)).setText(this.videos.get(i).name);
        long fileSize = new File(this.videos.get(i).getPath()).length();
        // bytes to kilobytes
        int fileSizeKB = (int) (fileSize >> 10);
        // For example, 5,000,000 bytes gives 4882 KB, which is over 1024, so it shows 4882 / 1024
        // = "4MB". Exactly 1024 KB still shows "1024KB".
        if (fileSizeKB > 1024) {
            videosize.setText((fileSizeKB / 1024) + "MB");
        } else {
            videosize.setText(fileSizeKB + "KB");
        }
        try {
            // A null or non-numeric duration string makes parseLong throw, and the cell then shows
            // "00:00".
            txtVideotime.setText(i_AddAudioInVideo.formatDuration(Long.parseLong(this.videos.get(i).getDuration())));
        } catch (Exception e) {
            txtVideotime.setText("00:00");
        }
        return videolist;
    }
}

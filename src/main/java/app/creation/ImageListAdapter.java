/*
 * Lists AppInfo entries as cards showing a name and an icon that Glide loads from the entry's icon
 * URL; tapping a card opens the entry's link with ACTION_VIEW. The caller picks the item layout
 * and supplies the list, which replaces the empty one the field starts with.
 */
package app.creation;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.request.RequestOptions;

import model.AppInfo;

import fun.apps.audiovideomixer.R;

import java.util.ArrayList;

public class ImageListAdapter extends RecyclerView.Adapter<ImageListAdapter.ItemViewHolder> {
    Context context;
    ArrayList<AppInfo> items = new ArrayList<>();
    int itemLayout;
    LayoutInflater layoutInflater;

    @Override
    public int getItemCount() {
        return this.items.size();
    }

    class ItemViewHolder extends RecyclerView.ViewHolder {
        FrameLayout cardView;
        TextView nameView;
        ImageView thumbView;

        public ItemViewHolder(View view) {
            super(view);
            this.cardView = view.findViewById(R.id.cv_main);
            this.nameView = view.findViewById(R.id.txtName);
            this.thumbView = view.findViewById(R.id.imgLogo);
            // Each card takes a bit less than a third of the screen width
            this.cardView.setLayoutParams(new FrameLayout.LayoutParams((int) (((double) ImageListAdapter.this.context.getResources().getDisplayMetrics().widthPixels) / 3.1d), -2));
        }
    }

    @Override
    public ItemViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        // The caller's layout must contain cv_main, txtName and imgLogo, or the holder fails on a
        // null view.
        return new ItemViewHolder(this.layoutInflater.inflate(this.itemLayout, viewGroup, false));
    }

    @Override
    public void onBindViewHolder(ItemViewHolder itemViewHolder, final int position) {
        itemViewHolder.nameView.setSelected(true);
        itemViewHolder.nameView.setText(this.items.get(position).getName());
        // asBitmap decodes the icon as a still bitmap, and the launcher icon stands in while it
        // loads.
        RequestBuilder<Bitmap> requestBuilder = Glide.with(this.context).asBitmap();
        requestBuilder.load(this.items.get(position).getIconUrl());
        requestBuilder.apply(new RequestOptions().centerCrop().placeholder(R.mipmap.i_ic_launcher)).into(itemViewHolder.thumbView);
        itemViewHolder.itemView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                try {
                    // The link is parsed as given. If no installed app can open it, startActivity
                    // throws ActivityNotFoundException and a toast is shown instead.
                    ImageListAdapter.this.context.startActivity(new Intent("android.intent.action.VIEW", Uri.parse(ImageListAdapter.this.items.get(position).getLink())));
                } catch (ActivityNotFoundException unused) {
                    Toast.makeText(ImageListAdapter.this.context, "You don't have Google Play installed", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    public ImageListAdapter(Context context2, int layoutId, ArrayList<AppInfo> arrayList) {
        this.context = context2;
        this.itemLayout = layoutId;
        this.items = arrayList;
        this.layoutInflater = LayoutInflater.from(context2);
    }
}

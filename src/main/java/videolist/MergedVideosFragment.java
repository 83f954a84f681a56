/*
 * Shows the mp4 files stored directly in the app's top folder on external storage as a two-column
 * grid. onCreateView empties the static videoFiles list, scans that one folder, toggles the empty
 * placeholder, and gives the list to a MergedVideosAdapter. The create button finishes the
 * activity. The static fields keep the state of the most recently created view.
 */
package videolist;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.cardview.widget.CardView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.creation.MergedVideosAdapter;

import fun.apps.audiovideomixer.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ValidFragment")
public class MergedVideosFragment extends Fragment {
    public static LinearLayout emptyView;
    public static ArrayList<String> videoFiles = new ArrayList<>();
    RecyclerView recyclerView;
    MergedVideosAdapter adapter;
    private CardView createButton;

    // Adds the mp4 files larger than 1 KB in the directory, in reverse name order.
    private void scanFiles(File directory) {
        // listFiles is not recursive, so files inside subfolders of the top folder are not listed;
        // a null result, for a missing or unreadable folder, leaves the list empty.
        File[] listFile = directory.listFiles();
        if (listFile != null) {
            for (int i = listFile.length - 1; i >= 0; i--) {
                String fl = listFile[i].toString();
                File f = new File(fl);

                // The substring test on the full path accepts only ".mp4" or ".MP4", found
                // anywhere in the path.
                if ((f.length() > 1024) && (f.toString().contains(".mp4") || f.toString().contains(".MP4"))) {
                    videoFiles.add(fl);
                }
                System.out.println(fl);
            }

            // Gives descending path order after sorting, whatever order listFiles returned.
            Collections.sort(videoFiles);
            Collections.reverse(videoFiles);

        } else {
            System.out.println("Empty Folder");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.i_videomeganabadle_videos, container, false);
        emptyView = view.findViewById(R.id.no_image);

        createButton = view.findViewById(R.id.btn_createnew);
        createButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requireActivity().finish();
            }
        });

        // Needed because the static list keeps old entries between views.
        videoFiles.clear();
        String targetFilePath = Environment.getExternalStorageDirectory().toString() + "/" + getResources().getString(R.string.app_name) + "/";
        scanFiles(new File(targetFilePath));
        if (videoFiles.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
        recyclerView = view.findViewById(R.id.rv_mycreation);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new GridLayoutManager(requireContext(), 2, LinearLayoutManager.VERTICAL, false));
        adapter = new MergedVideosAdapter(requireContext(), videoFiles);
        recyclerView.setAdapter(adapter);

        return view;
    }

}

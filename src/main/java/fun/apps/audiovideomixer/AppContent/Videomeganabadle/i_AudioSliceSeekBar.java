package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

import android.content.Context;
import android.util.AttributeSet;

/**
 * The same two-thumb range bar as i_VideoSliceSeekBar, for the chosen song's slice.
 */
public class i_AudioSliceSeekBar extends i_VideoSliceSeekBar {

    public interface AudioSeekListener extends SeekListener {
    }

    public i_AudioSliceSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

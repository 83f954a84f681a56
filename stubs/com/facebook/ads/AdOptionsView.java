package com.facebook.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * Stand-in for Audience Network's AdOptionsView: an empty LinearLayout.
 */
public class AdOptionsView extends LinearLayout {

    public enum Orientation {
        HORIZONTAL
    }

    public AdOptionsView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdOptionsView(Context context, NativeAdBase ad, NativeAdLayout layout,
                         Orientation orientation, int iconSizeDp) {
        // Draws nothing, unlike Audience Network's view, which shows the AdChoices icon.
        super(context);
    }
}

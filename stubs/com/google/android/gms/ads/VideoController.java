package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' VideoController: a() (has video content) is false.
 */
public class VideoController {

    public boolean a() {
        return false;
    }

    public void setVideoLifecycleCallbacks(VideoLifecycleCallbacks callbacks) {
    }

    public abstract static class VideoLifecycleCallbacks {
        public void a() {
        }
    }
}

package com.facebook.ads;

/**
 * Stand-in for Audience Network's NativeAdBase: the load config the app builds,
 * unregisterView() and destroy().
 */
public abstract class NativeAdBase implements Ad {

    public enum MediaCacheFlag {
        ALL
    }

    public LoadConfig buildLoadAdConfig() {
        return new LoadConfig();
    }

    public void unregisterView() {
    }

    public void destroy() {
    }

    /** Built with withMediaCacheFlag/withAdListener/build and handed to loadAd. */
    public static class LoadConfig {
        NativeAdListener listener;

        public LoadConfig withMediaCacheFlag(MediaCacheFlag flag) {
            return this;
        }

        public LoadConfig withAdListener(NativeAdListener listener) {
            this.listener = listener;
            return this;
        }

        public LoadConfig build() {
            return this;
        }
    }
}

package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the Android FFmpeg library's LoadBinaryResponseHandler, called on the main
 * thread: onSuccess() when ffmpeg can run, onFailure() when not, then onFinish(). All do nothing
 * by default.
 */
public class LoadBinaryResponseHandler {
    public void onFinish() {
    }

    public void onFailure() {
    }

    public void onSuccess() {
    }
}

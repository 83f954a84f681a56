package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the Android FFmpeg library's LoadBinaryResponseHandler, called on the main
 * thread: c() when ffmpeg can run, b() when not, then a(). All do nothing by default.
 */
public class LoadBinaryResponseHandler {
    public void a() {
    }

    public void b() {
    }

    public void c() {
    }
}

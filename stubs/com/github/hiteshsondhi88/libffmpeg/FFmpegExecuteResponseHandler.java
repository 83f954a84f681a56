package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the Android FFmpeg library's execute handler, called on the main thread:
 * onStart(), onProgress(line) per output line, onSuccess(output) on exit 0 or onFailure(output)
 * otherwise, then onFinish().
 */
public interface FFmpegExecuteResponseHandler {
    void onStart();

    void onProgress(String line);

    void onSuccess(String output);

    void onFailure(String output);

    void onFinish();
}

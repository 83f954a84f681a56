package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the Android FFmpeg library's "not supported" exception, thrown by loadBinary.
 */
public class FFmpegNotSupportedException extends Exception {

    public FFmpegNotSupportedException(String message) {
        super(message);
    }
}

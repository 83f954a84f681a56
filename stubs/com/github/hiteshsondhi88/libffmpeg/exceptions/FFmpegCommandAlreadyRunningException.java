package com.github.hiteshsondhi88.libffmpeg.exceptions;

/**
 * Stand-in for the Android FFmpeg library's command exception, thrown by execute while a
 * command is still running.
 */
public class FFmpegCommandAlreadyRunningException extends Exception {

    public FFmpegCommandAlreadyRunningException(String message) {
        super(message);
    }
}

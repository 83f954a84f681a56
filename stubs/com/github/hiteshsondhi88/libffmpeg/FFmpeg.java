package com.github.hiteshsondhi88.libffmpeg;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegCommandAlreadyRunningException;
import com.github.hiteshsondhi88.libffmpeg.exceptions.FFmpegNotSupportedException;

/**
 * Stand-in for the Android FFmpeg library: its binaries can't run here, so each command goes to
 * the host's `ffmpeg` in a process on a worker thread (stdin /dev/null, stderr merged), and the
 * handlers are called back on the main thread.
 */
public class FFmpeg {
    private static FFmpeg instance;
    private final AtomicBoolean running = new AtomicBoolean();

    private FFmpeg() {
    }

    public static synchronized FFmpeg getInstance(Context context) {
        if (instance == null) {
            instance = new FFmpeg();
        }
        return instance;
    }

    /** onSuccess() when `ffmpeg -version` exits 0, onFailure() when not, then onFinish(). */
    public void loadBinary(final LoadBinaryResponseHandler handler) throws FFmpegNotSupportedException {
        // Never throws FFmpegNotSupportedException, unlike the library, which throws it on devices
        // whose CPU its binaries don't support; a missing or broken host ffmpeg shows up only as
        // onFailure().
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                final boolean ok = runFfmpeg(new String[]{"-version"}, null) == 0;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (ok) {
                            handler.onSuccess();
                        } else {
                            handler.onFailure();
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg-load").start();
    }

    /** Runs `ffmpeg` + cmd; throws while an earlier command of this instance still runs. */
    public void execute(final String[] cmd, final FFmpegExecuteResponseHandler handler) throws FFmpegCommandAlreadyRunningException {
        if (!running.compareAndSet(false, true)) {
            throw new FFmpegCommandAlreadyRunningException("an earlier ffmpeg command is still running");
        }
        final Handler main = new Handler(Looper.getMainLooper());
        main.post(new Runnable() {
            @Override
            public void run() {
                handler.onStart();
            }
        });
        new Thread(new Runnable() {
            @Override
            public void run() {
                final StringBuilder output = new StringBuilder();
                final int exit = runFfmpeg(cmd, new LineSink() {
                    @Override
                    public void line(final String line) {
                        output.append(line).append('\n');
                        main.post(new Runnable() {
                            @Override
                            public void run() {
                                handler.onProgress(line);
                            }
                        });
                    }
                });
                final String all = output.toString();
                running.set(false);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        if (exit == 0) {
                            handler.onSuccess(all);
                        } else {
                            handler.onFailure(all);
                        }
                        handler.onFinish();
                    }
                });
            }
        }, "ffmpeg-execute").start();
    }

    private interface LineSink {
        void line(String line);
    }

    /** Runs ffmpeg with args and returns its exit code (-1 when it can't be started). */
    private int runFfmpeg(String[] args, LineSink sink) {
        List<String> command = new ArrayList<>();
        command.add("ffmpeg");
        command.addAll(Arrays.asList(args));
        try {
            Process process = new ProcessBuilder(command).redirectErrorStream(true)
                    .redirectInput(new File("/dev/null")).start();
            BufferedReader reader = new BufferedReader(new InputStreamReader(process.getInputStream(), "UTF-8"));
            for (String line; (line = reader.readLine()) != null; ) {
                if (sink != null) {
                    sink.line(line);
                }
            }
            return process.waitFor();
        } catch (Exception e) {
            if (sink != null) {
                sink.line(String.valueOf(e));
            }
            return -1;
        }
    }
}

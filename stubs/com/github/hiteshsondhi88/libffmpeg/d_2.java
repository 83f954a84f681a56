package com.github.hiteshsondhi88.libffmpeg;

/**
 * Stand-in for the Android FFmpeg library's execute handler, called on the main thread:
 * onStart(), w(line) per output line, x(output) on exit 0 or v(output) otherwise, then a().
 */
public interface d_2 {
    void onStart();

    void w(String line);

    void x(String output);

    void v(String output);

    void a();
}

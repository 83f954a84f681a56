package utils;

import java.util.Locale;

public class TextUtil {
    public static String text;
    public static String videoPath;

    /**
     * Formats a millisecond count given as text as "mm:ss"; minutes are not wrapped into hours,
     * so "3725000" gives "62:05".
     */
    public static String formatTime(String millis) {
        long seconds = Long.parseLong(millis) / 1000;
        return String.format(Locale.US, "%02d:%02d", seconds / 60, seconds % 60);
    }
}

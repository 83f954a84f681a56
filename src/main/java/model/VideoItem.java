package model;

/**
 * A video on the device, with its duration in milliseconds.
 */
public class VideoItem {
    private final String path;
    private final String name;
    private final long duration;

    public VideoItem(String path, String name, long duration) {
        this.path = path;
        this.name = name;
        this.duration = duration;
    }

    public String getPath() {
        return path;
    }

    public String getName() {
        return name;
    }

    public long getDuration() {
        return duration;
    }
}

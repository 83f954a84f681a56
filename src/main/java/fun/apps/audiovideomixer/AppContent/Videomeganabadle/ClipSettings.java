/*
 * A plain holder for a video path and its start and end times in milliseconds, set and read
 * through its accessors.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

/**
 * The video being edited and the slice chosen on it, in milliseconds.
 */
public class ClipSettings {
    private String videoPath;
    private int startTime;
    private int endTime;

    public String getVideoPath() {
        return videoPath;
    }

    public void setVideoPath(String videoPath) {
        this.videoPath = videoPath;
    }

    public int getStartTime() {
        return startTime;
    }

    /**
     * No checks are made here: nothing keeps the start below the end or inside the video.
     */
    public void setStartTime(int startTime) {
        this.startTime = startTime;
    }

    public int getEndTime() {
        return endTime;
    }

    public void setEndTime(int endTime) {
        this.endTime = endTime;
    }
}

/*
 * Mutable holder for a video's file path, duration string and display name. The fields are public,
 * so adapters read them directly or through the getters.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

public class VideoItem {

    public String path;
    public String duration;
    public String name;

    public String getPath() {
        return this.path;
    }

    public String getDuration() {
        return this.duration;
    }

    public void setPath(String str) {
        this.path = str;
    }

    public void setExtra(String str) {
    }

    public void setDuration(String str) {
        this.duration = str;
    }

    public void setName(String str) {
        this.name = str;
    }
}

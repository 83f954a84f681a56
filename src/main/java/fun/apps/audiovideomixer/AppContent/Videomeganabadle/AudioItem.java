/*
 * Plain holder for one audio entry: title, file path, duration text and a selection flag. The
 * fields are public, so callers can read them directly or through the getters, and the selection
 * flag defaults to false unless the constructor sets it.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

public class AudioItem {

    public String title;
    public String path;
    public String duration;
    public boolean selected = false;

    public AudioItem(String title, String path, String duration, String extra, int id, boolean selected, Long size) {

        this.title = title;
        this.path = path;
        this.duration = duration;
        this.selected = selected;
    }


    // Getter methods to get values

    public String getTitle() {
        return this.title;
    }

    public String getPath() {
        return this.path;
    }

    public String getDuration() {
        return this.duration;
    }

    public boolean isSelected() {
        return this.selected;
    }

}

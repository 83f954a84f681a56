/*
 * Mutable span with a label, start and end, both zero until set. getLength returns end minus
 * start, so it is negative if end is set below start.
 */
package fun.apps.audiovideomixer.AppContent.Videomeganabadle;

public class ProgressInfo {
    private int end = 0;
    private String label;
    private int start = 0;

    public ProgressInfo() {
    }

    public int getLength() {
        return this.end - this.start;
    }

    public String getLabel() {
        return this.label;
    }

    public int getStart() {
        return this.start;
    }

    public void setLabel(String str) {
        this.label = str;
    }

    public void setStart(int i) {
        this.start = i;
    }

    public void setEnd(int i) {
        this.end = i;
    }
}

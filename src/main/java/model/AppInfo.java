package model;

/**
 * One promoted app of the start or exit list: its name, icon address and store link.
 */
public class AppInfo {
    private final String name;
    private final String iconUrl;
    private final String link;

    public AppInfo(String name, String iconUrl, String link) {
        this.name = name;
        this.iconUrl = iconUrl;
        this.link = link;
    }

    public String getName() {
        return name;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public String getLink() {
        return link;
    }
}

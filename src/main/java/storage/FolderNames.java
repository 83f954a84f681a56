package storage;

/**
 * Folders under <external storage>/<app name>/. The main screen points currentFolder at the fast
 * or slow motion folder before the fast and slow screens save into it.
 */
public class FolderNames {
    public static String fastMotionFolder = "Fast Motion Videos";
    public static String slowMotionFolder = "Slow Motion Videos";
    public static String previewFolder = "Preview";
    public static String currentFolder = fastMotionFolder;
}

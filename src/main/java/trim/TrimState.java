package trim;

/**
 * The range chosen on the add-audio screen, in whole seconds, read by the save screen.
 */
public class TrimState {
    public static int videoStart;
    public static int videoEnd;
    public static int audioStart;
    public static int audioEnd;
}

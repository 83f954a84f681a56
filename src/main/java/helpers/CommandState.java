package helpers;

/**
 * The tool picked on the main screen, read by the trimmer to decide where its cut goes: 1 trim,
 * 2 video to music, 3 trim from the audio-track screen, 4 fast motion, 5 slow motion.
 */
public class CommandState {
    public static int state;
}

package exceptions;

/**
 * Stand-in for the Android FFmpeg library's "not supported" exception, thrown by loadBinary.
 */
public class NotSupportedException extends Exception {

    public NotSupportedException(String message) {
        super(message);
    }
}

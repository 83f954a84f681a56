package exceptions;

/**
 * Stand-in for the Android FFmpeg library's command exception, thrown by execute while a
 * command is still running.
 */
public class CommandException extends Exception {

    public CommandException(String message) {
        super(message);
    }
}

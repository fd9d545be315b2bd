package cn.aldevia.sdk.task.exception;

/**
 * The task was cancelled before it finished.
 */
public class CancellationException extends Exception {
    public CancellationException(String message) {
        super(message);
    }
}

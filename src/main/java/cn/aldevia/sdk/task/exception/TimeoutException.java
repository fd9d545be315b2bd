package cn.aldevia.sdk.task.exception;

/**
 * The task, or one run of it, did not finish within its timeout.
 */
public class TimeoutException extends Exception {
    public TimeoutException(String message) {
        super(message);
    }
}

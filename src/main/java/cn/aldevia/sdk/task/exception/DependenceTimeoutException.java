package cn.aldevia.sdk.task.exception;

/**
 * What a task waited for before it could run was not ready within its dependence timeout.
 */
public class DependenceTimeoutException extends Exception {
    public DependenceTimeoutException(String message) {
        super(message);
    }
}

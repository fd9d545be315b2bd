// Replacement for xUtils 2's DbException (not served by any registry): written from this app's callers.
package com.lidroid.xutils.exception;

/**
 * Thrown by DbUtils when a statement fails or an entity cannot be mapped.
 */
public class DbException extends Exception {

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause);
    }
}

// Replacement of the xUtils DbException used by this app, written from its callers: any failure of the object store.
package com.lidroid.xutils.db;

/**
 * Thrown by {@link DbUtils} when a database call fails.
 */
public class DbException extends Exception {
    private static final long serialVersionUID = 1L;

    public DbException(String message) {
        super(message);
    }

    public DbException(Throwable cause) {
        super(cause == null ? null : cause.getMessage(), cause);
    }
}

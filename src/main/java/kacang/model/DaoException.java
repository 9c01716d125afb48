/*
 * Wraps data access failures in one exception type, passing an optional message and cause up to
 * DefaultException through four constructor shapes.
 */
package kacang.model;

import kacang.util.DefaultException;

/**
 * Exception thrown for Database Access Object errors
 */
public class DaoException extends DefaultException {

    public DaoException() {
    }

    public DaoException(String message) {
        super(message);
    }

    public DaoException(Throwable cause) {
        super(cause);
    }

    public DaoException(String message, Throwable cause) {
        super(message, cause);
    }
}

package kacang.services.indexing;

import kacang.util.DefaultException;

/**
 * Exception thrown when an error occurs regarding searching and indexing.
 */
public class QueryException extends DefaultException {
    /**
     * Creates a new instance of QueryException.
     */
    public QueryException() {
    }

    /**
     * Creates a new instance of QueryException with the given detailed message.
     */
    public QueryException(String message) {
        // Every constructor only passes its arguments to DefaultException, so message and cause
        // behave as that class defines.
        super(message);
    }

    /**
     * Creates a new instance of QueryException with the given nested Throwable.
     */
    public QueryException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new instance of QueryException with the given detailed message
     * and nested Throwable.
     */
    public QueryException(String message, Throwable cause) {
        super(message, cause);
    }
}

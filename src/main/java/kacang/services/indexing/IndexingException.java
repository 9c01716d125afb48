package kacang.services.indexing;

import kacang.util.DefaultException;

/**
 * Checked exception the indexing service raises for storage, index file and job scheduling
 * failures.
 */
public class IndexingException extends DefaultException {
    /**
     * Creates a new IndexingException.
     */
    public IndexingException() {
        super();
    }

    /**
     * Creates a new IndexingException with a detailed message.
     *
     * @param s The error message.
     */
    public IndexingException(String s) {
        super(s);
    }

    /**
     * Creates a new IndexingException wrapping a Throwable object.
     *
     * @param cause The underlying Throwable.
     */
    public IndexingException(Throwable cause) {
        super(cause);
    }

    /**
     * Creates a new IndexingException with a detailed message and wrapping a
     * Throwable object.
     *
     * @param s The error message.
     * @param cause The underlying Throwable.
     */
    public IndexingException(String s, Throwable cause) {
        super(s, cause);
    }


}

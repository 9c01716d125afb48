/*
 * Checked exception for storage failures, with or without a message.
 */
package kacang.services.storage;

/**
 * Custom Storage service exceptions
 */
public class StorageException extends Exception {

    public StorageException() {
        super();
    }

    public StorageException(String s) {
        super(s);
    }
}

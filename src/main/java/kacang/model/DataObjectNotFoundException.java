/*
 * Checked exception, optionally carrying a message; callers must declare or catch it.
 */
package kacang.model;

public class DataObjectNotFoundException extends Exception {
    public DataObjectNotFoundException() {
    }

    public DataObjectNotFoundException(String message) {
        super(message);
    }
}

/*
 * Checked exception for security failures, with or without a message.
 */
package kacang.services.security;

public class SecurityException extends Exception {

    public SecurityException() {
    }

    public SecurityException(String message) {
        super(message);
    }
}

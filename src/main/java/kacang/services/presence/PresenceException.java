/*
 * Exception type for the presence service, passing its message and optional cause straight to
 * DefaultException.
 */
package kacang.services.presence;

import kacang.util.DefaultException;

public class PresenceException extends DefaultException {
    public PresenceException() {
    }

    public PresenceException(String s) {
        super(s);
    }

    public PresenceException(String s, Throwable throwable) {
        super(s, throwable);
    }
}

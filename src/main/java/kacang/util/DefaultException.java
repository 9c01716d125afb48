/*
 * Checked exception carrying an optional message, with any cause attached through initCause after
 * construction.
 */
package kacang.util;

/**
 *
 * General Kacang Exception
 */
public class DefaultException extends Exception
{
    public DefaultException()
    {
    }

    public DefaultException(String message) {
        super(message);
    }

    public DefaultException(Throwable cause) {
        // The message stays null here; only the cause is set.
        initCause(cause);
    }

    public DefaultException(String message, Throwable cause) {
        super(message);
        initCause(cause);
    }

}

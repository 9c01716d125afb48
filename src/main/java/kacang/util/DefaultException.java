package kacang.util;

/**
 *
 * General Kacang Exception
 */
public class DefaultException extends Exception
{
    private Throwable cause;

    public DefaultException()
    {
    }

    public DefaultException(String message) {
        super(message);
    }

    public DefaultException(Throwable cause) {
        this.cause = cause;
    }

    public DefaultException(String message, Throwable cause) {
        super(message);
        this.cause = cause;
    }

}

/*
 * Declares the checked exception thrown by the log service, which wraps data-access failures with
 * a message naming the failed operation.
 */
package kacang.services.log;

import kacang.util.DefaultException;

/**
 * Exception for log services.
 */
public class LogException extends DefaultException
{
    public LogException()
    {
    }

    public LogException(String s)
    {
        super(s);
    }

    public LogException(Throwable cause)
    {
        super(cause);
    }

    public LogException(String s, Throwable cause)
    {
        super(s, cause);
    }
}

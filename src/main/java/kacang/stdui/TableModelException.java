/*
 * Checked exception type that may carry a message.
 */
package kacang.stdui;

public class TableModelException extends Exception
{
    public TableModelException()
    {
        super();
    }

    public TableModelException(String msg)
    {
        super(msg);
    }
}

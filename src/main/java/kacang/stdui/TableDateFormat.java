/*
 * Formats dates with a SimpleDateFormat built once in the constructor. It uses the given pattern
 * in the application locale, or the JVM default pattern and locale when the pattern is null.
 */
package kacang.stdui;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kacang.Application;

public class TableDateFormat implements TableFormat
{
    SimpleDateFormat sdf;

    public TableDateFormat(String format)
    {
        if(format!=null)
        {
            Locale locale = Application.getInstance().getLocale();
            sdf = new SimpleDateFormat(format, locale);
        }
        else
        {
            // use default format, locale and time zone
            sdf = new SimpleDateFormat();
        }
    }

    public String format(Object value)
    {
        if(value==null)
        {
            return "";
        }

        // DateFormat accepts a Date or a Number; any other type throws, and the value's toString
        // is shown instead.
        try
        {
            return sdf.format(value);
        }
        catch(Exception e)
        {
            return value.toString();
        }
    }
}

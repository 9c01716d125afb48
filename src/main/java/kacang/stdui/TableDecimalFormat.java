/*
 * Formats numbers with an optional DecimalFormat pattern; a null value gives an empty string, and
 * a null pattern falls back to toString.
 */
package kacang.stdui;

import java.text.DecimalFormat;

public class TableDecimalFormat implements TableFormat
{
    DecimalFormat df;

    public TableDecimalFormat(String format)
    {
        if(format!=null)
        {
            df = new DecimalFormat(format);
        }
    }

    public String format(Object value)
    {
        if(value==null)
            return "";

        if(df==null)
            return value.toString();
        
        return df.format(value);
    }
}

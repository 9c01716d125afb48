package kacang.stdui;

/**
 * Converts boolean values to string representation.
 */
public class TableBooleanFormat implements TableFormat
{
    /**
     * Defaults are "*" for true and "-" for false.
     */
    private String trueValue = "*";
    private String falseValue = "-";

    public TableBooleanFormat()
    {
    }

    /**
     * @param trueValue Value to display if boolean is true
     * @param falseValue Value to display if boolean is false
     */
    public TableBooleanFormat(String trueValue, String falseValue)
    {
        this.trueValue = trueValue;
        this.falseValue = falseValue;
    }

    /**
     * Returns trueValue if value is true, and falseValue if value is false or null.
     *
     * @param value Boolean object
     * @return String representation of boolean
     */
    public String format(Object value)
    {
        // Any value whose text is "true", ignoring case, counts as true. Boolean.TRUE and "TRUE"
        // give trueValue, while "yes" gives falseValue.
        return (value!=null && Boolean.valueOf(value.toString()).booleanValue()) ? trueValue : falseValue;
    }
}

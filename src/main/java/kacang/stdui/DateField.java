package kacang.stdui;

import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import kacang.Application;

/**
 * Representation of a date input field. The value is the posted text, read as a date in the
 * field's format (default yyyy-MM-dd).
 */
public class DateField extends FormField {
    public static final String DEFAULT_FORMAT = "yyyy-MM-dd";

    private String format = DEFAULT_FORMAT;

    public DateField() {
    }

    public DateField(String name) {
        super(name);
    }

    /**
     * Returns null when the value is missing, empty or not a date in the format.
     */
    public Date getDate() {
        Object value = getValue();
        if (value == null) {
            return null;
        }
        try {
            return getDateFormat().parse(value.toString());
        }
        catch (ParseException e) {
            return null;
        }
    }

    /**
     * Stores the date as text in the format; null clears the value.
     */
    public void setDate(Date date) {
        setValue(date != null ? getDateFormat().format(date) : null);
    }

    public String getFormat() {
        return format;
    }

    public void setFormat(String format) {
        this.format = format;
    }

    private DateFormat getDateFormat() {
        DateFormat dateFormat = new SimpleDateFormat(getFormat(), Application.getInstance().getLocale());
        dateFormat.setLenient(false);
        return dateFormat;
    }

    public String getDefaultTemplate() {
        return "datefield";
    }
}

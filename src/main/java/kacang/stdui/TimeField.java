/*
 * A form field that holds a time of day as a Date and renders it through the "timefield" template.
 * On submit it reads separate hour and minute request parameters, builds a Date from them and then
 * runs the field's validation. getValue and setValue convert between that Date and text using the
 * current format. That format comes from the locale of the application instance. The instance
 * initializer calls setFormat(null) before any constructor body runs, so a formatter exists even
 * when no format is ever set.
 */
package kacang.stdui;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import kacang.Application;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

public class TimeField extends FormField {
    /**
     * Appended to the field's absolute name to form the request parameter names for the hour and
     * minute inputs; see getHourName and getMinuteName.
     */
    public static final String SUFFIX_HOUR = "*hour";
    public static final String SUFFIX_MINUTE = "*minute";

    private String format;
    private Date date;
    private DateFormat dateFormat;

    { setFormat(null); }

    public TimeField() {
        setDate(new Date());
    }

    public TimeField(String name) {
        super(name);
        setDate(new Date());
    }

    public TimeField(String name, Date date) {
        super(name);
        setDate(date);
    }

    public Object getValue() {
        return dateFormat.format(getDate());
    }

    /**
     * Parses the value's text with the current formatter. If parsing fails, or the value is null,
     * the exception is logged and the date is left unchanged.
     */
    public void setValue(Object value) {
        try {
            setDate(dateFormat.parse(value.toString()));
        }
        catch (Exception e) {
            Log.getLog(getClass()).error(e.toString(), e);
        }
    }

    public String getFormat() {
        return format;
    }

    /**
     * A null format falls back to DateFormat.getInstance(), the platform's short date-and-time
     * style. Any other format is used as a SimpleDateFormat pattern in the application locale.
     * Both are made non-lenient, so out-of-range fields such as minute 75 fail to parse.
     */
    public void setFormat(String format) {
        Locale locale = Application.getInstance().getLocale();

        this.format = format;
        this.dateFormat = format != null ? new SimpleDateFormat(getFormat(), locale) : DateFormat.getInstance();
        this.dateFormat.setLenient(false);
    }

    public Date getDate() {
        return date;
    }

    /**
     * Unlike getHour and getMinute, this checks for a null date first and returns null in that
     * case.
     */
    public Calendar getCalendar() {
        if (getDate() == null) {
            return null;
        }

        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate());

        return cal;
    }

    public void setDate(Date date) {
        this.date = date;
    }

    public int getHour() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate());
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    public int getMinute() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(getDate());
        return cal.get(Calendar.MINUTE);
    }

    public String getHourName() {
        return getAbsoluteName() + SUFFIX_HOUR;
    }

    public String getMinuteName() {
        return getAbsoluteName() + SUFFIX_MINUTE;
    }

    /**
     * A missing parameter reaches parseInt as null and throws NumberFormatException. That
     * exception, and any thrown by performValidation, lands in the catch block, which marks this
     * field and its parent form invalid. Both paths return null.
     */
    public Forward onSubmit(Event evt) {
        try {
            String hourStr = evt.getRequest().getParameter(getHourName());
            String minuteStr = evt.getRequest().getParameter(getMinuteName());

            int hour = Integer.parseInt(hourStr);
            int minute = Integer.parseInt(minuteStr);

            // validation occurs here
            Calendar cal = Calendar.getInstance();
            // clear() resets every field, so the resulting Date carries only hour and minute on
            // the calendar's epoch day, with zero seconds.
            cal.clear();
            // Non-lenient mode makes getTime() throw for values such as hour 24 or minute 60.
            // Because that happens before setDate, the stored date stays unchanged, for example
            // for input "9" and "75".
            cal.setLenient(false);
            cal.set(Calendar.HOUR_OF_DAY, hour);
            cal.set(Calendar.MINUTE, minute);

            setDate(cal.getTime());

            performValidation(evt);

            return null;
        }
        catch (Exception e) {
            setInvalid(true);

            Form form = getParentForm();
            if (form != null) {
                form.setInvalid(true);
            }

            return null;
        }
    }

    public String getDefaultTemplate() {
        return "timefield";
    }
}

/*
 * Checks that a field's text parses as a date, using either the configured pattern in the
 * application locale or SimpleDateFormat's default.
 */
package kacang.stdui.validator;

import java.text.SimpleDateFormat;
import java.util.Locale;

import kacang.Application;
import kacang.stdui.FormField;

public class ValidatorIsDate extends Validator {
    private String pattern;

    public ValidatorIsDate() {
        super();
    }

    public ValidatorIsDate(String name) {
        super(name);
    }

    public ValidatorIsDate(String name, String text, String pattern) {
        super(name);
        setText(text);
        setPattern(pattern);
    }

    public String getPattern() {
        return pattern;
    }

    public void setPattern(String pattern) {
        this.pattern = pattern;
    }

    public boolean validate(FormField formField) {
        try {
            // A null or blank pattern falls back to SimpleDateFormat's default pattern for the
            // default locale.
            if (pattern == null || pattern.trim().length() == 0) {
                new SimpleDateFormat().parse(formField.getValue().toString());
            }
            else {
                Locale locale = Application.getInstance().getLocale();
                // Parsing keeps SimpleDateFormat's default leniency. parse(String) also needs a
                // date only at the start of the text, so trailing characters do not cause a
                // failure.
                new SimpleDateFormat(pattern, locale).parse(formField.getValue().toString());
            }

            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}

package kacang.stdui;

/**
 * A date field picked from a popup calendar. An empty input leaves getDate() null.
 */
public class DatePopupField extends DateField {
    /**
     * When set, the template lets the date be left empty.
     */
    private boolean optional;

    public DatePopupField() {
    }

    public DatePopupField(String name) {
        super(name);
    }

    public boolean isOptional() {
        return optional;
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public String getDefaultTemplate() {
        return "datepopupfield";
    }
}

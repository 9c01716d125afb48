package kacang.stdui;

/**
 * A date field picked from a popup calendar. An empty input leaves getDate() null.
 */
public class DatePopupField extends DateField {
    /**
     * Set on LogTable's filter dates and on widgets.jsp's date; the template does not read it, and
     * an empty input leaves getDate() null either way.
     */
    private boolean optional;

    public DatePopupField() {
    }

    public DatePopupField(String name) {
        super(name);
    }

    public void setOptional(boolean optional) {
        this.optional = optional;
    }

    public String getDefaultTemplate() {
        return "datepopupfield";
    }
}

package kacang.ui;

import java.io.Serializable;

import kacang.runtime.ui.Displayable;

/**
 * A widget outside the widget tree, created and run by the lightWeightWidget tag: init (on
 * creation only), onRequest, then onValidate or onValidationFailed as isValid decides, then
 * rendered through its template.
 */
public abstract class LightWeightWidget implements Displayable, Serializable {
    private String name;

    /**
     * Called once, after the tag has set the properties of a new widget.
     */
    public void init(Event evt) {
    }

    public void onRequest(Event evt) {
    }

    /**
     * True unless overridden.
     */
    public boolean isValid(Event evt) {
        return true;
    }

    public void onValidate(Event evt) {
    }

    public void onValidationFailed(Event evt) {
    }

    public abstract String getDefaultTemplate();

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * returns the template to use
     *
     * @return the default template
     */
    public String getTemplate() {
        return getDefaultTemplate();
    }

    public boolean isHidden() {
        return false;
    }
}

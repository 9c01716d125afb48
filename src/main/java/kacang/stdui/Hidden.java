package kacang.stdui;

/**
 * Representation of a HTML hidden input field.
 */
public class Hidden extends FormField {

    public Hidden() {
    }

    public Hidden(String name) {
        super(name);
    }

    public String getDefaultTemplate() {
        return "hidden";
    }
}

/*
 * A FormField rendered with the textbox template; posting and validation are inherited unchanged.
 */
package kacang.stdui;

/**
 * Representation of a HTML textarea.
 */
public class TextBox extends FormField {

    public TextBox() {
    }

    public TextBox(String name) {
        super(name);
    }

    public String getDefaultTemplate() {
        return "textbox";
    }
}

package kacang.stdui;

import kacang.ui.Widget;

/**
 * Representation of a HTML submit button. It is posted under its absolute name, which is how
 * Form.findButtonClicked tells which button was clicked.
 */
public class Button extends Widget {
    private String text;
    private String onClick;

    public Button() {
    }

    public Button(String name) {
        super(name);
    }

    public Button(String name, String text) {
        super(name);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getOnClick() {
        return onClick;
    }

    public void setOnClick(String onClick) {
        this.onClick = onClick;
    }

    public String getDefaultTemplate() {
        return "button";
    }
}

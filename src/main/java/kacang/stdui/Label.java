/*
 * Holds text to show, given through a constructor or setText; the text stays null until set, and
 * the label template renders it.
 */
package kacang.stdui;

import kacang.ui.Widget;

/**
 * Representation of a piece of text.
 */
public class Label extends Widget {
    private String text;

    public Label() {
    }

    public Label(String name) {
        super(name);
    }

    public Label(String name, String text) {
        super(name);
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getDefaultTemplate() {
        return "label";
    }
}

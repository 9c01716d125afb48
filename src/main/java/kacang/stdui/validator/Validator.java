/*
 * The base for form-field validators: validate decides whether a field passes, and the stored text
 * is the message shown on failure. Validators are widgets rendered through the "validator"
 * template.
 */
package kacang.stdui.validator;

import kacang.stdui.FormField;
import kacang.ui.Widget;

public abstract class Validator extends Widget {
    /**
     * Nothing in this class sets this flag from validate's result; it changes only through
     * setInvalid.
     */
    private boolean invalid;
    private String text;

    public Validator() {
        super();
    }

    public Validator(String name) {
        super(name);
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns the message only while the flag is set, and the empty string otherwise, so templates
     * can print it unconditionally.
     */
    public String getError() {
        return isInvalid() ? getText() : "";
    }

    public abstract boolean validate(FormField formField);

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    public String getDefaultTemplate() {
        return "validator";
    }
}

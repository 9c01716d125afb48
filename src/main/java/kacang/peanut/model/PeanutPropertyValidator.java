package kacang.peanut.model;

import java.io.Serializable;

import kacang.stdui.validator.Validator;

/**
 * Validation rule for a peanut property. The text is the error message given to the validator
 * widget that a subclass creates.
 */
public abstract class PeanutPropertyValidator implements Serializable {
    private String text;

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    /**
     * Returns a new validator widget to attach to the property's form field.
     */
    public abstract Validator getWidget();
}

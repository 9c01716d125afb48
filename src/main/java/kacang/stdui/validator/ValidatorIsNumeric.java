/*
 * Checks that a field's value reads as a Java double by attempting the parse and turning any
 * exception into a failure.
 */
package kacang.stdui.validator;

import kacang.stdui.FormField;

public class ValidatorIsNumeric extends Validator {
    public ValidatorIsNumeric() {
        super();
    }

    public ValidatorIsNumeric(String name) {
        super(name);
    }

    public ValidatorIsNumeric(String name, String text) {
        super(name);
        setText(text);
    }

    public boolean validate(FormField formField) {
        // So "-3e2" and "NaN" pass, while "12a" fails.
        try {
            // Surrounding whitespace is accepted. A null or empty value fails.
            Double.valueOf(formField.getValue().toString());
            return true;
        }
        catch (Exception e) {
            return false;
        }
    }
}

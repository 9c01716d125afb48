package kacang.stdui.validator;

import kacang.stdui.FormField;
import kacang.util.Mailer;

public class ValidatorEmail extends Validator {
    public ValidatorEmail() {
        super();
    }

    public ValidatorEmail(String name) {
        super(name);
    }

    public ValidatorEmail(String name, String text) {
        super(name);
        setText(text);
    }

    /**
     * Applies Mailer.isValidEmail, so a comma-separated list passes when every address does. A
     * null or empty value fails.
     */
    public boolean validate(FormField formField) {
        Object value = formField.getValue();
        return value != null && Mailer.isValidEmail(value.toString());
    }
}

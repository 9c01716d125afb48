/*
 * Fails a field whose value is null, an empty Map or Collection, or text that is empty after
 * trimming.
 */
package kacang.stdui.validator;

import java.util.Collection;
import java.util.Map;

import kacang.stdui.FormField;

public class ValidatorNotEmpty extends Validator {
    public ValidatorNotEmpty() {
        super();
    }

    public ValidatorNotEmpty(String name) {
        super(name);
    }

    public ValidatorNotEmpty(String name, String text) {
        super(name);
        setText(text);
    }

    public boolean validate(FormField formField) {
        Object value = formField.getValue();

        if (value == null) {
            return false;
        }
        else if (value instanceof Map) {
            return ((Map) value).size() > 0;
        }
        else if (value instanceof Collection) {
            return ((Collection) value).size() > 0;
        }

        // For any other type the string form is checked, so "   " fails while the number 0 passes
        // as "0".
        return value.toString().trim().length() > 0;
    }
}

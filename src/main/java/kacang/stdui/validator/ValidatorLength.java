/*
 * Passes a field when the length of its value's string form lies within optional inclusive minimum
 * and maximum bounds.
 */
package kacang.stdui.validator;

import kacang.stdui.FormField;

public class ValidatorLength extends Validator {
    private Integer minimum;
    private Integer maximum;

    public ValidatorLength() {
        super();
    }

    public ValidatorLength(String name) {
        super(name);
    }

    public ValidatorLength(String name, String text, Integer minimum, Integer maximum) {
        super(name);
        setText(text);
        setMinimum(minimum);
        setMaximum(maximum);
    }

    public boolean validate(FormField formField) {
        try {
            boolean result = true;
            Integer value = new Integer(formField.getValue().toString().length());
            // A null bound is skipped, and the maximum is checked only if the minimum passed. With
            // minimum 2 and maximum 5, "abc" (length 3) passes and "abcdef" (length 6) fails.
            if (getMinimum() != null) {
                result = value.compareTo(getMinimum()) >= 0;
            }
            if (result && getMaximum() != null) {
                result = value.compareTo(getMaximum()) <= 0;
            }

            return result;
        }
        catch (Exception e) {
            return false;
        }
    }

    public Integer getMinimum() {
        return minimum;
    }

    public void setMinimum(Integer minimum) {
        this.minimum = minimum;
    }

    public Integer getMaximum() {
        return maximum;
    }

    public void setMaximum(Integer maximum) {
        this.maximum = maximum;
    }
}

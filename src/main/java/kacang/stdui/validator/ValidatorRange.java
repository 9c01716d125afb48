/*
 * Passes a field whose value parses as a double lying within optional inclusive minimum and
 * maximum bounds.
 */
package kacang.stdui.validator;

import kacang.stdui.FormField;

public class ValidatorRange extends Validator {
    private Double minimum;
    private Double maximum;

    public ValidatorRange() {
        super();
    }

    public ValidatorRange(String name) {
        super(name);
    }

    public ValidatorRange(String name, String text, Double minimum, Double maximum) {
        super(name);
        setText(text);
        setMinimum(minimum);
        setMaximum(maximum);
    }

    public boolean validate(FormField formField) {
        try {
            boolean result = true;
            // Text that is not a number, or a null value, throws here and the method returns
            // false. With bounds 1.0 and 10.0, "10" passes, "10.5" fails and "abc" fails.
            Double value = Double.valueOf(formField.getValue().toString());
            if (getMinimum() != null) {
                // Double.compareTo orders NaN above every other value, so the text "NaN" passes
                // any minimum but fails any maximum.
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

    public Double getMinimum() {
        return minimum;
    }

    public void setMinimum(Double minimum) {
        this.minimum = minimum;
    }

    public Double getMaximum() {
        return maximum;
    }

    public void setMaximum(Double maximum) {
        this.maximum = maximum;
    }
}

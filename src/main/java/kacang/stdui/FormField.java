package kacang.stdui;

import java.util.Iterator;

import kacang.stdui.validator.Validator;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;

/**
 * Base class of the input fields. A field reads its value from the request parameter named by
 * its absolute name and is checked by its Validator children.
 */
public class FormField extends Widget {
    private Object value;
    private boolean invalid;

    public FormField() {
    }

    public FormField(String name) {
        super(name);
    }

    public Object getValue() {
        return value;
    }

    public void setValue(Object value) {
        this.value = value;
    }

    /**
     * A missing parameter keeps the current value. Validation runs after the value is stored.
     */
    public Forward onSubmit(Event evt) {
        String value = evt.getRequest().getParameter(getAbsoluteName());
        if (value != null) {
            setValue(value);
        }
        performValidation(evt);
        return null;
    }

    /**
     * Runs every Validator child against this field. Any failure marks this field and its parent
     * form invalid.
     */
    protected void performValidation(Event evt) {
        boolean failed = false;
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof Validator) {
                Validator validator = (Validator) child;
                boolean valid = validator.validate(this);
                validator.setInvalid(!valid);
                if (!valid) {
                    failed = true;
                }
            }
        }
        setInvalid(failed);

        if (failed) {
            Form form = getParentForm();
            if (form != null) {
                form.setInvalid(true);
            }
        }
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }

    /**
     * Returns the nearest Form above this field, or null.
     */
    public Form getParentForm() {
        Widget widget = getParent();
        while (widget != null && !(widget instanceof Form)) {
            widget = widget.getParent();
        }
        return (Form) widget;
    }

    /**
     * Returns the root form of the parent form, or null when no Form is above this field.
     */
    public Form getRootForm() {
        Form form = getParentForm();
        return (form != null) ? form.getRootForm() : null;
    }
}

package kacang.stdui.event;

import kacang.ui.Event;
import kacang.ui.Forward;

/**
 * Callbacks for form submission, validation and failed validation, each returning a Forward.
 */
public interface FormEventListener {
    public Forward onSubmit(Event evt);
    public Forward onValidate(Event evt);
    public Forward onValidationFailed(Event evt);
}

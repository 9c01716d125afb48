/*
 * An implementation of FormEventListener whose callbacks all return null, so a subclass overrides
 * only the ones it needs. It also adds an onSave callback that FormEventListener does not declare.
 */
package kacang.stdui.event;

import java.io.Serializable;

import kacang.ui.Event;
import kacang.ui.Forward;

public class FormEventAdapter implements FormEventListener, Serializable {
    public Forward onSave(Event evt) {
        return null;
    }

    public Forward onSubmit(Event evt) {
        return null;
    }

    public Forward onValidate(Event evt) {
        return null;
    }

    public Forward onValidationFailed(Event evt) {
        return null;
    }
}

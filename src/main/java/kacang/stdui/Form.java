package kacang.stdui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

import kacang.stdui.event.FormEventListener;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;

/**
 * Representation of a HTML form. When it receives an action it submits its nested forms, then its
 * own fields, then calls onValidate or onValidationFailed, and finally its action listeners.
 */
public class Form extends Panel {
    /**
     * A clicked button with this name cancels the form: nothing is submitted or validated.
     */
    public static final String CANCEL_FORM_ACTION = "cancel_form_action";
    public static final String FORWARD_CANCEL = "cancel";

    private String method;
    private boolean invalid;
    private List formEventListenerList = new ArrayList();

    public Form() {
    }

    public Form(String name) {
        super(name);
    }

    public String getDefaultTemplate() {
        return "form";
    }

    /**
     * The first non-null Forward wins, in this order: validation, submission, nested forms, action
     * listeners. A cancel returns the "cancel" forward.
     */
    public Forward actionPerformed(Event evt) {
        Forward forward;
        Button button = findButton(this, evt);
        if (button != null && CANCEL_FORM_ACTION.equals(button.getName())) {
            forward = new Forward(FORWARD_CANCEL);
        }
        else {
            forward = submitForm(evt);
        }
        Forward res = fireActionEvent(evt);
        if (forward == null) {
            forward = res;
        }
        return forward;
    }

    /**
     * Submits and validates the nested forms first, which Table's filter form relies on, then this
     * form. An invalid nested form makes this form invalid too.
     */
    private Forward submitForm(Event evt) {
        setInvalid(false);

        Forward nested = null;
        Collection forms = new ArrayList();
        collect(this, forms, new ArrayList());
        for (Iterator i = forms.iterator(); i.hasNext();) {
            Form form = (Form) i.next();
            Forward result = form.submitForm(evt);
            if (form.isInvalid()) {
                setInvalid(true);
            }
            if (nested == null) {
                nested = result;
            }
        }

        Forward submitted = onSubmit(evt);
        Forward res = fireFormSubmitEvent(evt);
        if (submitted == null) {
            submitted = res;
        }

        Forward validated;
        if (isInvalid()) {
            validated = onValidationFailed(evt);
            res = fireFormValidationFailedEvent(evt);
        }
        else {
            validated = onValidate(evt);
            res = fireFormValidateEvent(evt);
        }
        if (validated == null) {
            validated = res;
        }

        if (validated != null) {
            return validated;
        }
        return (submitted != null) ? submitted : nested;
    }

    /**
     * Submits every field of this form that is not hidden. Fields submit their own children.
     */
    public Forward onSubmit(Event evt) {
        Forward forward = null;
        Collection fields = new ArrayList();
        collect(this, new ArrayList(), fields);
        for (Iterator i = fields.iterator(); i.hasNext();) {
            FormField field = (FormField) i.next();
            Forward result = field.onSubmit(evt);
            if (forward == null) {
                forward = result;
            }
        }
        return forward;
    }

    public Forward onValidate(Event evt) {
        return null;
    }

    public Forward onValidationFailed(Event evt) {
        return null;
    }

    /**
     * Collects the nested forms and the fields below the widget, looking through containers that
     * are neither, and skipping hidden widgets, which are not rendered.
     */
    private void collect(Widget widget, Collection forms, Collection fields) {
        for (Iterator i = widget.getChildren().iterator(); i.hasNext();) {
            Widget child = (Widget) i.next();
            if (child.isHidden()) {
                continue;
            }
            if (child instanceof Form) {
                forms.add(child);
            }
            else if (child instanceof FormField) {
                fields.add(child);
            }
            else {
                collect(child, forms, fields);
            }
        }
    }

    /**
     * Returns the absolute name of the button whose parameter was posted, or null. Buttons in
     * nested forms and fields count too.
     */
    public String findButtonClicked(Event evt) {
        Button button = findButton(this, evt);
        return (button != null) ? button.getAbsoluteName() : null;
    }

    private Button findButton(Widget widget, Event evt) {
        for (Iterator i = widget.getChildren().iterator(); i.hasNext();) {
            Widget child = (Widget) i.next();
            if (child instanceof Button && evt.getRequest().getParameter(child.getAbsoluteName()) != null) {
                return (Button) child;
            }
            Button button = findButton(child, evt);
            if (button != null) {
                return button;
            }
        }
        return null;
    }

    public Form getRootForm() {
        return findRootForm();
    }

    public Form getParentForm() {
        return findParentForm(getParent());
    }

    /**
     * The root form of the parent form, or this form when none is above it.
     */
    protected Form findRootForm() {
        Form form = getParentForm();
        return (form != null) ? form.getRootForm() : this;
    }

    /**
     * Returns the nearest Form at or above the widget, or null.
     */
    protected Form findParentForm(Widget widget) {
        while (widget != null && !(widget instanceof Form)) {
            widget = widget.getParent();
        }
        return (Form) widget;
    }

    public void addFormEventListener(FormEventListener listener) {
        formEventListenerList.add(listener);
    }

    /**
     * Listeners are iterated over a copy, and the first non-null Forward wins. The other fire
     * methods follow the same rule.
     */
    protected Forward fireFormSubmitEvent(Event event) {
        Forward forward = null;
        for (Iterator i = new ArrayList(formEventListenerList).iterator(); i.hasNext();) {
            FormEventListener fel = (FormEventListener) i.next();
            Forward result = fel.onSubmit(event);
            if (forward == null) {
                forward = result;
            }
        }
        return forward;
    }

    protected Forward fireFormValidateEvent(Event event) {
        Forward forward = null;
        for (Iterator i = new ArrayList(formEventListenerList).iterator(); i.hasNext();) {
            FormEventListener fel = (FormEventListener) i.next();
            Forward result = fel.onValidate(event);
            if (forward == null) {
                forward = result;
            }
        }
        return forward;
    }

    protected Forward fireFormValidationFailedEvent(Event event) {
        Forward forward = null;
        for (Iterator i = new ArrayList(formEventListenerList).iterator(); i.hasNext();) {
            FormEventListener fel = (FormEventListener) i.next();
            Forward result = fel.onValidationFailed(event);
            if (forward == null) {
                forward = result;
            }
        }
        return forward;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(String method) {
        this.method = method;
    }

    public boolean isInvalid() {
        return invalid;
    }

    public void setInvalid(boolean invalid) {
        this.invalid = invalid;
    }
}

package kacang.stdui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

import kacang.ui.Event;
import kacang.ui.Forward;

/**
 * A group of CheckBox or Radio children. Its value is the collection of the names of the checked
 * buttons.
 */
public class ButtonGroup extends FormField {

    public ButtonGroup() {
    }

    public ButtonGroup(String name) {
        super(name);
    }

    /**
     * Returns the CheckBox and Radio children only; Validator children are left out.
     */
    public Collection getButtons() {
        Collection buttons = new ArrayList();
        for (Iterator i = getChildren().iterator(); i.hasNext();) {
            Object child = i.next();
            if (child instanceof CheckBox) {
                buttons.add(child);
            }
        }
        return buttons;
    }

    public Object getValue() {
        Collection names = new ArrayList();
        for (Iterator i = getButtons().iterator(); i.hasNext();) {
            CheckBox button = (CheckBox) i.next();
            if (button.isChecked()) {
                names.add(button.getName());
            }
        }
        return names;
    }

    /**
     * Submits each button, then validates the group.
     */
    public Forward onSubmit(Event evt) {
        for (Iterator i = getButtons().iterator(); i.hasNext();) {
            CheckBox button = (CheckBox) i.next();
            button.onSubmit(evt);
        }
        performValidation(evt);
        return null;
    }

    public String getDefaultTemplate() {
        return "buttongroup";
    }
}

package kacang.stdui;

import java.util.Arrays;

import kacang.ui.Event;
import kacang.ui.Forward;

/**
 * Representation of a HTML checkbox. It posts its own name as the value. Ungrouped, the parameter
 * is its absolute name; in a group, the buttons share the parameter
 * &lt;parent absolute name&gt;*&lt;group name&gt;.
 */
public class CheckBox extends FormField {
    private String text;
    private boolean checked;
    private String groupName;

    public CheckBox() {
    }

    public CheckBox(String name) {
        super(name);
    }

    /**
     * The text is stored here directly, not through setText.
     */
    public CheckBox(String name, String text, boolean checked) {
        super(name);
        this.text = text;
        this.checked = checked;
    }

    /**
     * Returns "true" or "false".
     */
    public Object getValue() {
        return String.valueOf(isChecked());
    }

    /**
     * Checked when the value reads "true", ignoring case, or "1".
     */
    public void setValue(Object value) {
        String text = (value != null) ? value.toString() : null;
        setChecked(Boolean.valueOf(text).booleanValue() || "1".equals(text));
    }

    /**
     * Checked when its name is among the posted values; absent means unchecked.
     */
    public Forward onSubmit(Event evt) {
        String[] values = evt.getRequest().getParameterValues(getParameterName());
        setChecked(values != null && Arrays.asList(values).contains(getName()));
        performValidation(evt);
        return null;
    }

    /**
     * The request parameter this checkbox is posted under.
     */
    public String getParameterName() {
        if (groupName == null) {
            return getAbsoluteName();
        }
        // With parent "f.colour" and group "colour" this gives "f.colour*colour".
        return getParent().getAbsoluteName() + "*" + groupName;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getDefaultTemplate() {
        return "checkbox";
    }
}

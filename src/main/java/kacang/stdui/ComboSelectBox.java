package kacang.stdui;

import java.util.Iterator;
import java.util.Map;

import kacang.ui.Event;
import kacang.ui.Forward;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Representation of a pair of select boxes: options are moved from the left box to the right one
 * to choose them. Both value maps go from id to label; the value is the right map.
 */
public class ComboSelectBox extends FormField {
    public static final int DEFAULT_ROWS = 5;

    protected Map leftValues;
    protected Map rightValues;
    protected int rows;
    protected SelectBox leftSelect;
    protected SelectBox rightSelect;
    protected Button leftButton;
    protected Button rightButton;

    public ComboSelectBox() {
        leftValues = new SequencedHashMap();
        rightValues = new SequencedHashMap();
    }

    public ComboSelectBox(String name) {
        super(name);
        leftValues = new SequencedHashMap();
        rightValues = new SequencedHashMap();
    }

    public ComboSelectBox(String name, Map rightValues, Map leftValues) {
        super(name);
        this.rightValues = rightValues;
        this.leftValues = leftValues;
    }

    public ComboSelectBox(String name, Map leftValues) {
        super(name);
        this.leftValues = leftValues;
        rightValues = new SequencedHashMap();
    }

    /**
     * Rebuilds the two select boxes and the two buttons. The box must already be inside its form,
     * whose onSubmit selects all the right options so that they are posted.
     */
    public void init() {
        removeChildren();

        if (rows <= 0) {
            rows = DEFAULT_ROWS;
        }

        leftSelect = new SelectBox("leftSelect");
        leftSelect.setMultiple(true);
        leftSelect.setRows(rows);
        rightSelect = new SelectBox("rightSelect");
        rightSelect.setMultiple(true);
        rightSelect.setRows(rows);
        leftButton = new Button("leftButton");
        leftButton.setText(">>");
        rightButton = new Button("rightButton");
        rightButton.setText("<<");

        addChild(leftSelect);
        addChild(rightSelect);
        addChild(leftButton);
        addChild(rightButton);

        leftSelect.setOptionMap(leftValues);
        rightSelect.setOptionMap(rightValues);

        Form rootForm = getRootForm();
        if (rootForm != null) {
            String args = "('" + rootForm.getAbsoluteName() + "', '" + leftSelect.getAbsoluteName() + "', '" + rightSelect.getAbsoluteName() + "')";
            // Returning false from the click handler stops the button from submitting the form.
            leftButton.setOnClick("addMember" + args + "; return false;");
            rightButton.setOnClick("removeMember" + args + "; return false;");

            String onSubmit = (String) rootForm.getAttribute("onSubmit");
            if (onSubmit == null) {
                onSubmit = "";
            }
            if (onSubmit.indexOf("selectMembers" + args) < 0) {
                onSubmit += "; selectMembers" + args + ";";
                rootForm.setAttribute("onSubmit", onSubmit);
            }
        }
    }

    /**
     * The posted right options, in posted order, become the right values; every other known option
     * goes to the left. Posted ids that are not options are ignored.
     */
    public Forward onSubmit(Event evt) {
        Map options = new SequencedHashMap(leftValues);
        options.putAll(rightValues);

        Map right = new SequencedHashMap();
        String[] ids = evt.getRequest().getParameterValues(rightSelect.getAbsoluteName());
        if (ids != null) {
            for (int i = 0; i < ids.length; i++) {
                if (options.containsKey(ids[i])) {
                    right.put(ids[i], options.get(ids[i]));
                }
            }
        }

        Map left = new SequencedHashMap();
        for (Iterator i = options.keySet().iterator(); i.hasNext();) {
            Object id = i.next();
            if (!right.containsKey(id)) {
                left.put(id, options.get(id));
            }
        }

        setLeftValues(left);
        setRightValues(right);
        performValidation(evt);
        return null;
    }

    /**
     * Returns the right values.
     */
    public Object getValue() {
        return rightValues;
    }

    public Map getLeftValues() {
        return leftValues;
    }

    /**
     * The map is handed on to the left select box as its options.
     */
    public void setLeftValues(Map leftValues) {
        this.leftValues = leftValues;
        if (leftSelect != null) {
            leftSelect.setOptionMap(leftValues);
        }
    }

    public Map getRightValues() {
        return rightValues;
    }

    public void setRightValues(Map rightValues) {
        this.rightValues = rightValues;
        if (rightSelect != null) {
            rightSelect.setOptionMap(rightValues);
        }
    }

    public String getDefaultTemplate() {
        return "comboSelectBox";
    }
}

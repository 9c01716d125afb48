/*
 * Builds a two-list picker whose right list is a SortableSelectBox, with two buttons that move
 * entries between the lists through client-side script. init rebuilds the children and, when a
 * root form exists, wires the buttons and appends a selectMembers call to the form's onSubmit
 * attribute. setParent removes that call from the old root form before the widget is reattached.
 */
package kacang.stdui;

import java.util.Map;

import kacang.ui.Widget;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Representation of a combo select box with sorting feature for the right list box
 */

public class SortableComboSelectBox extends ComboSelectBox {
    protected static String DEFAULT_TEMPLATE = "sortableComboSelectBox";

    public SortableComboSelectBox() {
        leftValues = new SequencedHashMap();
        rightValues = new SequencedHashMap();
    }

	public SortableComboSelectBox(String name) {
		super(name);
	}

	public SortableComboSelectBox(String name, Map rightValues, Map leftValues) {
		super(name, rightValues, leftValues);

	}

	public SortableComboSelectBox(String name, Map leftValues) {
		super(name, leftValues);
	}

	/**
	 * Initialise the combo picker.
	 */
	public void init() {
		// Clears existing children so that repeated init calls do not add the lists and buttons
		// twice.
		removeChildren();

		// Zero or negative rows fall back to DEFAULT_ROWS.
		if (rows <= 0) {
			rows = DEFAULT_ROWS;
		}

		leftSelect = new SelectBox("leftSelect");
		leftSelect.setMultiple(true);
		leftSelect.setRows(rows);
		rightSelect = new SortableSelectBox("rightSelect");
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

		if (getRootForm() != null) {
			leftButton.setOnClick("addMember('" + getRootForm().getAbsoluteName() + "', '" + leftSelect.getAbsoluteName() + "', '" + rightSelect.getAbsoluteName() + "'); return false;");
			rightButton.setOnClick("removeMember('" + getRootForm().getAbsoluteName() + "', '" + leftSelect.getAbsoluteName() + "', '" + rightSelect.getAbsoluteName() + "'); return false;");
		}

		Form rootForm = getRootForm();
		String onSubmit = "";
		if (rootForm != null) {
			onSubmit = (String) rootForm.getAttribute("onSubmit");
			if (onSubmit == null) { onSubmit = ""; }
			// Appends only when selectMembers is absent, so repeated init calls add a single call;
			// a null attribute counts as empty, giving "; selectMembers('form', 'left', 'right');"
			// with the absolute names in quotes.
			if (onSubmit.indexOf("selectMembers") < 0) {
				onSubmit += "; selectMembers('" + getRootForm().getAbsoluteName() + "', '" + leftSelect.getAbsoluteName() + "', '" + rightSelect.getAbsoluteName() + "');";
				rootForm.setAttribute("onSubmit", onSubmit);
			}
		}
	}

	/**
	 * Called when the parent is set. Strips the selectMembers call from the current root form's onSubmit.
	 */
	public void setParent(Widget parent) {
		String onSubmit = "";
		// The root form is looked up before super.setParent, so the call is removed from the form
		// this widget is leaving; only the first occurrence of the word selectMembers is cut and
		// replaced by a space, and the text after it is kept.
		Form rootForm = getRootForm();
		if (rootForm != null) {
			onSubmit = (String) rootForm.getAttribute("onSubmit");
			if (onSubmit == null) { onSubmit = ""; }
			else if (onSubmit.indexOf("selectMembers") >= 0) {
				int index = onSubmit.indexOf("selectMembers");
				onSubmit = onSubmit.substring(0, index) + " " + onSubmit.substring(index + "selectMembers".length());
				rootForm.setAttribute("onSubmit", onSubmit);
			}
		}

		super.setParent(parent);
	}

	public String getDefaultTemplate() {
		return DEFAULT_TEMPLATE;
	}
}

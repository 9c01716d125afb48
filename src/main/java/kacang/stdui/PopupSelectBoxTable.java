package kacang.stdui;

/**
 * Representation of a table which operates on a PopupSelectBox. This is required for complex behavior, eg. filters, actions.
 * Normal tables can be used, but the filters/actions will affect the entire page. With this class, filters/actions
 * can be made to perform on the popup select box.
 */
public class PopupSelectBoxTable extends Table {
	PopupSelectBox popupSelectBox;

	public PopupSelectBoxTable() {
		super();
	}

	public PopupSelectBoxTable(String name) {
		super(name);
	}

	/**
	 * Uses the parent form as root, so filters and actions submit within the popup form instead of
	 * the whole page.
	 */
	public Form getRootForm() {
		return getParentForm();
	}

	public void setModel(TableModel tableModel) {
		super.setModel(tableModel);
		// The model receives the box set at this moment; a later setPopupSelectBox does not reach
		// an already-set model.
		if (tableModel instanceof PopupSelectBoxTableModel) {
			((PopupSelectBoxTableModel) tableModel).setPopupSelectBox(getPopupSelectBox());
		}
	}

	public PopupSelectBox getPopupSelectBox() {
		return popupSelectBox;
	}

	public void setPopupSelectBox(PopupSelectBox popupSelectBox) {
		this.popupSelectBox = popupSelectBox;
	}
}

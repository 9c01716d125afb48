package kacang.stdui;

import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

/**
 * Representation of a table model used in a popup select box. Only the "select" action
 * is handled; it sets the selected keys as the IDs of the popup select box.
 */
public abstract class PopupSelectBoxTableModel  extends TableModel {
	PopupSelectBox popupSelectBox;

	public PopupSelectBox getPopupSelectBox() {
		return popupSelectBox;
	}

	public void setPopupSelectBox(PopupSelectBox popupSelectBox) {
		this.popupSelectBox = popupSelectBox;
	}

	/**
	 * Only the "select" action is handled; any other action, or a missing select box, returns
	 * null. The selected keys become the box's ids, and any exception is logged and forwards to
	 * "error".
	 */
	public Forward processAction(Event event, String action, String[] selectedKeys) {
		try {
			if (PopupSelectBox.FORWARD_SELECT.equals(action)) {
				if (getPopupSelectBox() == null) {
					return null;
				}

				// Null keys clear the box's options, as setIds does.
				getPopupSelectBox().setIds(selectedKeys);

				return new Forward(PopupSelectBox.FORWARD_SELECT);
			}
			else {
				return null;
			}
		} catch (Exception e) {
				Log.getLog(getClass()).error("Error processing action " + action + ": " + e.toString(), e);
				return new Forward(PopupSelectBox.FORWARD_ERROR);
		}
	}
}

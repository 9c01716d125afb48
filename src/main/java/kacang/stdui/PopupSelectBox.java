/*
 * Provides a sortable select box whose options a subclass builds from string ids, plus a nested
 * panel and form for picking ids from a table. init adds the panel and form, and the form's
 * constructor asks the subclass for the table. initForm then links a PopupSelectBoxTable back to
 * this box before initialising it. A table selection or a submit ends in setIds, which turns ids
 * into an option map through generateOptionMap and copies it into this box and the form's
 * sbOptions list.
 */
package kacang.stdui;

import java.util.Collection;
import java.util.Map;

import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Representation of a popup select box with a form and table to select the objects to add to the SelectBox.
 */
public abstract class PopupSelectBox extends SortableSelectBox {
	public static final String FORWARD_ERROR = "error";
	public static final String FORWARD_SELECT = "select";

	Panel popupPanel;
	PopupSelectBoxForm popupForm;
	Panel pOptions;
	SelectBox sbOptions;
	Table popupTable;
	boolean sortable;

	public PopupSelectBox() {
        setSortable(true);
    }

	public PopupSelectBox(String name) {
        super(name);
        setSortable(true);
    }

	public void init() {
		super.init();
		initSelectBox();
	}

	public boolean isSortable() {
		return sortable;
	}

	public void setSortable(boolean sortable) {
		this.sortable = sortable;
	}

	public String[] getIds() {
		Map optionMap = getOptionMap();
		if (optionMap != null) {
			Collection idSet = optionMap.keySet();
			// Removing from the key-set view also deletes the blank-key entry from the option map
			// itself, so the returned ids never include an empty key.
			idSet.remove("");
			return (String[]) idSet.toArray(new String[0]);
		}
		else return new String[0];
	}

	/**
	 * A null array clears the options; if generateOptionMap throws, the error is logged and the
	 * previous options stay.
	 */
	public void setIds(String[] ids) {
		if (ids != null) {
			try {
				Map optionMap = generateOptionMap(ids);
				setOptionMap(optionMap);
				if (sbOptions != null) {
					sbOptions.setOptionMap(optionMap);
				}
			} catch (Exception e) {
				Log.getLog(getClass()).error("Error setting options: " + e.toString(), e);
			}
		}
		else {
			setOptionMap(new SequencedHashMap());
		}
	}

	public void initSelectBox() {
		popupPanel = new Panel("popupPanel");
		popupForm = new PopupSelectBoxForm("popupForm");

		addChild(popupPanel);

		popupPanel.addChild(popupForm);
		// initForm(this) must run before init so that a PopupSelectBoxTable already knows its
		// owning box when the table initialises.
		popupForm.initForm(this);
		popupForm.init();
	}


	/**
	 * After the submit, regenerates the option map from the keys of the current options.
	 */
	public Forward onSubmit(Event event) {
		Forward forward = super.onSubmit(event);
		Map optionMap = getOptionMap();
		if (optionMap != null) {
			// Feeds the current keys back through setIds, so labels are regenerated by
			// generateOptionMap and sbOptions receives the same map.
			String[] idArray = (String[]) optionMap.keySet().toArray(new String[0]);
			setIds(idArray);
		}
		return forward;
	}

	public String getDefaultTemplate() {
		return "popupSelectBox";
	}

	public Form getPopupForm() {
		return popupForm;
	}

	protected abstract Table initPopupTable();

	protected abstract Map generateOptionMap(String[] ids);

	public class PopupSelectBoxForm extends Form {
		public PopupSelectBoxForm() {
			super();
			// Runs during construction, so the subclass's initPopupTable must work before init has
			// run; a table without a name is named popupTable.
			popupTable = initPopupTable();
			if (popupTable.getName() == null) {
				popupTable.setName("popupTable");
			}
			addChild(popupTable);
		}

		public PopupSelectBoxForm(String name) {
			super(name);
			popupTable = initPopupTable();
			if (popupTable.getName() == null) {
				popupTable.setName("popupTable");
			}
			addChild(popupTable);
		}

		public void initForm(PopupSelectBox popup) {
			if (popupTable instanceof PopupSelectBoxTable) {
				((PopupSelectBoxTable) popupTable).setPopupSelectBox(popup);
			}
			popupTable.init();
		}

		/**
		 * This form reports itself as the root form and reports no parent, so form lookups from
		 * the table stop at the popup form.
		 */
		public Form getRootForm() {
			return this;
		}

		public Form getParentForm() {
			return null;
		}

		protected Form findRootForm() {
			return this;
		}

		protected Form findParentForm(Widget widget) {
			return widget == this ? this : null;
		}

		public void init() {
			initForm();
		}

		public void onRequest(Event event) {
			initForm();
		}

		public void initForm() {
			setMethod("POST");
			// Clears all children and creates a new, empty sbOptions on every init and every
			// request until setIds fills it again; the same popupTable instance is re-added.
			removeChildren();

			sbOptions = new SortableSelectBox("sbOptions");
			addChild(sbOptions);

			addChild(popupTable);
		}

		public String getDefaultTemplate() {
			return "popupSelectBoxForm";
		}

		public Table getPopupTable() {
			return popupTable;
		}
	}
}

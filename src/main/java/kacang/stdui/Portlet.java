/*
 * Panel that minimizes, restores and closes its children in response to the et request parameter.
 * Minimize and close hide every visible child and record its absolute name in nonHiddenSet.
 * Maximize unhides only those children and empties the set, so children that were hidden
 * beforehand stay hidden.
 */
package kacang.stdui;

import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;

/**
 * Inherits the Panel class. Able to minimize and maximize children.
 */
public class Portlet extends Panel {
	public static final String PARAMETER_KEY_MINIMIZE = "min";
	public static final String PARAMETER_KEY_MAXIMIZE = "max";
	public static final String PARAMETER_KEY_CLOSE = "close";

	private boolean minimized;
	private boolean permanent;

	/**
	 * Stores the absolute names of the children that were previously not hidden,
	 * so that they can be unhidden when we maximize again.
	 */
	private Set nonHiddenSet = new HashSet();

	public Portlet() {}

	public Portlet(String name) {
        super(name);
    }

    /* Override methods below */
	public String getDefaultTemplate() {
		return "portlet";
	}

    /* Methods below */
	public boolean isMinimized() {
		return minimized;
	}

	public void setMinimized(boolean minimized) {
		this.minimized = minimized;
	}

	public boolean isPermanent() {
		return permanent;
	}

	public void setPermanent(boolean permanent) {
		this.permanent = permanent;
	}

	public Forward actionPerformed(Event evt) {
		Forward forward;
		// The values min, max and close pick a handler; any other or absent value picks none, and
		// the panel's own action handling still runs afterward in every case.
		String eventType = evt.getRequest().getParameter("et");
		if (PARAMETER_KEY_MINIMIZE.equals(eventType)) {
			forward = onMinimize(evt);
		} else if (PARAMETER_KEY_MAXIMIZE.equals(eventType)) {
			forward = onMaximize(evt);
		} else if (PARAMETER_KEY_CLOSE.equals(eventType)) {
			forward = onClose(evt);
		}
		else {
			forward = null;
		}
		Forward res = super.actionPerformed(evt);
		// The handler's forward is used only when it is non-null; each handler here returns null,
		// so the superclass result is what comes back.
		if (forward == null) { forward = res; }
		return forward;
	}


	public Forward onMinimize(Event evt) {
		setMinimized(true);
		Iterator i = getChildren().iterator();
		while (i.hasNext()) {
			Widget child = (Widget) i.next();
			if (!child.isHidden()) {
				nonHiddenSet.add(child.getAbsoluteName());
				child.setHidden(true);
			}
		}

		return null;
	}

	public Forward onMaximize(Event evt) {
		setMinimized(false);
		Iterator i = getChildren().iterator();
		while (i.hasNext()) {
			Widget child = (Widget) i.next();
			if (nonHiddenSet.contains(child.getAbsoluteName())) {
				child.setHidden(false);
			}
		}
		// A fresh set means a later minimize records only the children that are visible at that
		// time.
		nonHiddenSet = new HashSet();
		return null;
	}


    public Forward onClose(Event evt) {
        // Hides the portlet itself as well as its children, but leaves the minimized flag
        // unchanged.
        setHidden(true);
		Iterator i = getChildren().iterator();
		while (i.hasNext()) {
			Widget child = (Widget) i.next();
			if (!child.isHidden()) {
				nonHiddenSet.add(child.getAbsoluteName());
				child.setHidden(true);
			}
		}
		return null;
    }
}

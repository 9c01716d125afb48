/*
 * A widget that exposes an arbitrary model object to the "tree" template, along with the property
 * names that template reads from each node. When an action arrives, it records the "id" request
 * parameter as the selected node and then hands the event to the base Widget.
 */
package kacang.stdui;

import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.Widget;

public class Tree extends Widget {
    private Object model;
    /**
     * Name of the node property holding each node's identifier. It defaults to "id".
     */
    private String displayId = "id";
    /**
     * Name of the node property shown as the node's label. It defaults to "name".
     */
    private String displayProperty = "name";
    private String displayTitle;
    /**
     * Name of the node property that holds a node's child nodes. It defaults to "children".
     */
    private String childrenProperty = "children";
    /**
     * Identifier of the node chosen in the last action. It is null until an action arrives or
     * setSelectedId is called.
     */
    private String selectedId;

    public Tree() {
        super();
    }

    public Tree(String name) {
        super(name);
    }

    public Object getModel() {
        return model;
    }

    public void setModel(Object model) {
        this.model = model;
    }

    public String getDisplayProperty() {
        return displayProperty;
    }

    public void setDisplayProperty(String displayProperty) {
        this.displayProperty = displayProperty;
    }

    public String getChildrenProperty() {
        return childrenProperty;
    }

    public void setChildrenProperty(String childrenProperty) {
        this.childrenProperty = childrenProperty;
    }

    public String getDisplayId() {
        return displayId;
    }

    public void setDisplayId(String displayId) {
        this.displayId = displayId;
    }

    public String getDisplayTitle() {
        return displayTitle;
    }

    public void setDisplayTitle(String displayTitle) {
        this.displayTitle = displayTitle;
    }

    public String getSelectedId() {
        return selectedId;
    }

    public void setSelectedId(String selectedId) {
        this.selectedId = selectedId;
    }

    public String getDefaultTemplate() {
        return "tree";
    }

    /**
     * The selection is stored before delegating, so it is already in place while the superclass
     * handles the event. A request without an "id" parameter clears it to null.
     */
    public Forward actionPerformed(Event evt) {
        setSelectedId(evt.getRequest().getParameter("id"));

        return super.actionPerformed(evt);
    }
}

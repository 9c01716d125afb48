package kacang.ui;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import kacang.runtime.ui.Displayable;

import org.apache.commons.collections.SequencedHashMap;

/**
 * The base class for the widget architecture.<br>
 * <p/>
 * Widgets form a tree of named children, hold attributes and forwards,
 * and pass action and request events on to their registered listeners.<br>
 */
public abstract class Widget implements HtmlAttributes, EventListener, RequestEventListener, Displayable, Serializable {
    /**
     * This separates the widget heirechy
     */
    public static final String SEPARATOR_WIDGET = ".";

    /**
     * The register name of the default template
     */
    public static final String DEFAULT_TEMPLATE = "widget";

    /**
     * Cache of the dotted path from the root. It is rebuilt only by setParent, or on first read
     * while it is still null.
     */
    private WidgetManager widgetManager;
    private String absoluteName;
    protected String name;
    protected Widget parent;
    protected Map childMap;
    protected Map attributeMap;
    protected List eventListenerList;
    protected List requestListenerList;
    protected String template;
    protected boolean hidden;
    protected Map forwardMap;
    protected String permission;
    protected String message;

    // html attributes
    protected int colspan = 1;
    protected int rowspan = 1;
    protected String align = ALIGN_LEFT;
    protected String valign = VALIGN_TOP;

    public Widget() {
        // SequencedHashMap keeps insertion order, so children, attributes and forwards come back
        // in the order they were added.
        childMap = new SequencedHashMap();
        eventListenerList = new ArrayList();
        requestListenerList = new ArrayList();
        attributeMap = new SequencedHashMap();
        forwardMap = new SequencedHashMap();
    }


    public Widget(String name) {
        this();
        setName(name);
    }

    /**
     * when it is finished constructing the widget, it is init
     */
    public void init() {
    }

    public String getDefaultTemplate() {
        return DEFAULT_TEMPLATE;
    }

    public Forward actionPerformed(Event evt) {
        return fireActionEvent(evt);
    }

    public void onRequest(Event evt) {
        fireRequestEvent(evt);
    }

    /**
     * Fires an action event
     *
     * @param event the event to fire
     * @return the forward
     */
    protected Forward fireActionEvent(Event event) {
        Forward forward = null;

        // Iterating over a copy lets a listener add or remove listeners while the event is
        // dispatched. Listeners added during dispatch are not called for this event.
        Iterator i = new ArrayList(eventListenerList).iterator();
        while (i.hasNext()) {
            EventListener ael = (EventListener) i.next();
            Forward result = ael.actionPerformed(event);
            // Every listener runs, but only the first non-null forward is kept. For example,
            // results null, A, B return A.
            if (forward == null) {
                forward = result;
            }
        }
        return forward;
    }

    /**
     * Fires an request event
     *
     * @param evt the event to fire
     */
    protected void fireRequestEvent(Event evt) {
        // Iterating over a copy lets a listener change the list during dispatch.
        Iterator i = new ArrayList(requestListenerList).iterator();
        while (i.hasNext()) {
            RequestEventListener rel = (RequestEventListener) i.next();
            rel.onRequest(evt);
        }
    }

    /**
     * adds a request event listener
     *
     * @param rel the request event listener to add
     */
    public void addRequestListener(RequestEventListener rel) {
        requestListenerList.add(rel);
    }

    /**
     * removes a request event listener
     *
     * @param rel the request event listener to remove
     */
    public void removeRequestListener(RequestEventListener rel) {
        requestListenerList.remove(rel);
    }

    /**
     * return a list of RequestEventListener
     *
     * @return a list of RequestEventListener
     */
    public Collection getRequestEventListenerList() {
        // This is the live list, so changes to it affect the next dispatch.
        return requestListenerList;
    }

    /**
     * adds an action listener
     *
     * @param ael the action event listener to add
     */
    public void addEventListener(EventListener ael) {
        eventListenerList.add(ael);
    }

    /**
     * Removes the widget listener for ActionEvent
     *
     * @param ael the action event listener to remove
     */
    public void removeEventListener(EventListener ael) {
        eventListenerList.remove(ael);
    }

    /**
     * return a list of ActionEventListener
     *
     * @return a list of ActionEventListener
     */
    public Collection getEventListenerList() {
        return eventListenerList;
    }

    public String getPermission() {
        return permission;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }

    /**
     * Find and return the child object
     *
     * @param name the name of the child object
     * @return a child widget
     */
    public Widget getChild(String name) {
        return (Widget) childMap.get(name);
    }

    /**
     * Return a list of child objects
     *
     * @return a list of child objects
     */
    public Collection getChildren() {
        return new ArrayList(childMap.values());
    }

    /**
     * Return the map of child objects
     *
     * @return the map of child objects
     */
    public Map getChildMap() {
        // A HashMap copy, so child order is not kept here, unlike getChildren.
        return new HashMap(childMap);
    }

    /**
     * Adds a child object to this object
     *
     * @param child - child object to add
     */
    public void addChild(Widget child) {
        // A null child, or a child with a null or blank name, cannot be added.
        if (child == null || child.getName() == null || child.getName().trim().length() == 0) {
            throw new RuntimeException("Widget " + child + " must have a name");
        }
        // Membership is tested with equals, which compares absolute names. The map key is the
        // plain name, so an unmatched child with the same name replaces the earlier entry.
        if (!this.childMap.values().contains(child)) {
            this.childMap.put(child.getName(), child);
            // setParent rebuilds the absolute names of the child and its whole subtree.
            child.setParent(this);
            // A manager already set on the child is kept. Only a missing one is inherited from
            // this parent.
            if (child.getWidgetManager() == null) {
                child.setWidgetManager(getWidgetManager());
            }
        }
    }

    /**
     * Removes a child object from this object
     *
     * @param child - child object to remove
     */
    public void removeChild(Widget child) {
        if (this.childMap.values().contains(child)) {
            // The entry is removed by plain name, which is the key addChild used.
            this.childMap.remove(child.getName());
            // Detaching makes the child's absolute name its own name again, and refreshes its
            // subtree.
            child.setParent(null);
        }
    }

    /**
     * Removes all the child object from this object
     */
    public void removeChildren() {
        if (getChildren() != null) {
            // Removal works from a snapshot, so removeChild never changes the map being iterated.
            Collection snapshot = new ArrayList();
            for (Iterator i = getChildren().iterator(); i.hasNext();) {
                snapshot.add(i.next());
            }
            for (Iterator i = snapshot.iterator(); i.hasNext();) {
                removeChild((Widget)i.next());
            }
        }
    }

    /**
     * Returns the parent of this object.
     *
     * @return the parent object.
     */
    public Widget getParent() {
        return parent;
    }

    /**
     * Sets the parent object of this object.
     */
    public void setParent(Widget parent) {
        this.parent = parent;
        // The parent must be assigned before this call, because generateAbsoluteName reads
        // getParent.
        absoluteName = generateAbsoluteName();
        //fix the children absolute names if the parent changes
        Collection children = getChildren();
        for (Iterator i = children.iterator(); i.hasNext();) {
            Widget child = (Widget) i.next();
            // Re-setting this widget as the parent makes each child regenerate its name, and this
            // recurses down the tree.
            child.setParent(this);
        }
    }

    /**
     * returns the absolute name of this widget.
     * This is the names of all its parents followed by its own name
     *
     * @return the absolute name of this widget
     */
    public String getAbsoluteName() {
        if (absoluteName == null) {
            absoluteName = generateAbsoluteName();
        }
        return absoluteName;
    }

    /**
     * generates the absolute name of this widget from all it's parents names
     *
     * @return the absolute name of this widget
     */
    protected String generateAbsoluteName() {
        // For example, parent "page" and name "form" give "page.form". With no parent the result
        // is just the name.
        return (getParent() != null) ? getParent().getAbsoluteName() + SEPARATOR_WIDGET + getName() : getName();
    }

    /**
     * returns the name of this widget
     *
     * @return the widget name
     */
    public String getName() {
        return name;
    }


    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Returns the widgetManager.
     */
    public WidgetManager getWidgetManager() {
        return widgetManager;
    }

    /**
     * @param widgetManager The widgetManager to set.
     */
    public void setWidgetManager(WidgetManager widgetManager) {
        this.widgetManager = widgetManager;
    }

    /**
     * returns the template to use
     *
     * @return the template name
     */
    public String getTemplate() {
        // A null template falls back to getDefaultTemplate, which subclasses override.
        return (template != null) ? template : getDefaultTemplate();
    }

    /**
     * set the template to use
     *
     * @param template the template name
     */
    public void setTemplate(String template) {
        this.template = template;
    }

    /**
     * returns true if the widget is hidden
     *
     * @return true if the widget is hidden
     */
    public boolean isHidden() {
        return hidden;
    }

    /**
     * sets true if the widget is hidden
     *
     * @param hidden true if the widget is hidden
     */
    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    /**
     * returns the message
     *
     * @return the message
     */
    public String getMessage() {
        return message;
    }

    /**
     * sets the message
     *
     * @param message the message
     */
    public void setMessage(String message) {
        this.message = message;
    }

    /**
     * When checking for equals, this checks for the equality of the absolute name
     *
     * @param obj object to check for equality
     * @return true if it is equals
     */
    public boolean equals(Object obj) {
        // Two distinct widgets with the same path are equal. The hash code changes whenever the
        // widget is re-parented.
        return (obj != null && obj instanceof Widget && this.getAbsoluteName().equals(((Widget) obj).getAbsoluteName()));
    }

    /**
     * Generate the hashcode using the absolute name
     */
    public int hashCode() {
        return this.getAbsoluteName().hashCode();
    }

    /**
     * Return the absolute name and the class name
     */
    public String toString() {
        return this.getClass().getName() + ":" + getAbsoluteName();
    }

    /**
     * the colspan of an html element
     *
     * @return the colspan of an html element
     */
    public int getColspan() {
        return colspan;
    }

    public void setColspan(int colspan) {
        this.colspan = colspan;
    }


    /**
     * the rowspan of an html element
     *
     * @return the rowspan of an html element
     */
    public int getRowspan() {
        return rowspan;
    }

    public void setRowspan(int rowspan) {
        this.rowspan = rowspan;
    }


    /**
     * the alignment of an html element
     *
     * @return the alignment of an html element
     */
    public String getAlign() {
        return align;
    }

    public void setAlign(String align) {
        this.align = align;
    }


    /**
     * the valign of an html element
     *
     * @return the valign of an html element
     */
    public String getValign() {
        return valign;
    }

    public void setValign(String valign) {
        this.valign = valign;
    }

    
    /*-------------------------------------------
     *  ATTRIBUTES
     *-------------------------------------------*/
    /**
     * generic setAttribute method
     */
    public void setAttribute(String key, Object value)
    {
        // Attributes keep insertion order. getAttributeMap returns this live map.
        attributeMap.put(key, value);
    }

    /**
     * sets multiple attributes
     */
    public void setAttributeMap(Map attributeMap)
    {
        // Merges the given entries. Existing keys are overwritten and all other keys are kept.
        this.attributeMap.putAll(attributeMap);
    }

    /**
     * generic getAttribute method
     */
    public Object getAttribute(String key)
    {
        return attributeMap.get(key);
    }

    /**
     * return all the attribute
     */
    public Map getAttributeMap()
    {
        return attributeMap;
    }

    /**
     * removes the specific attribute
     * @param key, attribute name
     */
    public void removeAttribute(String key)
    {
        attributeMap.remove(key);
    }

	public void addForward(Forward forward) {
		 // Forwards are keyed by name, so adding one with an existing name replaces it.
		 forwardMap.put(forward.getName(), forward);
	}

    public void removeForward(Forward forward) {
     	forwardMap.remove(forward.getName());
    }

    public Map getForwardMap() {
        return forwardMap;
    }

    public Forward getForward(String name) {
        return (Forward) forwardMap.get(name);
    }
}

package kacang.ui.menu;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;

/**
 * Value object for a specific menu item page
 */
public class MenuItem implements Serializable
{
    private String label;
    private String link;
    private String target;
    private String include;
    private String icon;
    private Collection menuItems;

    public MenuItem()
    {
        // Empty strings and an empty list mean a new item is a header, and addMenuItem works on it
        // at once.
        label = "";
        link = "";
        target = "";
        include = "";
        icon = "";
        menuItems = new ArrayList();
    }

    public MenuItem(String label, String link, String target, String include, String icon, Collection menuItems)
    {
        this.label = label;
        this.link = link;
        this.target = target;
        this.include = include;
        this.icon = icon;
        // The collection is stored as given, so a null one makes addMenuItem throw, and a shared
        // one is changed by addMenuItem.
        this.menuItems = menuItems;
    }

    /**
     * Returns true if this menu is a header
     * This will occur if both link and include are null or "".
     *
     * @return true if this menu is a header
     */
    public boolean isHeader()
    {
        // A header has neither a link nor an include. Unlike isLinked, this test does not trim, so
        // link " " is neither a header nor linked.
        if((link != null && !"".equals(link)) || (include != null && !"".equals(include))) return false;
        return true;
    }

    /**
     * Returns true if this menu is a linked menu
     *
     * @return true if this menu is a linked menu item
     */
    public boolean isLinked() {
        return link != null && link.trim().length() > 0;
    }

    /**
     * Adds a sub menu
     *
     * @param item the menu to add
     */
    public void addMenuItem(MenuItem item)
    {
        this.menuItems.add(item);
    }

    /**
     * Removes a sub menu
     *
     * @param item the menu to remove
     */
    public void removeMenuItem(MenuItem item)
    {
        this.menuItems.remove(item);
    }

    /**
     * @return Returns the label.
     */
    public String getLabel() {
        return label;
    }

    /**
     * @param label The label to set.
     */
    public void setLabel(String label) {
        this.label = label;
    }

    /**
     * @return Returns the link.
     */
    public String getLink() {
        return link;
    }

    /**
     * @param link The link to set.
     */
    public void setLink(String link) {
        this.link = link;
    }

    /**
     * @return Returns the target.
     */
    public String getTarget() {
        return target;
    }

    /**
     * @param target The target to set.
     */
    public void setTarget(String target) {
        this.target = target;
    }

    /**
     * @return Returns the include.
     */
    public String getInclude() {
        return include;
    }

    /**
     * @param include The include to set.
     */
    public void setInclude(String include) {
        this.include = include;
    }

    /**
     * @return Returns the icon.
     */
    public String getIcon() {
        return icon;
    }

    /**
     * @param icon The icon to set.
     */
    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * @return Returns the menuItems.
     */
    public Collection getMenuItems() {
        // Returns the live collection, so changes to it change this item.
        return menuItems;
    }

    /**
     * @param menuItems The menuItems to set.
     */
    public void setMenuItems(Collection menuItems) {
        this.menuItems = menuItems;
    }

}

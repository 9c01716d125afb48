package kacang.ui.menu;

import java.io.Serializable;

/**
 * One entry of the application menu read from the menu-items section of the configuration.
 */
public class MenuItemObject implements Serializable {
    private String title;
    private String link;
    private String icon;
    private String permission;

    public void setTitle(String title) {
        this.title = title;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setPermission(String permission) {
        this.permission = permission;
    }
}

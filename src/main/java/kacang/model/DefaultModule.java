/*
 * Base module that holds a Dao, a resource bundle and a permission list, all set from outside, and
 * looks up localized messages in that bundle; init and destroy do nothing unless overridden.
 */
package kacang.model;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.ResourceBundle;

/**
 * Abstract classes that all Modules should extend
 */
public abstract class DefaultModule implements Module {

    private static final Object[] emptyArray = new Object[] { // cache this empty array

  };

    private Dao dao;
    private ResourceBundle bundle;
    /**
     * Stays null until setPermission(Collection) is called, so calling setPermission(String)
     * before that throws NullPointerException.
     */
    private ArrayList permissions;

    /**
     * Initialize this Module.
     */
    public void init() {}

    /**
     * Destroy this Module.
     */
    public void destroy() {}

    public Dao getDao() {
        return dao;
    }

    public void setDao(Dao dao) {
        this.dao = dao;
    }

    public ResourceBundle getResourceBundle() {
        return bundle;
    }

    public void setResourceBundle(ResourceBundle bundle) {
        this.bundle = bundle;
    }

    public Collection getPermissions() {
        return permissions;
    }

    public void setPermission(Collection permissions) {
        // The cast accepts only an ArrayList or a subclass; any other Collection throws
        // ClassCastException. The list is kept, not copied.
        this.permissions = (ArrayList) permissions;
    }

    public void setPermission(String permission) {
        permissions.add(permission);
    }

    public String getMessage(String key) {
        return getMessage(key, "", emptyArray);
    }

    public String getMessage(String key, Object[] args) {
        return getMessage(key, "", args);
    }

    public String getMessage(String key, String defaultMessage) {
        return getMessage(key, defaultMessage, emptyArray);
    }

    /**
     * Unlike Application's version, any failure, including a missing key or no bundle, returns
     * defaultMessage unformatted; e.g. missing key, default "Hi {0}" and args {"x"} give "Hi {0}".
     */
    public String getMessage(String key, String defaultMessage, Object[] args) {
        String message = null;

        try {
            message = getResourceBundle().getString(key);
            if (args != null && args.length > 0) {
                message = MessageFormat.format(message, args);
            }
        }
        catch (Exception e) {
            message = defaultMessage;
        }

        return message;
    }
}

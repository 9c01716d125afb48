/*
 * Builds a check-box form of every permission the application offers, grouped by module, and reads
 * back which ones are ticked. init takes the application's permissions map and adds one CheckBox
 * child per permission. It also keeps two ordered maps: one keyed by module for lookup, and one
 * keyed by the module's display label for the template. Check boxes are named with '_' in place of
 * '.', so getPermissions(module, checked) converts each stored dotted name the same way to find
 * its box. init must run before the read-back methods.
 */
package kacang.services.security.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.stdui.CheckBox;
import kacang.stdui.Form;

import org.apache.commons.collections.SequencedHashMap;

public class PermissionsForm extends Form {

    private static String DEFAULT_TEMPLATE = "security/permissionsForm";

    /**
     * After init, maps each module that has at least one permission to a list of its dotted
     * permission names; modules with empty lists are left out.
     */
    private Map permissions;
    /**
     * Maps each module's label to the check-box names of that module, in the application map's
     * order.
     */
    private Map permissionsForDisplay;

    public PermissionsForm() {
    }

    public PermissionsForm(String name) {
        super(name);
    }

    public void init() {
        removeChildren();

        Map offeredPermissions = new SequencedHashMap();
        this.permissionsForDisplay = new SequencedHashMap();
        Application application = Application.getInstance();
        permissions = application.getPermissionsMap();

        for (Iterator i = permissions.keySet().iterator(); i.hasNext();) {
            String module = (String) i.next();
            
            String moduleLabel = application.getMessage(module, module);

            // Works on a copy because list.set below rewrites the entries, which would otherwise
            // change the application's own list.
            ArrayList list = new ArrayList((ArrayList) permissions.get(module));

            if (list.size() > 0) {
                for (int count = 0; count <= list.size() - 1; count++) {
                    // create a checkbox list
                    String permission = ((String) list.get(count)).replace('.', '_');
                    // A permission "a.b.c" gives a box named "a_b_c", labelled with the message
                    // for "a.b.c", or with "a.b.c" itself when no message exists.
                    CheckBox box = new CheckBox(permission);
                    box.setText(application.getMessage((String) list.get(count), (String) list.get(count)));
                    addChild(box);
                    // Stores the box name, so permissionsForDisplay holds box names rather than
                    // dotted names.
                    list.set(count, permission);
                }
                // the permission names themselves; the check boxes are named with '_' for '.'
                offeredPermissions.put(module, new ArrayList((ArrayList) permissions.get(module)));
                this.permissionsForDisplay.put(moduleLabel, list);
            }
        }

        // Swaps in the filtered copy, so later setPermissions calls change this map and not the
        // application's.
        permissions = offeredPermissions;
    }

    public Map getPermissionsForDisplay() {
        return permissionsForDisplay;
    }

    public Map getPermissions() {
        return permissions;
    }

    public void setPermissions(HashMap permissions) {
        this.permissions = permissions;
    }

    public void setPermissions(String module, Collection value) {
        permissions.put(module, value);
    }

    /**
     * Appends to the module's list in place, or starts a new list; a repeated permission is added
     * again.
     */
    public void setPermissions(String module, String permission) {
        ArrayList list = new ArrayList();

        if (permissions.containsKey(module)) {
            list = (ArrayList) permissions.get(module);
        }

        list.add(permission);

        permissions.put(module, list);
    }

    public String getDefaultTemplate() {
        return DEFAULT_TEMPLATE;
    }

    public void setChildren(String name, boolean checked) {
        CheckBox child = (CheckBox) getChild(name);
        if (child != null) {
            child.setChecked(checked);
        }
    }

    /**
     * Returns one collection per module in key order, not a flat list.
     */
    public Collection getPermissions(boolean checked) {
        Collection list = new ArrayList();
        Map map = getPermissions();
        for (Iterator i = map.keySet().iterator(); i.hasNext();) {
            list.add(getPermissions((String) i.next(), checked));
        }
        return list;
    }

    /**
     * The module must be a key of getPermissions(). Names with no matching box, such as ones added
     * later through setPermissions, never appear in either result.
     */
    public Collection getPermissions(String module, boolean checked) {
        Collection list = (ArrayList) getPermissions().get(module);
        Collection checkedPermissions = new ArrayList();
        for (Iterator it = list.iterator(); it.hasNext();) {
            String permission = (String) it.next();
            CheckBox child = (CheckBox) getChild(permission.replace('.', '_'));
            if ((child != null) && (child.isChecked() == checked)) {
                checkedPermissions.add(permission);
            }
        }
        return checkedPermissions;
    }
}

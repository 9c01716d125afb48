/*
 * Edits an existing user chosen by the id property, reusing the add-user form's fields. init,
 * initGroups and getDefaultTemplate each check id first, so nothing is built or shown without it.
 * Each request reloads the fields from the stored user, and initGroups splits all groups into
 * members and non-members. onValidate saves the fields onto the stored user, logs the change and
 * replaces the user's group assignments with the right-hand list.
 */
package kacang.services.security.ui;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.security.Group;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Form to edit the user of the given id and replace its groups. A blank password keeps the
 * current one.
 */
public class EditUserForm extends AddUserForm {

    private static final String FORWARD_SUCCESS = "kacang.services.security.ui.EditUserForm.success";
    private static final String FORWARD_FAIL = "kacang.services.security.ui.EditUserForm.fail";

    /**
     * Id of the edited user; a null or empty value leaves the form unbuilt.
     */
    protected String id;

    public EditUserForm() {
    }

    public EditUserForm(String name) {
        super(name);
    }


    public void init() {
        if (id != null && !id.equals("")) {
            // initUser runs after super.init, so the stored values overwrite whatever super.init
            // set.
            super.init();
            initUser();
        }
    }

    /**
     * Fills the fields from the stored user; the password fields start empty.
     */
    private void initUser() {
        if (id != null && !"".equals(id)) {
            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            try {
                User user = service.getUser(id);
                username.setValue(user.getUsername());
                password.setValue("");
                confirmPassword.setValue("");
                firstName.setValue(user.getProperty("firstName"));
                lastName.setValue(user.getProperty("lastName"));
                email.setValue(user.getProperty("email1"));
                active.setChecked(user.isActive());
            } catch (Exception e) {
                // The failure is only logged: fields set before it keep the new values, and the
                // others keep their old ones.
                Log.getLog(EditUserForm.class).error(e.toString(), e);
            }
        }
    }

    public void onRequest(Event evt) {
        super.onRequest(evt);

        // Runs after the parent's handling, so each request shows the saved values with empty
        // password fields.
        initUser();
    }

    /**
     * Puts the user's groups on the right and the other groups on the left.
     */
    public void initGroups() {
        if (id != null && !id.equals("")) {
            Map leftGroups = new SequencedHashMap();
            Map rightGroups = new SequencedHashMap();

            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            try {
                DaoQuery member = new DaoQuery();
                member.addProperty(new OperatorEquals("id", id, "AND"));

                // The groups come sorted by groupName ascending, and SequencedHashMap keeps that
                // order in both lists.
                Collection list = service.getGroups(new DaoQuery(), 0, -1, "groupName", false);
                for (Iterator i = list.iterator(); i.hasNext();) {
                    Group group = (Group) i.next();
                    // One query per group, fetching at most one row that matches the user's id; an
                    // empty result means the user is not a member.
                    if (service.getGroupUsers(group.getId(), member, 0, 1, null, false).isEmpty()) {
                        leftGroups.put(group.getId(), shorten(group.getName()));
                    } else {
                        rightGroups.put(group.getId(), shorten(group.getName()));
                    }
                }
            } catch (Exception e) {
                Log.getLog(EditUserForm.class).error(e.toString(), e);
            }
            // Also reached after an error, when the lists hold only the groups handled before it.
            groups.setLeftValues(leftGroups);
            groups.setRightValues(rightGroups);
        }
    }

    public Forward onValidate(Event evt) {
        setMessage("");

        // When the state is already set, saving is skipped and success is returned.
        if (!isState()) {
            Application application = Application.getInstance();
            SecurityService service = (SecurityService) application.getService(SecurityService.class);
            try {
                User currentUser = getWidgetManager().getUser();

                // A false result returns the fail forward before anything is saved.
                if (!verifyUser(id)) {
                    return new Forward(FORWARD_FAIL, null, false);
                }

                // update values; the stored user keeps the properties this form does not show
                User user = service.getUser(id);
                setUserValues(user);
                service.updateUser(user);

                Log.getLog(getClass()).info("User [id:" + user.getId() + ",name:" + user.getUsername() + "] updated by [" + currentUser.getUsername() + "] on " + new Date());
                Log.getLog(getClass()).write(new Date(), user.getId(), currentUser.getId(), "Security: User updated", "User " + user.getUsername() + " with ID " + user.getId() + " updated successfully", evt.getRequest().getRemoteAddr(), evt.getRequest().getSession().getId());

                //assign groups
                Collection groupList = groups.getRightValues().keySet();
                // Removes every assignment first, then assigns the right-hand ids; an empty right
                // list leaves the user in no group.
                service.unassignGroups(id);
                if (groupList.size() > 0) {
                    service.assignGroups(id, (String[]) groupList.toArray(new String[0]));
                }
            } catch (Exception e) {
                // A failure after updateUser or unassignGroups still returns fail, with those
                // changes already made.
                Log.getLog(EditUserForm.class).error(e.toString(), e);

                return new Forward(FORWARD_FAIL, null, false);
            }
        }

        init();
        setState(true);

        return new Forward(FORWARD_SUCCESS, null, false);
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getDefaultTemplate() {
        // Without an id the form renders as an empty string.
        if (id == null || id.equals("")) return "";

        return super.getDefaultTemplate();
    }
}

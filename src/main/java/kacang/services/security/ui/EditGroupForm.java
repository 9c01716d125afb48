/*
 * Edits one existing group, chosen by id, using the widgets inherited from BaseGroupForm. Setting
 * the id or handling a request reloads the group's name, description, active flag and permissions
 * from SecurityService into those widgets. initUsers fills the user picker: a two-list
 * ComboSelectBox normally, or a UsersSelectBox of ids in popup mode, and records in usersLoaded
 * whether that load succeeded. onValidate checks that the name is unique and that the users
 * loaded, then saves the group, replaces its user and permission assignments, and marks the form
 * done with setState(true).
 */
package kacang.services.security.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.model.operator.OperatorNotIn;
import kacang.services.security.DefaultPrincipal;
import kacang.services.security.Group;
import kacang.services.security.PrincipalPermission;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.ComboSelectBox;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

public class EditGroupForm extends BaseGroupForm {

    /**
     * Forward names that onValidate returns; GroupForm decides what to show next from isState, not
     * from these names.
     */
    private static final String FORWARD_SUCCESS = "kacang.services.security.ui.EditGroupForm.success";
    private static final String FORWARD_FAIL = "kacang.services.security.ui.EditGroupForm.fail";

    /**
     * False when the group's users failed to load, as a save would then unassign its members.
     */
    private boolean usersLoaded;

    public EditGroupForm() {
    }

    public EditGroupForm(String name) {
        super(name);
    }


    /**
     * Widgets are built only once an id is known; with no id, getDefaultTemplate returns "" as
     * well.
     */
    public void init() {
        if (id != null && !id.equals("")) {
            super.init();
            initGroup();
        }
    }

    /**
     * Any exception is logged and the form keeps whatever values were set before the failure.
     */
    private void initGroup() {
        if (id != null && !"".equals(id)) {
            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            Map permissionMap = new HashMap();
            try {
                // setId may run before init, so the widgets are built here first to avoid writing
                // into null fields.
                if (groupName == null) {
                    super.init();
                }

                Group group = service.getGroup(id);
                groupName.setValue(group.getName());
                description.setValue(group.getProperty("description"));
                
                // active
                if(group.isActive()) {
                    active.setChecked(true);
                }else{
                    active.setChecked(false);
                }

                //permissions
                permissionMap.put("principalId", id);
                Collection list = service.getPrincipalPermissions(permissionMap, 0, -1);
                Iterator i = list.iterator();
                while (i.hasNext()) {
                    PrincipalPermission permission = (PrincipalPermission) i.next();
                    // The permissions widget is keyed with underscores, so
                    // "kacang.services.security.Group.add" becomes
                    // "kacang_services_security_Group_add".
                    permissions.setChildren(permission.getPermissionId().replace('.', '_'), true);
                }
            } catch (Exception e) {
                Log.getLog(EditGroupForm.class).error(e.toString(), e);
            }
        }
    }

    /**
     * After the base request handling, the stored group is loaded into the widgets again.
     */
    public void onRequest(final Event evt) {
        super.onRequest(evt);

        initGroup();
    }


    /**
     * Loads the group straight away, so the fields match the new id before init or rendering.
     */
    public void setId(String id) {
        super.setId(id);
        initGroup();
    }

    /**
     * usersLoaded is cleared first, so any failure or a missing id leaves it false and blocks
     * onValidate.
     */
    public void initUsers() {
        usersLoaded = false;
        if (!isPopup()) {
            if (id != null && !id.equals("")) {
                Map leftUsers = new SequencedHashMap();
                Map rightUsers = new SequencedHashMap();

                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
                try {
                    //Populate Right List
                    Collection list = service.getGroupUsers(id, new DaoQuery(), 0, -1, "username", false);
                    String name;
                    for (Iterator i = list.iterator(); i.hasNext();) {
                        User user = (User)i.next();
                        name = user.getName();
                        // Only the displayed label is shortened; a 60-character name shows as its
                        // first 50 characters plus "..", 52 in all, while the id stays the key.
                        if (name.length() > 50) {
                            name = name.substring(0, 50) + "..";
                        }
                        rightUsers.put(user.getId(), name);
                    }

                    //Populate Left List
                    DaoQuery properties = new DaoQuery();
                    // Excluding the member ids keeps each user in only one of the two lists.
                    properties.addProperty(new OperatorNotIn("id", rightUsers.keySet().toArray(), "AND"));
                    list = service.getUsers(properties, 0, -1, "username", false);
                    for (Iterator i = list.iterator(); i.hasNext();) {
                        User user = (User) i.next();
                        name = user.getName();
                        if (name.length() > 50) {
                            name = name.substring(0, 50) + "..";
                        }
                        leftUsers.put(user.getId(), name);
                    }
                    usersLoaded = true;
                } catch (Exception e) {
                    Log.getLog(EditGroupForm.class).error(e.toString(), e);
                    setMessage(Application.getInstance().getMessage("security.error.usersNotLoaded", "Unable To Load The Users Of The Group"));
                }
                ((ComboSelectBox) users).setLeftValues(leftUsers);
                ((ComboSelectBox) users).setRightValues(rightUsers);
            }
        } else {
            if (id != null && !"".equals(id)) {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);

                try {
                    //Populate Ids
                    Collection idList = new ArrayList();
                    Collection list = service.getGroupUsers(id, new DaoQuery(), 0, -1, "username", false);
                    for (Iterator i = list.iterator(); i.hasNext();) {
                        User user = (User) i.next();
                        idList.add(user.getId());
                    }

                    // In popup mode the picker receives only the member ids, not names.
                    String[] ids = (String[]) idList.toArray(new String[0]);
                    ((UsersSelectBox) users).setIds(ids);
                    usersLoaded = true;
                } catch (Exception e) {
                    Log.getLog(EditGroupForm.class).error("Error retrieving users for group " + id, e);
                    setMessage(Application.getInstance().getMessage("security.error.usersNotLoaded", "Unable To Load The Users Of The Group"));
                }
            }
        }
    }

    /**
     * When isState is already true, nothing is saved and the form is only rebuilt and reported as
     * a success.
     */
    public Forward onValidate(Event evt) {
        setMessage("");

        if (!isState()) {
            Application application = Application.getInstance();
            SecurityService service = (SecurityService) application.getService(SecurityService.class);
            try {
                //Checks if group name already exist
                DaoQuery properties = new DaoQuery();
                // Looks for another group with the same name; the AND NOT on the id lets a group
                // keep its own name.
                properties.addProperty(new OperatorEquals("groupName", groupName.getValue(), "AND"));
                properties.addProperty(new OperatorEquals("id", id, "AND NOT"));

                Collection sameNameGroups = service.getGroups(properties, 0, -1, null, false);
                if (!sameNameGroups.isEmpty()) {
                    setMessage(application.getMessage("security.error.groupNameInUse", "Group Name Already In Use"));

                    return new Forward(FORWARD_FAIL, null, false);
                }
                // Checked before any write, because the user assignment below replaces all members
                // with the picker's contents.
                if (!usersLoaded) {
                    setMessage(application.getMessage("security.error.usersNotLoaded", "Unable To Load The Users Of The Group"));
                    return new Forward(FORWARD_FAIL, null, false);
                }


                //update values
                Group group = new Group();
                group.setId(id);
                group.setGroupName((String) groupName.getValue());

                group.setProperty("description", description.getValue());
                
                // status
                if(active.isChecked()) {
                	group.setProperty("active", DefaultPrincipal.STATE_ACTIVE);
                }else{
                	group.setProperty("active", DefaultPrincipal.STATE_PENDING);
                }
                
                service.addGroup(group, false);
				
                // The update is logged twice: an info line, and a write entry with the editor's
                // id, remote address and session id.
                User currentUser = getWidgetManager().getUser();
                Log.getLog(getClass()).info("Group [id:" + group.getId() + ",name:" + group.getName() + "] updated by [" + currentUser.getUsername() + "] on "+ new Date());
                Log.getLog(getClass()).write(new Date(), group.getId(), currentUser.getId(), "Security: Group updated", "Group " + group.getName() + " with ID " + group.getId()+ " updated successfully", evt.getRequest().getRemoteAddr(), evt.getRequest().getSession().getId());
                
                //assign users
                if (!isPopup()) {
                    // The right-hand list's keys are user ids, so its key set is the new member
                    // list.
                    Collection userList = ((ComboSelectBox) users).getRightValues().keySet();
                    // Members are removed and then re-added. If a later step throws, the fail
                    // forward is returned with the earlier steps already applied.
                    service.unassignUsers(id);
                    if (userList != null && userList.size() > 0) {
                        service.assignUsers(id, (String[]) userList.toArray(new String[0]));
                    }
                } else {
                    String[] userIds = ((UsersSelectBox) users).getIds();
                    service.unassignUsers(id);

                    // A null id array leaves the group with no members after the unassign.
                    if(userIds != null) {
                        service.assignUsers(group.getId(), userIds);
                    }
                }

                // Permissions are replaced the same way: all are removed, then each module's
                // selected ones are assigned.
                service.unassignPermissions(id);
                //assign permissions
                Map map = permissions.getPermissions();
                for (Iterator i = map.keySet().iterator(); i.hasNext();) {
                    String module = (String) i.next();
                    Collection list = permissions.getPermissions(module, true);
                    // A module with nothing selected is skipped, so it ends with no permissions
                    // for this group.
                    if (list.size() > 0) {
                        service.assignPermissions(id, module, (String[]) list.toArray(new String[0]), null);
                    }
                }

            } catch (Exception e) {
                Log.getLog(EditGroupForm.class).error(e.toString(), e);

                return new Forward(FORWARD_FAIL, null, false);
            }
        }

        // Rebuilds the form from the stored group; setState(true) is what GroupForm checks to
        // return to the table.
        init();
        setState(true);

        return new Forward(FORWARD_SUCCESS, null, false);
    }

    /**
     * With no id there is no group to edit, so an empty template is returned.
     */
    public String getDefaultTemplate() {
        if (id == null || id.equals("")) return "";

        return super.getDefaultTemplate();
    }
}

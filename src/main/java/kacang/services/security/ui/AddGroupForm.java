/*
 * Form that creates a new group, then assigns users and permissions to it. initUsers fills the
 * user picker from every user unless popup mode is on. On a valid submit, onValidate checks that
 * the group name is not taken, saves the group with a fresh UUID and logs who created it. It then
 * assigns the chosen users and, module by module, the granted permissions. After success the
 * widgets are rebuilt and the form is marked done.
 */
package kacang.services.security.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.security.DefaultPrincipal;
import kacang.services.security.Group;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.ComboSelectBox;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;
import kacang.util.UuidGenerator;

import org.apache.commons.collections.SequencedHashMap;

/**
 * This form uses the PermissionsForm and ComboSelectBox to save a new group, associate users and 
 * permissions to it.
 */
public class AddGroupForm extends BaseGroupForm {
    /**
     * Fixed id returned by getId, because this form never edits an existing group.
     */
    private static final String ADD_GROUP_ID = "ANONYMOUS";
    private static final String FORWARD_SUCCESS = "kacang.services.security.ui.AddGroupForm.success";
    private static final String FORWARD_FAIL = "kacang.services.security.ui.AddGroupForm.fail";
    
    public AddGroupForm() {
    }

    public AddGroupForm(String name) {
        super(name);
    }

    /**
     * Populates the values to be selected from before submission.
     * Should call instance of Combo/select boxes here and initialise them.
     */
    public void initUsers() {
        // Only the combo box mode has a list to fill here; in popup mode users are picked
        // elsewhere.
        if (!isPopup()) {
            Map map = getUserList();
            // An empty map leaves the box's left values as they were.
            if (!map.isEmpty())
                ((ComboSelectBox) users).setLeftValues(map);
        }
    }

    /**
     * Loads all users ordered by username and maps user id to display name; the SequencedHashMap
     * keeps that order. Any failure is logged, and the entries added so far are returned.
     */
    private Map getUserList() {
        Map map = new SequencedHashMap();
        Collection list = new ArrayList();
        try {
            list = ((SecurityService) Application.getInstance().getService(SecurityService.class)).getUsers(new DaoQuery(), 0, -1, "username", false);
            Iterator i = list.iterator();
            while(i.hasNext()){
                User user = (User) i.next();
                // Shorten the name if it is too long
                String name = user.getName();
                // A 60-character name becomes its first 50 characters plus "..", 52 characters in
                // all.
                if (name.length() > 50) {
                    name = name.substring(0, 50) + "..";
                } 
                map.put(user.getId(), name);
            }
        } catch (Exception e) {
            Log.getLog(AddGroupForm.class).error(e.toString(), e);
        }
        return map;
    }

    /**
     * Perform validation here
     * @param evt
     */
    public Forward onValidate(Event evt) {
        // When state is already true, nothing is saved and the success forward is returned at
        // once.
        Forward forward;
        setMessage("");
        if(!isState()){
            Application application = Application.getInstance();
            SecurityService service = (SecurityService) application.getService(SecurityService.class);
            try {
                DaoQuery properties = new DaoQuery();
                // Asks for at most one group with the same name; finding one is enough to reject
                // the new group.
                properties.addProperty(new OperatorEquals("groupName", groupName.getValue(), "AND"));
                Collection sameNameGroups = service.getGroups(properties, 0, 1, "groupName", false);
                if (sameNameGroups.size() > 0) {
                    setMessage(application.getMessage("security.error.groupNameInUse", "Group Name Already In Use"));
                    return new Forward(FORWARD_FAIL, null, false);
                } else {
                    Group group = new Group();
                    // The id is generated here, before saving, because the user and permission
                    // assignments below need it.
                    group.setId(UuidGenerator.getInstance().getUuid());
                    // set the group name first
                    group.setGroupName((String)groupName.getValue());
                    
                    // set the description of group
                    group.setProperty("description", description.getValue());
                    // Set active to "1" if checked, otherwise "0"
                    if(active.isChecked()){
                        // A checked box stores "1", the value DefaultPrincipal.isActive tests for;
                        // otherwise "0" is stored.
                        group.setProperty("active", DefaultPrincipal.STATE_ACTIVE);
                    }else {                        
                        group.setProperty("active", DefaultPrincipal.STATE_PENDING);
                    }
                    // at last, add the group based on the details set above
                    service.addGroup(group, true);                    
                    // Writes the creation to the plain log and to the audit log, with the
                    // request's remote address and session id.
                    User currentUser = getWidgetManager().getUser();
                    Log.getLog(getClass()).info("Group [id:" + group.getId() + ",name:" + group.getName() + "] created by ["+currentUser.getUsername()+"] on " + new Date());
                    Log.getLog(getClass()).write(new Date(), group.getId(), currentUser.getId(), "Security: Group created",
                            "Group " + group.getName() + " with ID " + group.getId() + " created successfully" , evt.getRequest().getRemoteAddr(), evt.getRequest().getSession().getId());

                    // Assign the users if possible
                    if (!isPopup()) {
                        // Right-side keys are the user ids taken from getUserList, so they can be
                        // passed straight to assignUsers.
                        Collection userList = ((ComboSelectBox) users).getRightValues().keySet();
                        if (userList != null && userList.size() > 0) {
                            service.assignUsers(group.getId(), (String[]) userList.toArray(new String[0]));
                        }
                    } else {
                        // In popup mode the selected ids come from the UsersSelectBox instead;
                        // null means none were picked.
                        String[] userIds = ((UsersSelectBox) users).getIds(); 
                        if (userIds != null) {
                            service.assignUsers(group.getId(), userIds);
                        }
                    }

                    // Assign the permissions if possible 
                    Map map = permissions.getPermissions();
                    
                    // Each module in the permissions map is handled on its own, and modules with
                    // nothing granted are skipped.
                    Iterator i = map.keySet().iterator();
                    while (i.hasNext()) {
                        String module = (String) i.next();
                        Collection list = permissions.getPermissions(module, true);
                        if (list.size() > 0) {
                            // A null object id assigns the permissions for the module as a whole.
                            service.assignPermissions(group.getId(), module, (String[]) list.toArray(new String[0]), null);
                        }
                    }

                }
            } catch (Exception e) {
                // The group may already have been added when this exception is caught, so a
                // failure forward can follow a group that was saved without all its users or
                // permissions.
                Log.getLog(AddGroupForm.class).error(e.toString(), e);
                return new Forward(FORWARD_FAIL, null, false);
            }
        }
        forward = new Forward(FORWARD_SUCCESS, null, false);
        // init rebuilds every widget, which clears the values just entered, and setState(true)
        // makes the next validate skip the save.
        init(); // re-init all the widgets 
        setState(true);
        return forward;
    }

    public String getId() {
        return ADD_GROUP_ID;
    }    

}

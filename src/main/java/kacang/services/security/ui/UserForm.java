/*
 * Hosts an admin user screen made of a user table, an add form and an edit form, with only one of
 * them visible at a time. init builds the three children and registers this panel as their
 * listener. actionPerformed swaps which child is visible. The table's "add" action or a row
 * selection opens the matching form when the current user holds the add or update permission. A
 * form reporting state true returns the screen to the table.
 */
package kacang.services.security.ui;

import kacang.Application;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.Panel;
import kacang.stdui.Table;
import kacang.ui.Event;
import kacang.ui.EventListener;
import kacang.ui.Forward;
import kacang.ui.Widget;
import kacang.util.Log;

public class UserForm extends Panel implements EventListener {

    public final static String DEFAULT_TEMPLATE = "security/user";

    /**
     * Child widgets created by init; actionPerformed tells their events apart by these names.
     */
    private AddUserForm addUser;
    private EditUserForm editUser;
    private UserTable viewUser;

    public UserForm() {
    }

    public UserForm(String name) {
        super(name);
    }


    public AddUserForm getAddUser() {
        return addUser;
    }

    public void setAddUser(AddUserForm addUser) {
        this.addUser = addUser;
    }

    public EditUserForm getEditUser() {
        return editUser;
    }

    public void setEditUser(EditUserForm editUser) {
        this.editUser = editUser;
    }

    public UserTable getViewUser() {
        return viewUser;
    }

    public void setViewUser(UserTable viewUser) {
        this.viewUser = viewUser;
    }

    public void init() {
        // Clearing children first lets init run again without duplicate widgets.
        removeChildren();
        addUser = new AddUserForm("addUser");
        editUser = new EditUserForm("editUser");
        viewUser = new UserTable("viewUser");

        addChild(addUser);
        addChild(editUser);
        addChild(viewUser);

        addUser.init();
        editUser.init();
        viewUser.init();

        // Only the table is visible after init.
        addUser.setHidden(true);
        editUser.setHidden(true);

        addUser.addEventListener(this);
        editUser.addEventListener(this);
        viewUser.addEventListener(this);
    }

    public Forward actionPerformed(Event evt) {
        Widget widget = evt.getWidget();
        SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
        User current = getWidgetManager().getUser();

        try {
            if (widget.getName().equals("viewUser")) {
                if (evt.getType().equals("action")) {
                    Table table = (Table) widget;

                    // Without the add permission the action is ignored and the table stays
                    // visible.
                    if ("add".equals(table.getSelectedAction()) &&
                            service.hasPermission(current.getId(), "kacang.services.security.User.add", null, null)) {
                        // The add form is re-initialised and its state reset each time it opens.
                        addUser.init();
                        addUser.setState(false);
                        addUser.setHidden(false);
                        editUser.setHidden(true);
                        viewUser.setHidden(true);
                    }
                } else if (evt.getType().equals("sel")) {
                    // The selected user's id comes from the request's "id" parameter.
                    String id = evt.getRequest().getParameter("id");

                    if (id != null && !"".equals(id) &&
                            service.hasPermission(current.getId(), "kacang.services.security.User.update", null, null)) {
                        // The id is set before init, so it is already in place when init runs.
                        editUser.setId(id);
                        editUser.init();
                        editUser.setState(false);
                        editUser.setHidden(false);
                        addUser.setHidden(true);
                        viewUser.setHidden(true);
                    }
                }
            } else if (widget.getName().equals("addUser")) {
                // Events that leave state false keep the form open.
                if (addUser.isState()) {
                    addUser.setState(false);
                    viewUser.setHidden(false);
                    addUser.setHidden(true);
                    editUser.setHidden(true);
                }
            } else if (widget.getName().equals("editUser")) {
                if (editUser.isState()) {
                    editUser.setState(false);
                    viewUser.setHidden(false);
                    editUser.setHidden(true);
                    addUser.setHidden(true);
                }
            }
        }
        catch (Exception e) {
            // Errors, such as a failed permission check, are only logged.
            Log.getLog(UserForm.class).error(e.toString(), e);
        }
        // An empty Forward is always returned.
        return new Forward();
    }
}

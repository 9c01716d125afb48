/*
 * Panel that switches between three child widgets: an add-group form, an edit-group form and the
 * group table. It shows one at a time by setting hidden flags. Events from all three children come
 * to actionPerformed. The table's "add" action opens the add form, and a "sel" event with an id
 * opens the edit form; both are checked against the current user's permissions. When either form
 * reports isState true after a save, its state is reset and the table is shown again. Exceptions
 * are logged and an empty Forward is always returned.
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

public class GroupForm extends Panel implements EventListener {

    public static final String DEFAULT_TEMPLATE = "security/group";

    private AddGroupForm addGroup;
    private EditGroupForm editGroup;
    private GroupTable viewGroup;


    public GroupForm() {
        
    }

    public GroupForm(String name) {
        super(name);
    }


    public AddGroupForm getAddGroup() {
        return addGroup;
    }

    public void setAddGroup(AddGroupForm addGroup) {
        this.addGroup = addGroup;
    }


    public EditGroupForm getEditGroup() {
        return editGroup;
    }

    public void setEditGroup(EditGroupForm editGroup) {
        this.editGroup = editGroup;
    }


    public GroupTable getViewGroup() {
        return viewGroup;
    }

    public void setViewGroup(GroupTable viewGroup) {
        this.viewGroup = viewGroup;
    }


    /**
     * removeChildren runs first so calling init again does not add duplicate children. Each child
     * is added before its own init, and GroupTable's model reads the widget manager during init.
     */
    public void init() {
        removeChildren();

        addGroup = new AddGroupForm("addGroup");
        editGroup = new EditGroupForm("editGroup");
        viewGroup = new GroupTable("viewGroup");

        addChild(addGroup);
        addChild(editGroup);
        addChild(viewGroup);

        addGroup.init();
        editGroup.init();
        viewGroup.init();

        // Only the table is visible at first.
        addGroup.setHidden(true);
        editGroup.setHidden(true);

        addGroup.addEventListener(this);
        editGroup.addEventListener(this);
        viewGroup.addEventListener(this);
    }

    public Forward actionPerformed(Event evt) {
        Widget widget = evt.getWidget();

        SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
        User current = getWidgetManager().getUser();
        try {
            // Dispatch relies on the child names given in init.
            if (widget.getName().equals("viewGroup")) {
                if(evt.getType().equals("action")) {
                    Table table = (Table)widget;
                    // Permission is checked again here, not only when the table decides which
                    // actions to offer.
                    if("add".equals(table.getSelectedAction()) && service.hasPermission(current.getId(), "kacang.services.security.Group.add", null, null)) {
                        addGroup.init();
                        addGroup.setState(false);
                        addGroup.setHidden(false);
                        editGroup.setHidden(true);
                        viewGroup.setHidden(true);
                    }
                } else
                if(evt.getType().equals("sel")) {
                    String id = evt.getRequest().getParameter("id");
                    if (id != null && !"".equals(id) && service.hasPermission(current.getId(), "kacang.services.security.Group.update", null, null)) {
                        // setId loads the group before init, and setState(false) lets the next
                        // validate actually save.
                        editGroup.setId(id);
                        editGroup.init();
                        editGroup.setState(false);
                        editGroup.setHidden(false);
                        addGroup.setHidden(true);
                        viewGroup.setHidden(true);
                    }
                }
            } else
            if (widget.getName().equals("addGroup")) {
                // isState true means the form finished a save, as EditGroupForm's onValidate sets
                // it; resetting it makes the form usable again next time.
                if (addGroup.isState()) {
                    addGroup.setState(false);
                    viewGroup.setHidden(false);
                    addGroup.setHidden(true);
                    editGroup.setHidden(true);
                }
            } else
            if (widget.getName().equals("editGroup")) {
                if (editGroup.isState()) {
                    editGroup.setState(false);
                    viewGroup.setHidden(false);
                    editGroup.setHidden(true);
                    addGroup.setHidden(true);
                }
            }
        } catch (Exception e) {
            Log.getLog(GroupTable.class).error(e.toString(), e);
        }

        return new Forward();
    }


    
}

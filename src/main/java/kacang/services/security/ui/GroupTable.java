/*
 * Lists groups in a table with name and active columns, a name filter and an active/pending state
 * filter. Its add and delete actions, and the link on the name, appear only when the current user
 * holds the matching Group permission. Rows and the total count both come from SecurityService
 * using the same filter query, so paging stays consistent. Delete is handled here for each
 * selected group id, and every action then goes on to Table's processAction.
 */
package kacang.services.security.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.model.operator.OperatorLike;
import kacang.services.security.DefaultPrincipal;
import kacang.services.security.Group;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.SelectBox;
import kacang.stdui.Table;
import kacang.stdui.TableAction;
import kacang.stdui.TableBooleanFormat;
import kacang.stdui.TableColumn;
import kacang.stdui.TableFilter;
import kacang.stdui.TableFormat;
import kacang.stdui.TableModel;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.ui.WidgetManager;
import kacang.util.Log;

public class GroupTable extends Table {

    public GroupTable() {
    }

    public GroupTable(String name) {
        super(name);
    }


    public void init() {
        super.init();

        setWidth("100%");
        setModel(new GroupTableModel());
    }


    public class GroupTableModel extends TableModel {

        public GroupTableModel() {
            Application application = Application.getInstance();

            TableColumn nameColumn = new TableColumn("groupName", application.getMessage("security.label.name", "Name"));
            addColumn(nameColumn);

            // The context path builds the image URL for true values; false values render as an
            // empty string.
            String contextPath = (String) GroupTable.this.getWidgetManager().getAttribute(WidgetManager.CONTEXT_PATH);
            TableFormat booleanFormat = new TableBooleanFormat("<img src=\"" + contextPath + "/common/table/booleantrue.gif\">", "");
            TableColumn activeColumn = new TableColumn("active", application.getMessage("security.label.active", "Active"));
            activeColumn.setFormat(booleanFormat);
            addColumn(activeColumn);

            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            User current = GroupTable.this.getWidgetManager().getUser();
            try {
                // Only users with update permission get the name column's "id" URL parameter, the
                // same parameter GroupForm reads on a "sel" event.
                if (service.hasPermission(current.getId(), "kacang.services.security.Group.update", null, null))
                    nameColumn.setUrlParam("id");

                if (service.hasPermission(current.getId(), "kacang.services.security.Group.add", null, null))
                    addAction(new TableAction("add", application.getMessage("security.label.newGroup", "New Group")));

                if (service.hasPermission(current.getId(), "kacang.services.security.Group.delete", null, null))
                    addAction(new TableAction("delete", application.getMessage("security.label.delete", "Delete"), application.getMessage("security.message.deleteGroup", "Are You Sure You Want To Delete These Group(s) ?")));
            } catch (Exception e) {
                Log.getLog(GroupTable.class).error(e.toString(), e);
            }

            TableFilter nameFilter = new TableFilter("groupName", "groupName");
            TableFilter activeFilter = new TableFilter("active", "Active");

            //State Filter Select Box
            SelectBox stateBox = new SelectBox();
            // "-1" is a placeholder meaning no state filter; generateDaoProperties ignores it.
            stateBox.addOption("-1", application.getMessage("security.label.filterState", "Filter State"));
            stateBox.addOption(DefaultPrincipal.STATE_ACTIVE, application.getMessage("security.label.active", "Active"));
            stateBox.addOption(DefaultPrincipal.STATE_PENDING, application.getMessage("security.label.pending", "Pending"));
            stateBox.setMultiple(false);
            activeFilter.setWidget(stateBox);

            addFilter(nameFilter);
            addFilter(activeFilter);
        }

        /**
         * On a failure the table shows no rows instead of failing the page.
         */
        public Collection getTableRows() {
            Collection list = new ArrayList();
            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);

            try {
                list = service.getGroups(generateDaoProperties(), getStart(), getRows(), getSort(), isDesc());
            } catch (Exception e) {
                Log.getLog(GroupTable.class).error(e.toString(), e);
            }

            return list;
        }

        /**
         * Returns 0 on failure, matching the empty row list.
         */
        public int getTotalRowCount() {
            try {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);

                return service.getGroupCount(generateDaoProperties());
            } catch (Exception e) {
                Log.getLog(GroupTable.class).error(e.toString(), e);
            }

            return 0;
        }

        private DaoQuery generateDaoProperties() {
            DaoQuery properties = new DaoQuery();

            // The name filter is always added as a LIKE condition.
            properties.addProperty(new OperatorLike("groupName", getFilterValue("groupName"), "AND"));

            // Only the first selected state is used. For example, choosing Pending adds active =
            // STATE_PENDING, while "" or "-1" adds no state condition.
            Collection states = (Collection) getFilterValue("active");
            String state = "";
            if (states != null && !states.isEmpty()) {
                state = (String)states.iterator().next();
            }
            if(!"".equals(state) && !"-1".equals(state)){
                properties.addProperty(new OperatorEquals("active", state, "AND"));
            }

            return properties;
        }

        /**
         * With "id" as the row key, selectedKeys in processAction are group ids.
         */
        public String getTableRowKey() {
            return "id";
        }

        public Forward processAction(Event evt, String action, String[] selectedKeys) {
            if ("delete".equals(action)) {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
                boolean canDelete = false;
                try {
                    User current = GroupTable.this.getWidgetManager().getUser();
                    // A null user or a failed check leaves canDelete false, so the loop below
                    // deletes nothing.
                    canDelete = current != null && service.hasPermission(current.getId(), "kacang.services.security.Group.delete", null, null);
                } catch (Exception e) {
                    Log.getLog(GroupTable.class).error(e.toString(), e);
                }
                for (int i = 0; canDelete && i < selectedKeys.length; i++) {
                    try {
                        // The group is read before removal so its name is still available for the
                        // log entries.
                        Group group = service.getGroup(selectedKeys[i]);
                        service.removeGroup(selectedKeys[i]);
                        
                        User currentUser = GroupTable.this.getWidgetManager().getUser();
                        Log.getLog(getClass()).info("Group [id:" + group.getId() + ",name:" + group.getName() + "] deleted by [" + currentUser.getUsername() + "] on "+ new Date());
                        Log.getLog(getClass()).write(new Date(), group.getId(), currentUser.getId(), "Security: Group deleted", "Group " + group.getName() + " with ID " + group.getId()+ " deleted successfully", evt.getRequest().getRemoteAddr(), evt.getRequest().getSession().getId());
                    } catch (Exception e) {
                        // A failure on one group is logged and the loop goes on with the remaining
                        // keys.
                        Log.getLog(GroupTable.class).error("Error deleting group id " + selectedKeys[i], e);
                    }
                }
            }

            return super.processAction(evt, action, selectedKeys);
        }

    }

}

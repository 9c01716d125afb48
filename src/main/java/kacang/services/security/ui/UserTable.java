/*
 * Lists users page by page, filtered by a username pattern and a state choice. init gives the
 * table a new UserTableModel, whose constructor builds the columns and filters. Depending on the
 * current user's permissions, it also adds the username link and the add action. getTableRows and
 * getTotalRowCount both build their query with generateDaoProperties, so the page and the count
 * use the same filters.
 */
package kacang.services.security.ui;

import java.util.ArrayList;
import java.util.Collection;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.model.operator.OperatorLike;
import kacang.services.security.DefaultPrincipal;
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
import kacang.ui.WidgetManager;
import kacang.util.Log;

/**
 * Table of the users. The username links to the edit form and the add action opens the add form,
 * for users allowed to update and to add users.
 */
public class UserTable extends Table {

    public UserTable() {
    }

    public UserTable(String name) {
        super(name);
    }


    public void init() {
        super.init();

        setWidth("100%");
        // The model's constructor reads this table's widget manager for the context path and the
        // current user.
        setModel(new UserTableModel());
    }


    public class UserTableModel extends TableModel {

        public UserTableModel() {
            Application application = Application.getInstance();

            TableColumn usernameColumn = new TableColumn("username", application.getMessage("security.label.username", "Username"));
            addColumn(usernameColumn);
            addColumn(new TableColumn("firstName", application.getMessage("security.label.firstName", "First Name")));
            addColumn(new TableColumn("lastName", application.getMessage("security.label.lastName", "Last Name")));
            addColumn(new TableColumn("email1", application.getMessage("security.label.email", "Email")));

            String contextPath = (String) UserTable.this.getWidgetManager().getAttribute(WidgetManager.CONTEXT_PATH);
            // A true value shows the image under the context path; a false value leaves the cell
            // empty.
            TableFormat booleanFormat = new TableBooleanFormat("<img src=\"" + contextPath + "/common/table/booleantrue.gif\">", "");
            TableColumn activeColumn = new TableColumn("active", application.getMessage("security.label.active", "Active"));
            activeColumn.setFormat(booleanFormat);
            addColumn(activeColumn);

            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            User current = UserTable.this.getWidgetManager().getUser();
            try {
                // With update permission the username column gets the url parameter id, which
                // matches the row key.
                if (service.hasPermission(current.getId(), "kacang.services.security.User.update", null, null))
                    usernameColumn.setUrlParam("id");

                if (service.hasPermission(current.getId(), "kacang.services.security.User.add", null, null))
                    addAction(new TableAction("add", application.getMessage("security.label.newUser", "New User")));
            } catch (Exception e) {
                // The failure is only logged: a link or action not yet set stays off, and the
                // filters below are still added.
                Log.getLog(UserTable.class).error(e.toString(), e);
            }

            TableFilter usernameFilter = new TableFilter("username", "username");
            TableFilter activeFilter = new TableFilter("active", "Active");

            //State Filter Select Box
            SelectBox stateBox = new SelectBox();
            // The "-1" option is the no-filter choice, and generateDaoProperties ignores it.
            stateBox.addOption("-1", application.getMessage("security.label.filterState", "Filter State"));
            stateBox.addOption(DefaultPrincipal.STATE_ACTIVE, application.getMessage("security.label.active", "Active"));
            stateBox.addOption(DefaultPrincipal.STATE_PENDING, application.getMessage("security.label.pending", "Pending"));
            // Single choice, so generateDaoProperties reads only the first selected value.
            stateBox.setMultiple(false);
            activeFilter.setWidget(stateBox);

            addFilter(usernameFilter);
            addFilter(activeFilter);
        }

        public Collection getTableRows() {
            Collection list = new ArrayList();
            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);

            try {
                // getStart, getRows, getSort and isDesc pass the table's current paging and sort
                // to the service.
                list = service.getUsers(generateDaoProperties(), getStart(), getRows(), getSort(), isDesc());
            } catch (Exception e) {
                // On failure the page is empty rather than an error.
                Log.getLog(UserTable.class).error(e.toString(), e);
            }

            return list;
        }

        public int getTotalRowCount() {
            try {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);

                return service.getUserCount(generateDaoProperties());
            } catch (Exception e) {
                Log.getLog(UserTable.class).error(e.toString(), e);
            }

            // Reached only on failure, so the count is then zero.
            return 0;
        }

        private DaoQuery generateDaoProperties() {
            DaoQuery properties = new DaoQuery();

            // The username pattern is always added, whatever the filter holds.
            properties.addProperty(new OperatorLike("username", getFilterValue("username"), "AND"));

            // The select box filter's value is a collection whose first element is the chosen
            // state; a missing or empty collection leaves state as an empty string.
            Collection states = (Collection) getFilterValue("active");
            String state = "";
            if (states != null && !states.isEmpty()) {
                state = (String)states.iterator().next();
            }
            // Example: choosing the Active option adds active equals
            // DefaultPrincipal.STATE_ACTIVE, while "-1" or no choice adds no state condition.
            if(!"".equals(state) && !"-1".equals(state)){
                properties.addProperty(new OperatorEquals("active", state, "AND"));
            }

            return properties;
        }

        public String getTableRowKey() {
            // Rows are keyed by the user id.
            return "id";
        }

    }

}

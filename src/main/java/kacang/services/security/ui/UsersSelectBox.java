/*
 * Offers users in a popup table and labels the chosen ones by id. initPopupTable supplies a
 * UsersPopupTable, whose init sets a UsersPopupTableModel. That model lists users page by page
 * with a username filter and a Select action. generateOptionMap turns the chosen ids into labels
 * with one IN query against the security service.
 */
package kacang.services.security.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorIn;
import kacang.model.operator.OperatorLike;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.PopupSelectBox;
import kacang.stdui.PopupSelectBoxTable;
import kacang.stdui.PopupSelectBoxTableModel;
import kacang.stdui.Table;
import kacang.stdui.TableAction;
import kacang.stdui.TableColumn;
import kacang.stdui.TableFilter;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

/**
 * Popup select box of users. The options show the users' names, or their usernames when
 * showUsername is set.
 */
public class UsersSelectBox extends PopupSelectBox {

    /**
     * Chooses the username over the name as each option's label; it is false by default.
     */
    private boolean showUsername;

    public UsersSelectBox() {
    }

    public UsersSelectBox(String name) {
        super(name);
    }

    protected Table initPopupTable() {
        // A new table on each call; it gets its model only in its own init.
        return new UsersPopupTable();
    }

    /**
     * Maps each id of an existing user to its label, in the order of the ids.
     */
    protected Map generateOptionMap(String[] ids) {
        Map optionMap = new SequencedHashMap();
        // An empty IN list adds no condition, which would select every user.
        if (ids == null || ids.length == 0) {
            return optionMap;
        }

        // Labels by id from a single query, used below to keep the caller's order.
        Map labels = new HashMap();
        try {
            DaoQuery properties = new DaoQuery();
            properties.addProperty(new OperatorIn("id", ids, "AND"));
            Collection list = ((SecurityService) Application.getInstance().getService(SecurityService.class)).getUsers(properties, 0, -1, null, false);
            for (Iterator i = list.iterator(); i.hasNext();) {
                User user = (User) i.next();
                labels.put(user.getId(), isShowUsername() ? user.getUsername() : user.getName());
            }
        } catch (Exception e) {
            // The failure is only logged; with no labels found, the returned map stays empty.
            Log.getLog(getClass()).error(e.toString(), e);
        }

        // Walks the ids as given, so ids with no stored user are dropped: for ids {"b","x"} where
        // only b exists, the map holds just b's label.
        for (int i = 0; i < ids.length; i++) {
            if (labels.containsKey(ids[i])) {
                optionMap.put(ids[i], labels.get(ids[i]));
            }
        }
        return optionMap;
    }

    public boolean isShowUsername() {
        return showUsername;
    }

    public void setShowUsername(boolean showUsername) {
        this.showUsername = showUsername;
    }

    /**
     * The table of users in the popup. Its model is set in init, once the table knows its select
     * box, so that the model's select action reaches the box.
     */
    public class UsersPopupTable extends PopupSelectBoxTable {

        public void init() {
            super.init();

            setWidth("100%");
            setModel(new UsersPopupTableModel());
        }
    }

    public class UsersPopupTableModel extends PopupSelectBoxTableModel {

        public UsersPopupTableModel() {
            Application application = Application.getInstance();

            // Only username, first name and last name are shown, with no email or state column.
            addColumn(new TableColumn("username", application.getMessage("security.label.username", "Username")));
            addColumn(new TableColumn("firstName", application.getMessage("security.label.firstName", "First Name")));
            addColumn(new TableColumn("lastName", application.getMessage("security.label.lastName", "Last Name")));

            addAction(new TableAction(FORWARD_SELECT, application.getMessage("security.label.select", "Select")));

            // Its value feeds the username pattern in generateDaoProperties.
            addFilter(new TableFilter("username"));
        }

        public Collection getTableRows() {
            Collection list = new ArrayList();
            try {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
                // Paged with the table's current start, rows and sort, using the same filter as
                // the count.
                list = service.getUsers(generateDaoProperties(), getStart(), getRows(), getSort(), isDesc());
            } catch (Exception e) {
                Log.getLog(UsersSelectBox.class).error(e.toString(), e);
            }
            // Empty when the service call fails.
            return list;
        }

        public int getTotalRowCount() {
            try {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
                return service.getUserCount(generateDaoProperties());
            } catch (Exception e) {
                Log.getLog(UsersSelectBox.class).error(e.toString(), e);
            }
            // Zero when the count fails.
            return 0;
        }

        private DaoQuery generateDaoProperties() {
            DaoQuery properties = new DaoQuery();
            // The only condition, so users are filtered by username alone.
            properties.addProperty(new OperatorLike("username", getFilterValue("username"), "AND"));
            return properties;
        }

        public String getTableRowKey() {
            // Rows are keyed by the user id.
            return "id";
        }
    }
}

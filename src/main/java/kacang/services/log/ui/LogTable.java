/*
 * Lists stored log entries in a paged, sortable table that can be narrowed by a date range, a
 * user, a group and a free-text search. LogTable builds a LogModel in init, and each request calls
 * refresh, which reloads the user and group choices from SecurityService. getTableRows and
 * getTotalRowCount both build the same DaoQuery from the filter widgets through generateQuery and
 * pass it to LogService, so the page and the total agree. The delete action and the date-column
 * link appear only when the current user holds the matching LogService permission, which is
 * checked once, when the model is built.
 */
package kacang.services.log.ui;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collection;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.model.operator.OperatorGreaterThan;
import kacang.model.operator.OperatorIn;
import kacang.model.operator.OperatorLessThan;
import kacang.model.operator.OperatorLike;
import kacang.model.operator.OperatorParenthesis;
import kacang.services.log.LogException;
import kacang.services.log.LogService;
import kacang.services.security.Group;
import kacang.services.security.SecurityException;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.DatePopupField;
import kacang.stdui.SelectBox;
import kacang.stdui.Table;
import kacang.stdui.TableAction;
import kacang.stdui.TableColumn;
import kacang.stdui.TableDateFormat;
import kacang.stdui.TableFilter;
import kacang.stdui.TableModel;
import kacang.stdui.TextField;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

import org.apache.commons.collections.SequencedHashMap;

/**
 * UI component for viewing log entries in the system
 */
public class LogTable extends Table
{

    /**
     * Created in init; onRequest dereferences it, so init must run before the first request.
     */
    private LogModel model;

    public LogTable()
    {
    }

    public LogTable(String name)
    {
        super(name);
    }

    public void init()
    {
        super.init();
        setWidth("95%");
        // A new model is built on every init, which also repeats its permission checks for the
        // current user.
        model = new LogModel();
        setModel(model);
    }

    public void onRequest(Event evt)
    {
        // Reloading the option lists on each request lets users and groups added since the last
        // request appear in the filters.
        model.refresh();
    }

    /**
     * Non-static inner class, so it can reach the enclosing table's widget manager to find the
     * current user.
     */
    public class LogModel extends TableModel
    {

        public LogModel()
        {
            // columns

            TableColumn columnDate = new TableColumn("entryDate", "Date");
            // Dates show with 24-hour time to the second.
            columnDate.setFormat(new TableDateFormat("yyyy-MM-dd HH:mm:ss"));
            addColumn(columnDate);
            // log_entry has no userName column, so getSort below maps a sort on this column to
            // userId.
            addColumn(new TableColumn("userName", "User"));
            addColumn(new TableColumn("entryLabel", "Operation"));
            addColumn(new TableColumn("entryIp", "IP Address"));

            // filters
            DatePopupField startField = new DatePopupField("startField");
            startField.setOptional(true);

            DatePopupField endField = new DatePopupField("endField");
            endField.setOptional(true);

            SelectBox selectUser = new SelectBox("selectUser");
            // "-1" is the no-filter choice; generateQuery adds no user condition while it stays
            // selected.
            selectUser.addOption("-1", "Filter Users");
            selectUser.setSelectedOption("-1");

            SelectBox selectGroup = new SelectBox("selectGroup");
            selectGroup.addOption("-1", "Filter Groups");
            selectGroup.setSelectedOption("-1");

            TableFilter startDate = new TableFilter("startDate");
            TableFilter endDate = new TableFilter("endDate");
            TableFilter userSelect = new TableFilter("userSelect");
            TableFilter groupSelect = new TableFilter("groupSelect");

            startDate.setWidget(startField);
            endDate.setWidget(endField);
            userSelect.setWidget(selectUser);
            groupSelect.setWidget(selectGroup);

            addFilter(startDate);
            addFilter(endDate);
            addFilter(userSelect);
            addFilter(groupSelect);
            // No widget is set here; generateQuery reads this filter's widget as a TextField.
            addFilter(new TableFilter("search"));

            // actions and column links
            SecurityService service = (SecurityService)Application.getInstance().getService(SecurityService.class);
            // Permissions are resolved for whoever is signed in when the model is built, and stay
            // fixed until init builds a new model.
            User user = LogTable.this.getWidgetManager().getUser();
            try {
                // The Delete action is added only for users with the delete permission;
                // processAction still handles "delete" whenever it arrives.
                if (service.hasPermission(user.getId(), LogService.PERMISSION_OPERATION_DELETE, LogService.class.getName(), null))
                    addAction(new TableAction("delete", "Delete"));

                // The entryId link parameter on the date column is what lets a viewer open a
                // single entry.
                if (service.hasPermission(user.getId(), LogService.PERMISSION_OPERATION_VIEW, LogService.class.getName(), null))
                    columnDate.setUrlParam("entryId");
            }
            catch (SecurityException e) {
                // When the check fails, neither the action nor the link is added, so the table
                // falls back to read-only.
                Log.getLog(getClass()).error("Error processing LogTable permission for user " + user.getId(), e);
            }
        }

        public Forward processAction(Event evt, String action, String[] selectedKeys)
        {
            // Each selected key is an entryId, as set by getTableRowKey.
            if ("delete".equals(action)) {
                LogService service = (LogService)Application.getInstance().getService(LogService.class);

                for (int i=0; i<selectedKeys.length; i++) {
                    try {
                        service.deleteEntry(selectedKeys[i]);
                    }
                    catch (LogException e) {
                        // A failed delete is logged and the loop moves on, so the remaining keys
                        // are still deleted.
                        Log.getLog(getClass()).error("Error deleting entry " + selectedKeys[i], e);
                    }
                }
            }
            // Runs for every action, after any deletes.
            return super.processAction(evt, action, selectedKeys);
        }

        public Collection getTableRows()
        {
            Collection list = new ArrayList();
            try {
                // With no sort chosen, the newest entries come first; the sort is stored, so later
                // requests keep it until the user picks another.
                if (getSort() == null || "".equals(getSort()))
                {
                    setSort("entryDate");
                    setDesc(true);
                }
                LogService service = (LogService)Application.getInstance().getService(LogService.class);
                // getSort here is the override below, so a sort on the User column reaches the SQL
                // as userId.
                list = service.getEntries(generateQuery(), getStart(), getRows(), getSort(), isDesc());
            }
            catch (LogException e) {
                Log.getLog(getClass()).error("Error while retrieving entries", e);
            }
            // On failure the empty list is returned and the table shows no rows.
            return list;
        }

        public int getTotalRowCount()
        {
            int count = 0;
            try {
                LogService service = (LogService)Application.getInstance().getService(LogService.class);
                // Uses a fresh query built from the same filters as getTableRows; returns 0 if the
                // count fails.
                count = service.getEntriesCount(generateQuery());
            }
            catch (LogException e) {
                Log.getLog(getClass()).error("Error while retrieving entries", e);
            }
            return count;
        }

        public String getTableRowKey()
        {
            return "entryId";
        }

        protected DaoQuery generateQuery()
        {
            DaoQuery query = new DaoQuery();
            DatePopupField startDate = (DatePopupField)getFilter("startDate").getWidget();
            // Builds (entryDate = start OR entryDate > start), which keeps entries at or after the
            // chosen start moment.
            if (startDate.getDate() != null)
            {
                OperatorParenthesis parenthesisStart = new OperatorParenthesis("AND");
                parenthesisStart.addOperator(new OperatorEquals("entryDate", startDate.getDate(), null));
                parenthesisStart.addOperator(new OperatorGreaterThan("entryDate", startDate.getDate(),
                        "OR"));
                query.addProperty(parenthesisStart);
            }
            DatePopupField endDate = (DatePopupField)getFilter("endDate").getWidget();
            if (endDate.getDate() != null)
            {
                // include the whole end day
                GregorianCalendar calendar = new GregorianCalendar();
                calendar.setTime(endDate.getDate());
                // Moving the bound one day on and using a strict less-than keeps entries from
                // anywhere on the chosen end day. If the picked value is midnight of day D, the
                // condition becomes entryDate < midnight of D+1.
                calendar.add(Calendar.DATE, 1);
                Date nextDay = calendar.getTime();
                query.addProperty(new OperatorLessThan("entryDate", nextDay, "AND"));
            }
            String search = (String)((TextField)getFilter("search").getWidget()).getValue();
            if (search != null && !"".equals(search))
            {
                // The three LIKE tests are ORed inside one parenthesis, so the group as a whole is
                // ANDed with the date and user conditions.
                OperatorParenthesis parenthesisSearch = new OperatorParenthesis("AND");
                parenthesisSearch.addOperator(new OperatorLike("entryLabel", search, null));
                parenthesisSearch.addOperator(new OperatorLike("entryDescription", search, "OR"));
                parenthesisSearch.addOperator(new OperatorLike("entryIp", search, "OR"));
                query.addProperty(parenthesisSearch);
            }

            // filter users
            String user = "-1";
            Map selectUser = ((SelectBox)getFilter("userSelect").getWidget()).getSelectedOptions();
            if (selectUser.size() > 0)
                user = (String)(selectUser.keySet().iterator().next());

            if (!"-1".equals(user)) {
                query.addProperty(new OperatorEquals("userId", user, "AND"));
            }

            // filter groups
            String group = "-1";
            Map selectedGroup = ((SelectBox)getFilter("groupSelect").getWidget()).getSelectedOptions();
            if (selectedGroup.size() > 0)
                group = (String)(selectedGroup.keySet().iterator().next());

            // A group is turned into an IN list of its members' user ids. It is ANDed with any
            // user filter, so both must match.
            if (!"-1".equals(group)) {
                SecurityService service = (SecurityService)Application.getInstance().getService(SecurityService.class);
                try {
                    Collection users = service.getGroupUsers(group);
                    // A group with no members adds no condition, so entries are not narrowed by
                    // group.
                    if (users.size() > 0) {
                        Collection userIds = new ArrayList();
                        Iterator i = users.iterator();
                        while (i.hasNext()) {
                            userIds.add(((User)i.next()).getId());
                        }
                        query.addProperty(new OperatorIn("userId", userIds.toArray(), "AND"));
                    }
                }
                catch (SecurityException e) {
                    // On a lookup failure the group condition is left out, and the list shows
                    // entries from all groups.
                    Log.getLog(getClass()).error("Error retrieving users in group " + group, e);
                }
            }

            return query;
        }

        protected void refresh()
        {
            SecurityService service = (SecurityService)Application.getInstance().getService(SecurityService.class);
            try {
                // Loads every user (maxResults -1), sorted by first name.
                Collection users = service.getUsers(new DaoQuery(), 0, -1, "firstName", false);
                // SequencedHashMap keeps insertion order, so "-1" stays first, followed by the
                // users in sorted order.
                Map userMap = new SequencedHashMap();
                userMap.put("-1", "Filter Users");
                Iterator i = users.iterator();
                while (i.hasNext()) {
                    User user = (User)i.next();
                    userMap.put(user.getId(), user.getName());
                }

                Collection groups = service.getGroups(new DaoQuery(), 0, -1, "groupName", false);
                Map groupMap = new SequencedHashMap();
                groupMap.put("-1", "Filter Groups");
                Iterator groupIterator = groups.iterator();
                while (groupIterator.hasNext()) {
                    Group group = (Group)groupIterator.next();
                    groupMap.put(group.getId(), group.getName());
                }

                ((SelectBox)getFilter("userSelect").getWidget()).setOptionMap(userMap);
                ((SelectBox)getFilter("groupSelect").getWidget()).setOptionMap(groupMap);
            }
            catch (SecurityException e) {
                Log.getLog(getClass()).error("Error refreshing LogTable", e);
            }
        }

        public String getSort()
        {
            // Maps the User display column to the userId column that log_entry actually has; every
            // other sort key passes through unchanged.
            if ("userName".equals(super.getSort())) {
                return "userId";
            } else {
                return super.getSort();
            }
        }
    }
}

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
        setModel(new UserTableModel());
    }


    public class UserTableModel extends TableModel {

        public UserTableModel() {
            Application application = Application.getInstance();

            TableColumn col1 = new TableColumn("username", application.getMessage("security.label.username", "Username"));
            addColumn(col1);
            addColumn(new TableColumn("firstName", application.getMessage("security.label.firstName", "First Name")));
            addColumn(new TableColumn("lastName", application.getMessage("security.label.lastName", "Last Name")));
            addColumn(new TableColumn("email1", application.getMessage("security.label.email", "Email")));

            String contextPath = (String) UserTable.this.getWidgetManager().getAttribute("ContextPath");
            TableFormat booleanFormat = new TableBooleanFormat("<img src=\"" + contextPath + "/common/table/booleantrue.gif\">", "");
            TableColumn col5 = new TableColumn("active", application.getMessage("security.label.active", "Active"));
            col5.setFormat(booleanFormat);
            addColumn(col5);

            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            User current = UserTable.this.getWidgetManager().getUser();
            try {
                if (service.hasPermission(current.getId(), "kacang.services.security.User.update", null, null))
                    col1.setUrlParam("id");

                if (service.hasPermission(current.getId(), "kacang.services.security.User.add", null, null))
                    addAction(new TableAction("add", application.getMessage("security.label.newUser", "New User")));
            } catch (Exception e) {
                Log.getLog(UserTable.class).error(e.toString(), e);
            }

            TableFilter filter1 = new TableFilter("username", "username");
            TableFilter filter2 = new TableFilter("active", "Active");

            //State Filter Select Box
            SelectBox box2 = new SelectBox();
            box2.addOption("-1", application.getMessage("security.label.filterState", "Filter State"));
            box2.addOption(DefaultPrincipal.STATE_ACTIVE, application.getMessage("security.label.active", "Active"));
            box2.addOption(DefaultPrincipal.STATE_PENDING, application.getMessage("security.label.pending", "Pending"));
            box2.setMultiple(false);
            filter2.setWidget(box2);

            addFilter(filter1);
            addFilter(filter2);
        }

        public Collection getTableRows() {
            Collection list = new ArrayList();
            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);

            try {
                list = service.getUsers(generateDaoProperties(), getStart(), getRows(), getSort(), isDesc());
            } catch (Exception e) {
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

            return 0;
        }

        private DaoQuery generateDaoProperties() {
            DaoQuery properties = new DaoQuery();

            properties.addProperty(new OperatorLike("username", getFilterValue("username"), "AND"));

            Collection state = (Collection) getFilterValue("active");
            String strState = "";
            if (state != null && !state.isEmpty()) {
                strState = (String)state.iterator().next();
            }
            if(!"".equals(strState) && !"-1".equals(strState)){
                properties.addProperty(new OperatorEquals("active", strState, "AND"));
            }

            return properties;
        }

        public String getTableRowKey() {
            return "id";
        }

    }

}

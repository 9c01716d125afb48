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

            TableColumn col1 = new TableColumn("groupName", application.getMessage("security.label.name", "Name"));
            addColumn(col1);

            String contextPath = (String) GroupTable.this.getWidgetManager().getAttribute("ContextPath");
            TableFormat booleanFormat = new TableBooleanFormat("<img src=\"" + contextPath + "/common/table/booleantrue.gif\">", "");
            TableColumn col5 = new TableColumn("active", application.getMessage("security.label.active", "Active"));
            col5.setFormat(booleanFormat);
            addColumn(col5);

            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            User current = GroupTable.this.getWidgetManager().getUser();
            try {
                if (service.hasPermission(current.getId(), "kacang.services.security.Group.update", null, null))
                    col1.setUrlParam("id");

                if (service.hasPermission(current.getId(), "kacang.services.security.Group.add", null, null))
                    addAction(new TableAction("add", application.getMessage("security.label.newGroup", "New Group")));

                if (service.hasPermission(current.getId(), "kacang.services.security.Group.delete", null, null))
                    addAction(new TableAction("delete", application.getMessage("security.label.delete", "Delete"), application.getMessage("security.message.deleteGroup", "Are You Sure You Want To Delete These Group(s) ?")));
            } catch (Exception e) {
                Log.getLog(GroupTable.class).error(e.toString(), e);
            }

            TableFilter filter1 = new TableFilter("groupName", "groupName");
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
                list = service.getGroups(generateDaoProperties(), getStart(), getRows(), getSort(), isDesc());
            } catch (Exception e) {
                Log.getLog(GroupTable.class).error(e.toString(), e);
            }

            return list;
        }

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

            properties.addProperty(new OperatorLike("groupName", getFilterValue("groupName"), "AND"));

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

        public Forward processAction(Event evt, String action, String[] selectedKeys) {
            if ("delete".equals(action)) {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
                boolean canDelete = false;
                try {
                    User current = GroupTable.this.getWidgetManager().getUser();
                    canDelete = current != null && service.hasPermission(current.getId(), "kacang.services.security.Group.delete", null, null);
                } catch (Exception e) {
                    Log.getLog(GroupTable.class).error(e.toString(), e);
                }
                for (int i = 0; canDelete && i < selectedKeys.length; i++) {
                    try {
                        Group group = service.getGroup(selectedKeys[i]);
                        service.removeGroup(selectedKeys[i]);
                        
                        User currentUser = GroupTable.this.getWidgetManager().getUser();
                        Log.getLog(getClass()).info("Group [id:" + group.getId() + ",name:" + group.getName() + "] deleted by [" + currentUser.getUsername() + "] on "+ new Date());
                        Log.getLog(getClass()).write(new Date(), group.getId(), currentUser.getId(), "Security: Group deleted", "Group " + group.getName() + " with ID " + group.getId()+ " deleted successfully", evt.getRequest().getRemoteAddr(), evt.getRequest().getSession().getId());
                    } catch (Exception e) {
                        Log.getLog(GroupTable.class).error("Error deleting group id " + selectedKeys[i], e);
                    }
                }
            }

            return super.processAction(evt, action, selectedKeys);
        }

    }

}

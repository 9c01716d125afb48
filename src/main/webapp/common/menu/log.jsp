<%@ page import="java.util.ArrayList, java.util.List, kacang.ui.menu.MenuItem" %><%
    // The audit log's and the scheduler's entry of the application menu.
    List items = new ArrayList();
    items.add(new MenuItem("Audit log", "log.jsp", null, null, null, null));
    items.add(new MenuItem("Scheduled jobs", "jobs.jsp", null, null, null, null));
    request.setAttribute("applicationMenu", new MenuItem("Services", null, null, null, null, items));
%>

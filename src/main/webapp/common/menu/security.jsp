<%@ page import="java.util.ArrayList, java.util.List, kacang.ui.menu.MenuItem" %><%
    // The security service's entry of the application menu.
    List items = new ArrayList();
    items.add(new MenuItem("Users", "users.jsp", null, null, null, null));
    items.add(new MenuItem("Groups", "groups.jsp", null, null, null, null));
    request.setAttribute("applicationMenu", new MenuItem("Security", null, null, null, null, items));
%>

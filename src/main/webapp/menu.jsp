<%@ page import="java.util.ArrayList, java.util.List, kacang.ui.menu.MenuItem" %><%
    // The menu of the pages in this folder, shown by a MenuGenerator.
    List items = new ArrayList();
    items.add(new MenuItem("Login", "login.jsp", null, null, null, null));
    items.add(new MenuItem("Logout", "logout.jsp", null, null, null, null));
    items.add(new MenuItem("Sign up", "signup.jsp", null, null, null, null));
    items.add(new MenuItem("Profile", "profile.jsp", null, null, null, null));
    items.add(new MenuItem("Language", "locale.jsp", null, null, null, null));
    items.add(new MenuItem("Peanut example", "peanuts.jsp", null, null, null, null));
    items.add(new MenuItem("Widget examples", "widgets.jsp", null, null, null, null));
    items.add(new MenuItem("Debug mode", "debug/index.jsp", null, null, null, null));
    request.setAttribute("moduleMenu", items);
%>

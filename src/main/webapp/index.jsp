<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<html>
<head><title>kacang</title></head>
<body>
<h1>kacang</h1>
<p>Logged in as: <c:out value="${sessionScope.WidgetManager.user.name}"/></p>
<ul>
    <li><a href="widgets.jsp">Widget examples</a></li>
</ul>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="users">
    <kacang.services.security.ui.UserForm name="form" permission="kacang.services.security.User.update"/>
</page>
</x:config>
<html>
<head><title>Users</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Users</h2>
<c:if test="${!empty widgets['users.form']}"><x:display name="users.form"/></c:if>
</body>
</html>

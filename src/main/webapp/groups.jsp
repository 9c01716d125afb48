<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="groups">
    <kacang.services.security.ui.GroupForm name="form" permission="kacang.services.security.Group.update"/>
</page>
</x:config>
<html>
<head><title>Groups</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Groups</h2>
<c:if test="${!empty widgets['groups.form']}"><x:display name="groups.form"/></c:if>
</body>
</html>

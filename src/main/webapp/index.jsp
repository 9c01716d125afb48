<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="home">
    <menugenerator name="menu"/>
    <applicationmenugenerator name="applicationMenu"/>
</page>
</x:config>
<html>
<head><title>kacang</title></head>
<body>
<h1>kacang</h1>
<p>Logged in as: <c:out value="${sessionScope.WidgetManager.user.name}"/></p>
<x:display name="home.menu"/>
<x:display name="home.applicationMenu"/>
</body>
</html>

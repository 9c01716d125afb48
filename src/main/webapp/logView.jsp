<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- The page's widgets are declared in WEB-INF/application.xml. --%>
<x:set name="logView.view" property="entryId" value="${param.entryId}"/>
<html>
<head><title>Log entry</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Log entry</h2>
<x:display name="logView.view"/>
</body>
</html>

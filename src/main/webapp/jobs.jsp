<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- The page's widgets are declared in jobs.jsp.xml. --%>
<html>
<head><title>Scheduled jobs</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Scheduled jobs</h2>
<x:display name="jobs.table"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:lightWeightWidget name="activateProcess" type="kacang.services.security.ui.UserActivateFormProcess" properties="forward=${pageContext.request.contextPath}/index.jsp"/>
<html>
<head><title>Activation</title></head>
<body>
<p><a href="<c:out value="${pageContext.request.contextPath}"/>/index.jsp">Home</a></p>
<h2>Activation</h2>
<x:lightWeightWidget name="activateDisplay" type="kacang.services.security.ui.UserActivateFormDisplay"/>
</body>
</html>

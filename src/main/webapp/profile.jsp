<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:lightWeightWidget name="profileProcess" type="kacang.services.security.ui.ProfileFormProcess"/>
<html>
<head><title>Profile</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Profile</h2>
<c:if test="${empty requestScope.profileForm}"><p><a href="login.jsp">Login</a></p></c:if>
<x:lightWeightWidget name="profileDisplay" type="kacang.services.security.ui.ProfileFormDisplay"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:lightWeightWidget name="signupProcess" type="kacang.services.security.ui.SignupFormProcess" properties="forward=index.jsp"/>
<html>
<head><title>Sign up</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Sign up</h2>
<x:lightWeightWidget name="signupDisplay" type="kacang.services.security.ui.SignupFormDisplay"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:lightWeightWidget name="loginProcess" type="kacang.services.security.ui.LoginFormProcess" properties="forward=index.jsp"/>
<x:lightWeightWidget name="forgetPasswordProcess" type="kacang.services.security.ui.ForgetPasswordFormProcess"/>
<html>
<head><title>Login</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Login</h2>
<x:lightWeightWidget name="loginDisplay" type="kacang.services.security.ui.LoginFormDisplay"/>
<h2>Forgotten password</h2>
<x:lightWeightWidget name="forgetPasswordDisplay" type="kacang.services.security.ui.ForgetPasswordFormDisplay"/>
</body>
</html>

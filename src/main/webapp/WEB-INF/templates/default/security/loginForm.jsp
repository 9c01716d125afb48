<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- The form that processed the request is the one holding its messages. --%>
<c:set var="form" value="${empty requestScope.loginForm ? widget : requestScope.loginForm}"/>
<form method="post" action="<c:out value="${form.url}"/>">
<c:if test="${!empty form.message.login}"><p><c:out value="${form.message.login}"/></p></c:if>
<table>
<tr><td>Username</td><td><input type="text" name="username" value="<c:out value="${param.username}"/>"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td></td><td><input type="submit" name="action" value="Login"></td></tr>
</table>
</form>

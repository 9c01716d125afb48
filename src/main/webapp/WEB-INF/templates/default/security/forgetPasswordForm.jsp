<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:set var="form" value="${empty requestScope.forgetPasswordForm ? widget : requestScope.forgetPasswordForm}"/>
<form method="post" action="<c:out value="${form.url}"/>">
<c:if test="${!empty form.message.forgetPasswordEmail}"><p><c:out value="${form.message.forgetPasswordEmail}"/></p></c:if>
<table>
<tr><td>Email</td><td><input type="text" name="forgetPasswordEmail" value="<c:out value="${param.forgetPasswordEmail}"/>"></td></tr>
<tr><td></td><td><input type="submit" name="action" value="Retrieve Password"></td></tr>
</table>
</form>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:set var="form" value="${empty requestScope.userActivateForm ? widget : requestScope.userActivateForm}"/>
<c:choose>
<c:when test="${!empty form.user}">
<form method="post" action="<c:out value="${form.url}"/>">
<input type="hidden" name="uid" value="<c:out value="${form.userId}"/>">
<input type="hidden" name="qualifier" value="<c:out value="${form.password}"/>">
<p>Activate the account of <c:out value="${form.user.username}"/>.</p>
<input type="submit" name="action" value="Activate">
</form>
</c:when>
<c:otherwise><p>Invalid activation link.</p></c:otherwise>
</c:choose>

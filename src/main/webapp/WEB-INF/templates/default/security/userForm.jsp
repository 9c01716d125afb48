<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:set var="root" value="${widget.rootForm.absoluteName == widget.absoluteName}"/>
<c:if test="${root}">
<form name="<c:out value="${widget.absoluteName}"/>" method="<c:out value="${empty widget.method ? 'post' : widget.method}"/>" action="<c:out value="${pageContext.request.contextPath}${pageContext.request.servletPath}"/>" onsubmit="<c:out value="${widget.attributeMap.onSubmit}"/>">
<input type="hidden" name="cn" value="<c:out value="${widget.absoluteName}"/>">
<input type="hidden" name="et" value="action">
</c:if>
<c:if test="${!empty widget.message}"><p><c:out value="${widget.message}"/></p></c:if>
<table>
<tr><td>Username</td><td><x:display name="${widget.username.absoluteName}"/></td></tr>
<tr><td>Password</td><td><x:display name="${widget.password.absoluteName}"/></td></tr>
<tr><td>Confirm Password</td><td><x:display name="${widget.confirmPassword.absoluteName}"/></td></tr>
<tr><td>First Name</td><td><x:display name="${widget.firstName.absoluteName}"/></td></tr>
<tr><td>Last Name</td><td><x:display name="${widget.lastName.absoluteName}"/></td></tr>
<tr><td>Email</td><td><x:display name="${widget.email.absoluteName}"/></td></tr>
<tr><td>Active</td><td><x:display name="${widget.active.absoluteName}"/></td></tr>
<tr><td>Groups</td><td><x:display name="${widget.groups.absoluteName}"/></td></tr>
<tr><td></td><td><x:display name="${widget.userButton.absoluteName}"/> <x:display name="${widget.cancelButton.absoluteName}"/></td></tr>
</table>
<c:if test="${root}"></form></c:if>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:set var="root" value="${widget.rootForm.absoluteName == widget.absoluteName}"/>
<c:if test="${root}">
<form name="<c:out value="${widget.absoluteName}"/>" method="<c:out value="${empty widget.method ? 'post' : widget.method}"/>" action="<c:out value="${pageContext.request.contextPath}${pageContext.request.servletPath}"/>" onsubmit="<c:out value="${widget.attributeMap.onSubmit}"/>">
<input type="hidden" name="cn" value="<c:out value="${widget.absoluteName}"/>">
<input type="hidden" name="et" value="action">
</c:if>
<c:if test="${!empty widget.message}"><p><c:out value="${widget.message}"/></p></c:if>
<table>
<tr><td>Name</td><td><x:display name="${widget.groupName.absoluteName}"/></td></tr>
<tr><td>Description</td><td><x:display name="${widget.description.absoluteName}"/></td></tr>
<tr><td>Active</td><td><x:display name="${widget.active.absoluteName}"/></td></tr>
<tr><td>Users</td><td><x:display name="${widget.users.absoluteName}"/></td></tr>
<tr><td>Permissions</td><td><x:display name="${widget.permissions.absoluteName}"/></td></tr>
<tr><td></td><td><x:display name="${widget.groupButton.absoluteName}"/> <x:display name="${widget.cancelButton.absoluteName}"/></td></tr>
</table>
<c:if test="${root}"></form></c:if>

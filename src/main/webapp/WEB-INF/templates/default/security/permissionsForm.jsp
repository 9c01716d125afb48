<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- One check box per permission, under the label of its module. --%>
<c:forEach items="${widget.permissionsForDisplay}" var="module">
<p><c:out value="${module.key}"/></p>
<c:forEach items="${module.value}" var="permission"><x:display name="${widget.absoluteName}.${permission}"/><br>
</c:forEach>
</c:forEach>

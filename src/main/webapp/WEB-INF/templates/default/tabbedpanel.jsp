<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:set var="panels" value="${widget.panels}"/>
<c:forEach items="${panels}" var="panel">
<c:choose>
<c:when test="${panel.hidden}"><x:event name="${widget.absoluteName}" param="sc=${panel.absoluteName}"><c:out value="${panel.name}"/></x:event></c:when>
<c:otherwise><b><c:out value="${panel.name}"/></b></c:otherwise>
</c:choose>
</c:forEach>
<c:forEach items="${panels}" var="panel"><x:display name="${panel.absoluteName}"/></c:forEach>

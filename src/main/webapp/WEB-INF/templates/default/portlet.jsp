<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<b><c:out value="${widget.name}"/></b>
<c:choose>
<c:when test="${widget.minimized}"><a href="<x:eventUrl name="${widget.absoluteName}" type="max"/>">Maximize</a></c:when>
<c:otherwise><a href="<x:eventUrl name="${widget.absoluteName}" type="min"/>">Minimize</a></c:otherwise>
</c:choose>
<c:if test="${!widget.permanent}"><a href="<x:eventUrl name="${widget.absoluteName}" type="close"/>">Close</a></c:if>
<jsp:include page="panel.jsp"/>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:choose>
<c:when test="${widget.rootForm.absoluteName == widget.absoluteName}">
<form name="<c:out value="${widget.absoluteName}"/>" method="<c:out value="${empty widget.method ? 'post' : widget.method}"/>" action="<c:out value="${pageContext.request.contextPath}${pageContext.request.servletPath}"/>" onsubmit="<c:out value="${widget.attributeMap.onSubmit}"/>">
<input type="hidden" name="cn" value="<c:out value="${widget.absoluteName}"/>">
<input type="hidden" name="et" value="action">
<jsp:include page="panel.jsp"/>
</form>
</c:when>
<c:otherwise><jsp:include page="panel.jsp"/></c:otherwise>
</c:choose>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<input type="text" name="<c:out value="${widget.absoluteName}"/>" value="<c:out value="${widget.value}"/>"<c:if test="${!empty widget.size}"> size="<c:out value="${widget.size}"/>"</c:if>>
<c:forEach items="${widget.children}" var="child"><x:display name="${child.absoluteName}"/></c:forEach>

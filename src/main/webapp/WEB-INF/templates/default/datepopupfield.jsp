<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<input type="text" name="<c:out value="${widget.absoluteName}"/>" value="<c:out value="${widget.value}"/>"> (<c:out value="${widget.format}"/>)
<c:forEach items="${widget.children}" var="child"><x:display name="${child.absoluteName}"/></c:forEach>

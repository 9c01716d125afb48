<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<textarea name="<c:out value="${widget.absoluteName}"/>"><c:out value="${widget.value}"/></textarea>
<c:forEach items="${widget.children}" var="child"><x:display name="${child.absoluteName}"/></c:forEach>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<input type="checkbox" name="<c:out value="${widget.parameterName}"/>" value="<c:out value="${widget.name}"/>"<c:if test="${widget.checked}"> checked</c:if>> <c:out value="${widget.text}"/>
<c:forEach items="${widget.children}" var="child"><x:display name="${child.absoluteName}"/></c:forEach>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<input type="submit" name="<c:out value="${widget.absoluteName}"/>" value="<c:out value="${widget.text}"/>"<c:if test="${!empty widget.onClick}"> onclick="<c:out value="${widget.onClick}"/>"</c:if>>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- PeanutView: label and value pairs, one property a row. --%>
<table>
<tr>
<c:forEach items="${widget.children}" var="child" varStatus="s">
<td><x:display name="${child.absoluteName}"/></td>
<c:if test="${s.count % widget.columns == 0 && !s.last}"></tr><tr></c:if>
</c:forEach>
</tr>
</table>

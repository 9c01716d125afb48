<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%@ include file="select.jspf" %>
<c:forEach items="${widget.children}" var="child"><x:display name="${child.absoluteName}"/></c:forEach>

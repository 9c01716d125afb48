<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<script type="text/javascript" src="<c:out value="${pageContext.request.contextPath}"/>/common/kacang.js"></script>
<script type="text/javascript">function ${widget.absoluteNameForJavaScript}submit() { kacangSelectAll('${widget.absoluteName}'); }</script>
<%@ include file="select.jspf" %>
<input type="button" value="Up" onclick="kacangMoveUp('<c:out value="${widget.absoluteName}"/>')">
<input type="button" value="Down" onclick="kacangMoveDown('<c:out value="${widget.absoluteName}"/>')">
<c:forEach items="${widget.children}" var="child"><x:display name="${child.absoluteName}"/></c:forEach>

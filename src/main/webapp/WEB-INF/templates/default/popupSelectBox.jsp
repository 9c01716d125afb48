<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<script type="text/javascript" src="<c:out value="${pageContext.request.contextPath}"/>/common/kacang.js"></script>
<script type="text/javascript">function ${widget.absoluteNameForJavaScript}submit() { kacangSelectAll('${widget.absoluteName}'); }</script>
<%@ include file="select.jspf" %>
<input type="button" value="Up" onclick="kacangMoveUp('<c:out value="${widget.absoluteName}"/>')">
<input type="button" value="Down" onclick="kacangMoveDown('<c:out value="${widget.absoluteName}"/>')">
<input type="button" value="Remove" onclick="kacangRemoveSelected('<c:out value="${widget.absoluteName}"/>')">
<c:url var="popup" value="/common/popup.jsp"><c:param name="name" value="${widget.popupForm.absoluteName}"/></c:url>
<a href="<c:out value="${popup}"/>" onclick="window.open(this.href, 'popup', 'width=600,height=400'); return false;">Select...</a>
<%-- The popup panel holds a form of its own, shown by the popup page. --%>
<c:forEach items="${widget.children}" var="child"><c:if test="${child.name != 'popupPanel'}"><x:display name="${child.absoluteName}"/></c:if></c:forEach>

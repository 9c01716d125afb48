<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:choose>
<c:when test="${forward.name == 'select' && forward.widgetName == widget.absoluteName}">
<%-- After the table's select action: hand the box's new options to the page that opened this popup. --%>
<c:set var="box" value="${widget.parent.parent}"/>
<select name="<c:out value="${box.absoluteName}"/>" multiple>
<c:forEach items="${box.optionMap}" var="option"><option value="<c:out value="${option.key}"/>"><c:out value="${option.value}"/></option>
</c:forEach></select>
<script type="text/javascript" src="<c:out value="${pageContext.request.contextPath}"/>/common/kacang.js"></script>
<script type="text/javascript">kacangReturnOptions('${box.absoluteName}', '${box.absoluteName}');</script>
</c:when>
<c:otherwise><jsp:include page="form.jsp"/></c:otherwise>
</c:choose>

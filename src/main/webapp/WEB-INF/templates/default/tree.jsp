<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- Shows the node in request attribute treeNode, or the model at the top, then includes itself for each child node. --%>
<c:set var="top" value="${empty requestScope.treeNode}"/>
<c:set var="node" value="${top ? widget.model : requestScope.treeNode}"/>
<c:if test="${!empty node}">
<c:if test="${top}"><ul></c:if>
<li>
<c:choose>
<c:when test="${node[widget.displayId] == widget.selectedId}"><b><c:out value="${node[widget.displayProperty]}"/></b></c:when>
<c:otherwise><c:url var="link" value="${pageContext.request.servletPath}"><c:param name="cn" value="${widget.absoluteName}"/><c:param name="id" value="${node[widget.displayId]}"/></c:url><a href="<c:out value="${link}"/>"><c:out value="${node[widget.displayProperty]}"/></a></c:otherwise>
</c:choose>
<c:if test="${!empty node[widget.childrenProperty]}"><ul>
<c:forEach items="${node[widget.childrenProperty]}" var="child"><c:set var="treeNode" value="${child}" scope="request"/><jsp:include page="tree.jsp"/></c:forEach>
</ul></c:if>
</li>
<c:if test="${top}"></ul></c:if>
</c:if>
<c:remove var="treeNode" scope="request"/>

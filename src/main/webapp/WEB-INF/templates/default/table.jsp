<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:set var="model" value="${widget.model}"/>
<c:if test="${!empty model}">
<%-- The rows are read first: a model may count its rows while reading them. --%>
<c:set var="rows" value="${model.tableRows}"/>
<c:set var="key" value="${model.tableRowKey}"/>
<c:set var="path" value="${pageContext.request.servletPath}"/>
<c:set var="root" value="${widget.rootForm.absoluteName == widget.absoluteName}"/>
<c:if test="${root}">
<form name="<c:out value="${widget.absoluteName}"/>" method="<c:out value="${empty widget.method ? 'post' : widget.method}"/>" action="<c:out value="${pageContext.request.contextPath}${path}"/>" onsubmit="<c:out value="${widget.attributeMap.onSubmit}"/>">
<input type="hidden" name="cn" value="<c:out value="${widget.absoluteName}"/>">
<input type="hidden" name="et" value="action">
</c:if>
<%-- Without the page size box its value is posted hidden, as the filter form reads it. --%>
<c:forEach items="${widget.filterForm.children}" var="child">
<c:choose>
<c:when test="${child.name == 'pageSizeSelectBox' && !widget.showPageSize}"><input type="hidden" name="<c:out value="${child.absoluteName}"/>" value="${widget.pageSize}"></c:when>
<c:otherwise><x:display name="${child.absoluteName}"/></c:otherwise>
</c:choose>
</c:forEach>
<table border="1"<c:if test="${!empty widget.width}"> width="<c:out value="${widget.width}"/>"</c:if>>
<tr>
<c:if test="${!empty key}"><th></th></c:if>
<c:if test="${widget.numbering}"><th></th></c:if>
<c:forEach items="${model.columnList}" var="column">
<th><c:choose><c:when test="${widget.sortable}"><c:url var="sort" value="${path}"><c:param name="cn" value="${widget.absoluteName}"/><c:param name="et" value="sort"/><c:param name="sort" value="${column.property}"/><c:param name="desc" value="${widget.sort == column.property && !widget.desc}"/></c:url><a href="<c:out value="${sort}"/>"><c:out value="${column.header}"/></a><c:if test="${widget.sort == column.property}">${widget.desc ? ' v' : ' ^'}</c:if></c:when><c:otherwise><c:out value="${column.header}"/></c:otherwise></c:choose></th>
</c:forEach>
</tr>
<c:forEach items="${rows}" var="row" varStatus="s">
<tr>
<c:if test="${!empty key}"><td><input type="${widget.multipleSelect ? 'checkbox' : 'radio'}" name="<c:out value="${widget.tableRowName}"/>" value="<c:out value="${row[key]}"/>"<c:if test="${widget.selectedRowMap[row[key]]}"> checked</c:if>></td></c:if>
<c:if test="${widget.numbering}"><td>${widget.startIndex + s.count}</td></c:if>
<c:forEach items="${model.columnList}" var="column">
<%-- A data object keeps the properties that are not bean properties in its property map. --%>
<c:catch var="missing"><c:set var="value" value="${row[column.property]}"/></c:catch>
<c:if test="${!empty missing}"><c:set var="value" value="${row.propertyMap[column.property]}"/></c:if>
<td><c:if test="${!empty column.urlParam}"><c:url var="select" value="${path}"><c:param name="cn" value="${widget.absoluteName}"/><c:param name="et" value="sel"/><c:param name="${column.urlParam}" value="${row[column.urlParam]}"/></c:url><a href="<c:out value="${select}"/>"></c:if><c:choose><c:when test="${empty column.format}"><c:out value="${value}"/></c:when><c:otherwise>${column.format.format(value)}</c:otherwise></c:choose><c:if test="${!empty column.urlParam}"></a></c:if></td>
</c:forEach>
</tr>
</c:forEach>
</table>
<c:forEach items="${model.actionList}" var="action">
<input type="submit" name="<c:out value="${widget.absoluteName}.${action.action}"/>" value="<c:out value="${action.label}"/>"<c:if test="${!empty action.confirmation}"> title="<c:out value="${action.confirmation}"/>" onclick="return confirm(this.title)"</c:if>>
</c:forEach>
<c:if test="${!widget.firstPage}"><c:url var="previous" value="${path}"><c:param name="cn" value="${widget.absoluteName}"/><c:param name="et" value="page"/><c:param name="page" value="${widget.currentPage - 1}"/></c:url><a href="<c:out value="${previous}"/>">Previous</a></c:if>
Page ${widget.currentPage} of ${widget.pageCount}
<c:if test="${!widget.lastPage}"><c:url var="next" value="${path}"><c:param name="cn" value="${widget.absoluteName}"/><c:param name="et" value="page"/><c:param name="page" value="${widget.currentPage + 1}"/></c:url><a href="<c:out value="${next}"/>">Next</a></c:if>
<c:if test="${root}"></form></c:if>
</c:if>

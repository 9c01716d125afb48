<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<script type="text/javascript" src="<c:out value="${pageContext.request.contextPath}"/>/common/kacang.js"></script>
<table>
<tr>
<td><x:display name="${widget.absoluteName}.leftSelect"/></td>
<td><x:display name="${widget.absoluteName}.leftButton"/><br><x:display name="${widget.absoluteName}.rightButton"/></td>
<td><x:display name="${widget.absoluteName}.rightSelect"/></td>
</tr>
</table>

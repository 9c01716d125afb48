<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<div style="border:1px dashed gray; font-size:small">widget <c:out value="${requestScope['kacang.widget.debug.widget'].absoluteName}"/>,
template <c:out value="${requestScope['kacang.widget.debug.template']}"/>,
<c:out value="${requestScope['kacang.widget.debug.duration']}"/> ms</div>

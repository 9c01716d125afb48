<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<c:if test="${param.debug != null}"><c:set var="kacang.widget.debug" value="${param.debug}" scope="session"/></c:if>
<html><body>
<p>Debug mode: <c:out value="${sessionScope['kacang.widget.debug']}" default="false"/></p>
<p><a href="index.jsp?debug=true">Turn on</a> | <a href="index.jsp?debug=false">Turn off</a> | <a href="../index.jsp">Home</a></p>
</body></html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %>
<h2>Error</h2>
<p><c:out value="${requestScope.exception}"/></p>
<pre><c:out value="${requestScope.stacktrace}"/></pre>

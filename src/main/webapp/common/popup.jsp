<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- Shows the widget named by parameter name, such as a PopupSelectBox's popup form; the posts and links of that widget come back here without it. --%>
<c:if test="${!empty param.name}"><c:set var="kacangPopup" value="${param.name}" scope="session"/></c:if>
<html>
<head><title>kacang</title></head>
<body>
<x:display name="${sessionScope.kacangPopup}"/>
</body>
</html>

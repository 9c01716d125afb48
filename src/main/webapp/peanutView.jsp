<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="peanutView">
    <kacang.peanut.ui.PeanutView name="view" type="kacang.peanut.example.Book"/>
</page>
</x:config>
<x:set name="peanutView.view" property="id" value="${param.id}"/>
<c:url var="edit" value="peanutEdit.jsp"><c:param name="id" value="${param.id}"/></c:url>
<html>
<head><title>Book</title></head>
<body>
<p><a href="index.jsp">Home</a> <a href="peanuts.jsp">Books</a></p>
<h2>Book</h2>
<x:display name="peanutView.view"/>
<p><a href="<c:out value="${edit}"/>">Edit</a></p>
</body>
</html>

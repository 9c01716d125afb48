<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="peanutCreate">
    <kacang.peanut.ui.PeanutFormCreate name="form" type="kacang.peanut.example.Book">
        <forward name="success" url="peanuts.jsp" redirect="true"/>
    </kacang.peanut.ui.PeanutFormCreate>
</page>
</x:config>
<html>
<head><title>New book</title></head>
<body>
<p><a href="index.jsp">Home</a> <a href="peanuts.jsp">Books</a></p>
<h2>New book</h2>
<c:if test="${forward.name == 'failure'}"><p>Not saved</p></c:if>
<x:display name="peanutCreate.form"/>
</body>
</html>

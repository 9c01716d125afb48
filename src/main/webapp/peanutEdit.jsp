<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="peanutEdit">
    <kacang.peanut.ui.PeanutFormUpdate name="form" type="kacang.peanut.example.Book" delete="true">
        <forward name="update" url="peanuts.jsp" redirect="true"/>
        <forward name="delete" url="peanuts.jsp" redirect="true"/>
        <forward name="invalid" url="peanuts.jsp" redirect="true"/>
    </kacang.peanut.ui.PeanutFormUpdate>
</page>
</x:config>
<%-- The form posts to this page without the id, so the id set here on the way in is kept. --%>
<x:set name="peanutEdit.form" property="id" value="${param.id}"/>
<html>
<head><title>Edit book</title></head>
<body>
<p><a href="index.jsp">Home</a> <a href="peanuts.jsp">Books</a></p>
<h2>Edit book</h2>
<c:if test="${forward.name == 'failure'}"><p>Not saved</p></c:if>
<x:display name="peanutEdit.form"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="locale">
    <kacang.services.security.ui.UserLocaleForm name="form">
        <forward name="success" url="locale.jsp" redirect="true"/>
        <forward name="error" url="locale.jsp" redirect="true"/>
        <forward name="cancel" url="index.jsp" redirect="true"/>
    </kacang.services.security.ui.UserLocaleForm>
</page>
</x:config>
<html>
<head><title>Language</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<x:display name="locale.form"/>
</body>
</html>

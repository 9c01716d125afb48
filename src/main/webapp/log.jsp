<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<x:config>
<page name="log">
    <kacang.services.log.ui.LogTable name="table">
        <listener_script>
            if ("sel".equals(event.getType()))
                return new Forward("view", "logView.jsp?entryId=" + event.getRequest().getParameter("entryId"), true);
        </listener_script>
    </kacang.services.log.ui.LogTable>
</page>
</x:config>
<html>
<head><title>Audit log</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Audit log</h2>
<x:display name="log.table"/>
</body>
</html>

<%@ page contentType="text/html; charset=UTF-8" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- The peanut example: books of kacang.peanut.example.Book, listed with BookTableModel. --%>
<x:config>
<page name="peanuts">
    <table name="table" modelClass="kacang.peanut.example.BookTableModel">
        <listener_script>
            if ("sel".equals(event.getType()))
                return new Forward("view", "peanutView.jsp?id=" + event.getRequest().getParameter("id"), true);
        </listener_script>
    </table>
</page>
</x:config>
<html>
<head><title>Books</title></head>
<body>
<p><a href="index.jsp">Home</a></p>
<h2>Books</h2>
<p><a href="peanutCreate.jsp">New book</a></p>
<x:display name="peanuts.table"/>
</body>
</html>

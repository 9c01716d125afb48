<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- The menu.jsp of the page's folder sets request attribute moduleMenu to a collection of MenuItems. --%>
<c:if test="${widget.render}"><c:set var="items" value="${requestScope.moduleMenu}"/><%@ include file="menuItems.jspf" %></c:if>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<c:set var="items" value="${widget.menuItems}"/><%@ include file="menuItems.jspf" %>

<%@ taglib uri="http://java.sun.com/jsp/jstl/core" prefix="c" %><%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %>
<%-- Signup and profile forms; the profile form sets no attribute for an anonymous user. --%>
<c:set var="form" value="${requestScope.profileForm}"/>
<c:if test="${!empty form}">
<form method="post" action="<c:out value="${form.url}"/>">
<c:forEach items="${form.message}" var="message"><p><c:out value="${message.value}"/></p></c:forEach>
<table>
<tr><td>Username</td><td><input type="text" name="username" value="<c:out value="${form.username}"/>"></td></tr>
<tr><td>Password</td><td><input type="password" name="password"></td></tr>
<tr><td>Confirm Password</td><td><input type="password" name="confirmPassword"></td></tr>
<tr><td>Email</td><td><input type="text" name="email" value="<c:out value="${form.email}"/>"></td></tr>
<tr><td>First Name</td><td><input type="text" name="firstName" value="<c:out value="${form.firstName}"/>"></td></tr>
<tr><td>Last Name</td><td><input type="text" name="lastName" value="<c:out value="${form.lastName}"/>"></td></tr>
<tr><td>Address</td><td><input type="text" name="address" value="<c:out value="${form.address}"/>"></td></tr>
<tr><td>Postcode</td><td><input type="text" name="postcode" value="<c:out value="${form.postcode}"/>"></td></tr>
<tr><td>City</td><td><input type="text" name="city" value="<c:out value="${form.city}"/>"></td></tr>
<tr><td>State</td><td><input type="text" name="state" value="<c:out value="${form.state}"/>"></td></tr>
<tr><td>Country</td><td><input type="text" name="country" value="<c:out value="${form.country}"/>"></td></tr>
<tr><td>Office Telephone</td><td><input type="text" name="telOffice" value="<c:out value="${form.telOffice}"/>"></td></tr>
<tr><td>Home Telephone</td><td><input type="text" name="telHome" value="<c:out value="${form.telHome}"/>"></td></tr>
<tr><td>Mobile Telephone</td><td><input type="text" name="telMobile" value="<c:out value="${form.telMobile}"/>"></td></tr>
<tr><td>Fax</td><td><input type="text" name="fax" value="<c:out value="${form.fax}"/>"></td></tr>
<tr><td></td><td><input type="submit" name="action" value="Submit"></td></tr>
</table>
</form>
</c:if>

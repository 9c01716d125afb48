<%@ taglib uri="/WEB-INF/tld/kacang.tld" prefix="x" %><x:lightWeightWidget name="logout" type="kacang.services.security.ui.Logout"/>

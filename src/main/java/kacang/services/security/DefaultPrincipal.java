/*
 * Principal held as a generic property object; it counts as active only when its "active" property
 * is the string "1".
 */
package kacang.services.security;

import kacang.model.DefaultDataObject;

public class DefaultPrincipal extends DefaultDataObject implements Principal {   
    public final static String STATE_PENDING = "0";
    public final static String STATE_ACTIVE = "1";


    public boolean isActive() {
        String active = (String) getProperty("active");
        return (STATE_ACTIVE.equals(active));
    }

}

/*
 * Carries a named security event, the principal it concerns and an optional property map. The
 * constructor sets only the name and the principal, so the map stays null until
 * setEventPropertyMap is called.
 */
package kacang.services.security;

import java.util.Map;

/**
 * Encapsulates a security event.
 */
public class SecurityEvent {
    private String eventName;
    private Principal principal;
    private Map eventPropertyMap;

    public SecurityEvent(String eventName, Principal principal) {
        this.eventName = eventName;
        this.principal = principal;
    }

    public String getEventName() {
        return eventName;
    }

    public void setEventName(String eventName) {
        this.eventName = eventName;
    }

    public Principal getPrincipal() {
        return principal;
    }

    public void setPrincipal(Principal principal) {
        this.principal = principal;
    }

    public Map getEventPropertyMap() {
        return eventPropertyMap;
    }

    public void setEventPropertyMap(Map eventPropertyMap) {
        this.eventPropertyMap = eventPropertyMap;
    }
}

/*
 * Holds one log record as a bean whose fields are set and read through plain accessors. Only
 * getUserName does work beyond storing a value: it resolves the stored userId through the
 * application's SecurityService each time it is called.
 */
package kacang.services.log;

import java.io.Serializable;
import java.util.Date;

import kacang.Application;
import kacang.services.security.SecurityService;

/**
 * One row of the log_entry table: an action of a user on an element of a module.
 */
public class Entry implements Serializable {
    private String entryId;
    private Date entryDate;
    private String elementId;
    private String userId;
    private String entryLabel;
    private String entryDescription;
    private String entryIp;
    private String sessionId;
    private String module;

    public String getEntryId() {
        return entryId;
    }

    public void setEntryId(String entryId) {
        this.entryId = entryId;
    }

    public Date getEntryDate() {
        return entryDate;
    }

    public void setEntryDate(Date entryDate) {
        this.entryDate = entryDate;
    }

    public String getElementId() {
        return elementId;
    }

    public void setElementId(String elementId) {
        this.elementId = elementId;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    /**
     * Name of the user with userId, looked up in the SecurityService on every call. Falls back to
     * the userId when the user cannot be found.
     */
    public String getUserName() {
        try {
            // The service is fetched on every call and nothing is cached, so rendering the names
            // of many entries costs one lookup per entry.
            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            // If getUser returns null, getName throws NullPointerException, which the catch below
            // turns into the userId fallback.
            return service.getUser(userId).getName();
        }
        catch (Exception e) {
            // The exception is dropped without logging, so a caller gets the same String whether
            // the lookup failed or the user's name happens to equal the id.
            return userId;
        }
    }

    public String getEntryLabel() {
        return entryLabel;
    }

    public void setEntryLabel(String entryLabel) {
        this.entryLabel = entryLabel;
    }

    public String getEntryDescription() {
        return entryDescription;
    }

    public void setEntryDescription(String entryDescription) {
        this.entryDescription = entryDescription;
    }

    public String getEntryIp() {
        return entryIp;
    }

    public void setEntryIp(String entryIp) {
        this.entryIp = entryIp;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getModule() {
        return module;
    }

    public void setModule(String module) {
        this.module = module;
    }
}

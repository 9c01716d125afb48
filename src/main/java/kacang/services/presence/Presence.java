/*
 * Carries a user's session presence as a plain bean. PresenceService stamps the timestamp when
 * adding it, identifies the row by userId together with sessionId, and reads state to decide
 * whether the session was kicked.
 */
package kacang.services.presence;

import java.io.Serializable;
import java.util.Date;

/**
 * One row of presence_log: a user's session, when it was last seen and its state.
 */
public class Presence implements Serializable {
    private String userId;
    private String username;
    /**
     * Set to the current time by PresenceService.addPresence; updateTimestamp writes a new time to
     * the store without touching this field.
     */
    private Date timestamp;
    private String applicationId;
    private String sessionId;
    private String ipAddress;
    /**
     * PresenceService compares this with STATE_KICK; any other value, including null, counts as
     * not kicked.
     */
    private String state;

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getApplicationId() {
        return applicationId;
    }

    public void setApplicationId(String applicationId) {
        this.applicationId = applicationId;
    }

    public String getSessionId() {
        return sessionId;
    }

    public void setSessionId(String sessionId) {
        this.sessionId = sessionId;
    }

    public String getIpAddress() {
        return ipAddress;
    }

    public void setIpAddress(String ipAddress) {
        this.ipAddress = ipAddress;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }
}

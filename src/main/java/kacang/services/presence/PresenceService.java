package kacang.services.presence;

import java.util.Date;

import kacang.model.DaoException;
import kacang.services.DefaultService;

/**
 * Records which users are logged in on which session, and whether a session has been kicked.
 */
public class PresenceService extends DefaultService {
    public static final String STATE_ACTIVE = "active";
    public static final String STATE_KICK = "kick";

    /**
     * Records a presence; the time is stamped here.
     */
    public void addPresence(Presence presence) throws PresenceException {
        try {
            presence.setTimestamp(new Date());
            ((PresenceDao) getDao()).insertPresence(presence);
        } catch (DaoException e) {
            throw new PresenceException("Error while adding presence of " + presence.getUserId(), e);
        }
    }

    /**
     * Marks the presence as seen now.
     */
    public void updateTimestamp(Presence presence) throws PresenceException {
        try {
            ((PresenceDao) getDao()).updateTimestamp(new Date(), presence.getUserId(), presence.getSessionId());
        } catch (DaoException e) {
            throw new PresenceException("Error while updating presence of " + presence.getUserId(), e);
        }
    }

    public void deletePresence(String userId, String sessionId) throws PresenceException {
        try {
            ((PresenceDao) getDao()).deletePresence(userId, sessionId);
        } catch (DaoException e) {
            throw new PresenceException("Error while deleting presence of " + userId, e);
        }
    }

    /**
     * True when the user's session has been kicked.
     */
    public boolean isKick(String userId, String sessionId) throws PresenceException {
        try {
            Presence presence = ((PresenceDao) getDao()).selectPresence(userId, sessionId);
            return presence != null && STATE_KICK.equals(presence.getState());
        } catch (DaoException e) {
            throw new PresenceException("Error while reading presence of " + userId, e);
        }
    }
}

package kacang.services.session;

import java.util.Collection;

import javax.servlet.http.HttpSession;

import kacang.services.DefaultService;

/**
 * Service for application to access Session information
 */
public class SessionService extends DefaultService {

    /**
     * Create and track a session
     */
    public void createSession(HttpSession session) {
        ((SessionDao)getDao()).addSession(session);
    }

    /**
     * Remove a session
     */
    public void removeSession(HttpSession session) {
        ((SessionDao)getDao()).removeSession(session);
    }

    /**
     * Get all active HttpSession objects
     */
    public Collection getSessions() {
        // The DAO configured for this service must be a SessionDao, or this cast fails.
        return ((SessionDao)getDao()).getSessions();
    }

    /**
     * Get a collection of values of a particular session attribute.
     */
    public Collection getAttributeValues(String attribute) {
        return ((SessionDao)getDao()).getAttributeValues(attribute);
    }
}

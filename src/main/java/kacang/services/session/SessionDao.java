package kacang.services.session;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;

import javax.servlet.http.HttpSession;

import kacang.model.DataSourceDao;

/**
 * Dao for tracking session related information
 */
public class SessionDao extends DataSourceDao {

    /** HashMap of all sessions using the session id as the hash key */
    private HashMap sessions = new HashMap();

    /**
     * Add to sessions map
     */
    public void addSession(HttpSession session) {
        // Sessions live only in this in-memory map, keyed by id. Adding a session whose id is
        // already present replaces the earlier entry.
        this.sessions.put(session.getId(), session);
    }

    /**
     * Remove from sessions map
     */
    public void removeSession(HttpSession session) {
        this.sessions.remove(session.getId());
    }

    /**
     * Get all active HttpSession objects
     */
    public Collection getSessions() {
        // A new list is returned, so callers can iterate it while sessions are added or removed.
        return new ArrayList(this.sessions.values());
    }

    /**
     * Get a collection of values of a particular session attribute.
     */
    public Collection getAttributeValues(String attribute) {
        Collection values = new ArrayList();

        Iterator i = getSessions().iterator();
        while (i.hasNext()) {
            HttpSession session = (HttpSession)i.next();
            Object value = session.getAttribute(attribute);
            // Sessions without the attribute are skipped. Equal values from different sessions are
            // all kept.
            if (value != null) {
                values.add(value);
            }
        }

        return values;
    }
}

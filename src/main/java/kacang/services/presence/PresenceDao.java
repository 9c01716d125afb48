/*
 * Keeps one row per user and HTTP session in the presence_log table and reads rows back as
 * Presence objects through the DataSourceDao select and update helpers. init creates the table.
 * The select methods fetch all rows, one user's rows, a single user-session row, or a filtered and
 * sorted page. synchronize applies a batch of add, update or delete operations by calling the
 * insert, timestamp-update and delete methods below.
 */
package kacang.services.presence;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import kacang.model.DaoException;
import kacang.model.DaoQuery;
import kacang.model.DataSourceDao;
import kacang.util.JdbcUtil;

public class PresenceDao extends DataSourceDao {

    @Override
    public void init() throws DaoException {
        // The composite key (userId, sessionId) lets a user have many rows, one per session, and
        // makes a second insert of the same pair fail.
        super.update("CREATE TABLE presence_log(userId VARCHAR(250) NOT NULL, username VARCHAR(255) NOT NULL, timestamp DATETIME NOT NULL, " +
                "applicationId VARCHAR(250) NOT NULL, sessionId VARCHAR(250) NOT NULL, ipAddress VARCHAR(250) NOT NULL, state VARCHAR(250) NOT NULL," +
                " PRIMARY KEY(userId, sessionId))", null);
    }

    public Collection selectAllPresence() throws DaoException {
        return super.select("SELECT userId, username, timestamp, applicationId, sessionId, ipAddress, state FROM presence_log", Presence.class, null, 0, -1);
    }

    public Collection selectPresence(String userId) throws DaoException {
        return super.select("SELECT userId, username, timestamp, applicationId, sessionId, ipAddress, state FROM presence_log WHERE userId = ?", Presence.class, new Object[] {userId}, 0, -1);
    }

    /**
     * Asks for at most one row and returns null when the pair has no row.
     */
    public Presence selectPresence(String userId, String sessionId) throws DaoException {
        Presence presence = null;
        Collection list = super.select("SELECT userId, username, timestamp, applicationId, sessionId, ipAddress, state FROM presence_log WHERE userId = ? AND sessionId = ?", Presence.class, new Object[] {userId, sessionId}, 0, 1);
        if (list.iterator().hasNext()) {
            presence = (Presence) list.iterator().next();
        }
        return presence;
    }


    // search/filter
    public Collection selectPresence(DaoQuery query, int start, int maxResults, String sort, boolean descending) throws DaoException {
        // WHERE 1=1 lets query.getStatement() be appended directly, so that statement must be
        // empty or begin with a connective such as AND; its values are bound from getArray() and
        // the sort clause comes last.
        return super.select("SELECT userId, username, timestamp, applicationId, sessionId, ipAddress, state FROM presence_log WHERE 1=1 " + query.getStatement() + JdbcUtil.getSort(sort, descending), Presence.class, query.getArray(), start, maxResults);
    }

    /**
     * Keys are Presence objects and values the operation name; any other value is ignored. The
     * loop stops at the first failure, rethrowing it as a DaoException with the same message, so
     * later entries are not applied.
     */
    public void synchronize(Map map) throws DaoException {
        Iterator i = map.keySet().iterator();
        while (i.hasNext()) {
            Presence presence = (Presence) i.next();
            String operation = (String) map.get(presence);

            try {
                if ("add".equals(operation)) {
                    insertPresence(presence);
                }
                else if ("update".equals(operation)) {
                    // An update only refreshes the timestamp; username, state and the other
                    // columns stay as stored.
                    updateTimestamp(presence.getTimestamp(), presence.getUserId(), presence.getSessionId());
                }
                else if ("delete".equals(operation)) {
                    deletePresence(presence.getUserId(), presence.getSessionId());
                }
            }
            catch (Exception e) {
                throw new DaoException(e.getMessage(), e);
            }
        }
    }

    public void insertPresence(Presence presence) throws DaoException {
        // The #...# placeholders are filled from the matching properties of the Presence object.
        super.update("INSERT INTO presence_log(userId, username, timestamp, applicationId, sessionId, ipAddress, state) VALUES(#userId#, #username#, #timestamp#, #applicationId#, #sessionId#, #ipAddress#, #state#)", presence);
    }


    public void updateTimestamp(Date timestamp, String userId, String sessionId) throws DaoException {
        super.update("UPDATE presence_log SET timestamp = ? WHERE userId = ?  AND sessionId = ?", new Object[] {timestamp, userId, sessionId});
    }

    public void updateState(String state, String userId, String sessionId) throws DaoException {
        super.update("UPDATE presence_log SET state = ? WHERE userId = ?  AND sessionId = ?", new Object[] {state, userId, sessionId});
    }


    /**
     * Sets the state on every session row of the user.
     */
    public void updateState(String state, String userId) throws DaoException {
        super.update("UPDATE presence_log SET state = ? WHERE userId = ?", new Object[] {state, userId});
    }

    public void deletePresence(String userId, String sessionId) throws DaoException {
        super.update("DELETE FROM presence_log WHERE userId = ? AND sessionId = ?", new Object[] {userId, sessionId});
    }

    /**
     * Clears every row of one application, across all users and sessions.
     */
    public void deletePresence(String applicationId) throws DaoException {
        super.update("DELETE FROM presence_log WHERE applicationId = ?", new Object[] {applicationId});
    }

    /**
     * Removes every user's row for the given session id.
     */
    public void deletePresenceBySession(String sessionId) throws DaoException {
        super.update("DELETE FROM presence_log WHERE sessionId = ?", new Object[] {sessionId});
    }
}

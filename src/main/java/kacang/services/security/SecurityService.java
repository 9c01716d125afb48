/*
 * Keeps users, groups and permissions in a SecurityDao and tracks which user is logged in on each
 * HTTP session. Login finds the user by username and encrypted password and stores it in the
 * session. It then drops the session's widget state and, when a PresenceService is registered,
 * records a Presence. Logout removes that presence and, unless the session is ending, the
 * session's user and widgets. Each data method turns a DaoException into a SecurityException that
 * carries the cause's text. updateUser also swaps the session's stored User when the thread's
 * current request belongs to that same user.
 */
package kacang.services.security;

import java.util.Collection;
import java.util.Collections;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import kacang.Application;
import kacang.model.DaoException;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.runtime.filter.RuntimeFilter;
import kacang.services.DefaultService;
import kacang.services.presence.Presence;
import kacang.services.presence.PresenceException;
import kacang.services.presence.PresenceListener;
import kacang.services.presence.PresenceService;
import kacang.ui.WidgetManager;
import kacang.util.Encryption;
import kacang.util.Log;

/**
 * Service for users, groups and permissions, and for logging users in and out of a session.
 */
public class SecurityService extends DefaultService {
    /**
     * Session attribute that holds the logged-in User; getCurrentUser, login, logout and
     * updateUser all read or write it.
     */
    public static final String SESSION_KEY_CURRENT_USER = "currentUser";
    /**
     * Session attribute that holds the PresenceListener created at login; logout with clearSession
     * removes it.
     */
    public static final String SESSION_KEY_PRESENCE_LISTENER = "presenceListener";

    private Log log = Log.getLog(getClass());

    /**
     * Returns the user logged in on the request's session, or an anonymous user whose id is
     * "anonymous"; never null.
     */
    public User getCurrentUser(HttpServletRequest request) {
        // getSession(true) creates a session when none exists, so even a first request gets the
        // anonymous user instead of failing on a null session.
        User user = (User) request.getSession(true).getAttribute(SESSION_KEY_CURRENT_USER);
        if (user == null) {
            // The anonymous user is built on each call and never stored, so every call builds a
            // new one until login stores a real user.
            user = new User();
            user.setId(User.ANONYMOUS_ID);
            user.setUsername(User.ANONYMOUS_ID);
        }
        return user;
    }

    /**
     * Logs the user in on the request's session when the password matches and the user is
     * active, and records the user's presence. The session's widgets are then built anew for
     * the user.
     */
    public User login(HttpServletRequest request, String username, String password) throws SecurityException {
        DaoQuery query = new DaoQuery();
        query.addProperty(new OperatorEquals("username", username, "AND"));
        // The password is compared in its encrypted form, so the stored password must be a digest
        // from the same Encryption; a null password is encrypted as an empty string.
        query.addProperty(new OperatorEquals("password", new Encryption().encrypt(password == null ? "" : password), "AND"));
        // Only one row is fetched (start 0, rows 1), so if several users matched, only the first
        // one returned is used.
        Collection list = getUsers(query, 0, 1, null, false);
        // An unknown username and a wrong password both end here with the same message.
        if (list.isEmpty()) {
            throw new SecurityException("Invalid username or password");
        }
        User user = (User) list.iterator().next();
        if (!user.isActive()) {
            throw new SecurityException("User " + username + " is not active");
        }

        // The user is stored and the widget state dropped together, so the next page builds
        // widgets for this user's permissions and does not reuse the previous user's.
        HttpSession session = request.getSession(true);
        session.setAttribute(SESSION_KEY_CURRENT_USER, user);
        resetWidgets(session);
        session.setAttribute(SESSION_KEY_PRESENCE_LISTENER, new PresenceListener(user));

        // Presence tracking is optional: with no PresenceService registered, login still succeeds.
        PresenceService presenceService = (PresenceService) Application.getInstance().getService(PresenceService.class);
        if (presenceService != null) {
            Presence presence = new Presence();
            presence.setUserId(user.getId());
            presence.setUsername(user.getUsername());
            presence.setApplicationId(request.getContextPath());
            presence.setSessionId(session.getId());
            presence.setIpAddress(request.getRemoteAddr());
            presence.setState(PresenceService.STATE_ACTIVE);
            try {
                // Any presence already held by this user and session is deleted first, so a second
                // login on the same session does not add a second presence.
                presenceService.deletePresence(user.getId(), session.getId());
                presenceService.addPresence(presence);
            } catch (PresenceException e) {
                log.error(e.toString(), e);
            }
        }
        return user;
    }

    /**
     * Ordinary logout also clears the session's user and widgets.
     */
    public void logout(User user, HttpSession session) {
        logout(user, session, true);
    }

    /**
     * Removes the user's presence. With clearSession the session's user becomes anonymous; the
     * PresenceListener passes false, as its session is ending.
     */
    public void logout(User user, HttpSession session, boolean clearSession) {
        PresenceService presenceService = (PresenceService) Application.getInstance().getService(PresenceService.class);
        // A null user skips the presence removal, but the session is still cleared when
        // clearSession is true.
        if (presenceService != null && user != null) {
            try {
                presenceService.deletePresence(user.getId(), session.getId());
            } catch (PresenceException e) {
                log.error(e.toString(), e);
            }
        }
        if (clearSession) {
            session.removeAttribute(SESSION_KEY_PRESENCE_LISTENER);
            // Once currentUser is removed, getCurrentUser returns the anonymous user.
            session.removeAttribute(SESSION_KEY_CURRENT_USER);
            resetWidgets(session);
        }
    }

    /**
     * Drops the session's widgets, which were built for the previous user's permissions, so that
     * the pages are read again with a WidgetManager of the new user.
     */
    protected void resetWidgets(HttpSession session) {
        session.removeAttribute(WidgetManager.SESSION_KEY_WIDGET_MANAGER);
        // The attribute names are copied into a list first, so removing attributes inside the loop
        // does not disturb the session's enumeration.
        for (Iterator i = Collections.list(session.getAttributeNames()).iterator(); i.hasNext();) {
            String name = (String) i.next();
            // The match is by prefix, so every attribute whose name begins with the
            // config-modified key is removed, whatever follows it.
            if (name.startsWith(RuntimeFilter.SESSION_KEY_CONFIG_MODIFIED)) {
                session.removeAttribute(name);
            }
        }
    }

    /**
     * True when the user, or an active group of the user, holds the permission. A null module or
     * object matches any.
     */
    public boolean hasPermission(String userId, String permissionId, String moduleId, String objectId) throws SecurityException {
        DaoQuery query = new DaoQuery();
        // Every filter is joined with AND and permissionId is always required. For example,
        // hasPermission(u, "edit", null, null) counts each "edit" row for the user, whatever its
        // module and object.
        query.addProperty(new OperatorEquals("permissionId", permissionId, "AND"));
        if (moduleId != null) {
            query.addProperty(new OperatorEquals("moduleId", moduleId, "AND"));
        }
        if (objectId != null) {
            query.addProperty(new OperatorEquals("objectId", objectId, "AND"));
        }
        try {
            // Any count above zero grants the permission; the count itself is not used.
            return getSecurityDao().selectPermissionCount(userId, query) > 0;
        } catch (DaoException e) {
            throw new SecurityException("Error while checking permission " + permissionId + ": " + e);
        }
    }

    public User getUser(String id) throws SecurityException {
        // A missing id throws instead of returning null, so callers need no null check.
        Collection list = getUsers(new DaoQuery().addProperty(new OperatorEquals("id", id, "AND")), 0, 1, null, false);
        if (list.isEmpty()) {
            throw new SecurityException("User " + id + " not found");
        }
        return (User) list.iterator().next();
    }

    /**
     * start, rows and sort are passed through unchanged; getGroupUsers uses start 0 and rows -1
     * for its unpaged form.
     */
    public Collection getUsers(DaoQuery query, int start, int rows, String sort, boolean descending) throws SecurityException {
        try {
            return getSecurityDao().selectUsers(query, start, rows, sort, descending);
        } catch (DaoException e) {
            throw new SecurityException("Error while retrieving users: " + e);
        }
    }

    public int getUserCount(DaoQuery query) throws SecurityException {
        try {
            return getSecurityDao().selectUserCount(query);
        } catch (DaoException e) {
            throw new SecurityException("Error while counting users: " + e);
        }
    }

    public void addUser(User user, boolean isNew) throws SecurityException {
        try {
            if (isNew) {
                // Only DaoException is caught here. A SecurityException from updateUser passes
                // through unwrapped, so editing also refreshes the session's user.
                getSecurityDao().insertUser(user);
            }
            else {
                updateUser(user);
            }
        } catch (DaoException e) {
            throw new SecurityException("Error while adding user " + user.getUsername() + ": " + e);
        }
    }

    /**
     * Stores the whole user as given, and refreshes the session's user and widgets when it is this
     * one.
     */
    public void updateUser(User user) throws SecurityException {
        try {
            getSecurityDao().updateUser(user);
        } catch (DaoException e) {
            throw new SecurityException("Error while updating user " + user.getId() + ": " + e);
        }
        // Outside a request the thread request is null and only the store is updated;
        // getSession(false) creates no session.
        HttpServletRequest request = Application.getThreadRequest();
        HttpSession session = (request != null) ? request.getSession(false) : null;
        if (session != null) {
            User current = (User) session.getAttribute(SESSION_KEY_CURRENT_USER);
            // The comparison is by id. An administrator who edits another user keeps their own
            // session user, while editing oneself replaces the stored copy and rebuilds the
            // widgets.
            if (current != null && current.getId().equals(user.getId())) {
                session.setAttribute(SESSION_KEY_CURRENT_USER, user);
                resetWidgets(session);
            }
        }
    }

    public void assignGroups(String userId, String[] groupIds) throws SecurityException {
        try {
            // A failure stops the loop: memberships inserted before it remain, and the remaining
            // group ids are skipped.
            for (int i = 0; i < groupIds.length; i++) {
                getSecurityDao().insertUserGroup(userId, groupIds[i]);
            }
        } catch (DaoException e) {
            throw new SecurityException("Error while assigning groups to " + userId + ": " + e);
        }
    }

    /**
     * Removes the user from every group.
     */
    public void unassignGroups(String userId) throws SecurityException {
        try {
            getSecurityDao().deleteUserGroups(userId);
        } catch (DaoException e) {
            throw new SecurityException("Error while removing groups of " + userId + ": " + e);
        }
    }

    public Group getGroup(String id) throws SecurityException {
        // Works like getUser: it fetches one row and throws when there is none.
        Collection list = getGroups(new DaoQuery().addProperty(new OperatorEquals("id", id, "AND")), 0, 1, null, false);
        if (list.isEmpty()) {
            throw new SecurityException("Group " + id + " not found");
        }
        return (Group) list.iterator().next();
    }

    public Collection getGroups(DaoQuery query, int start, int rows, String sort, boolean descending) throws SecurityException {
        try {
            return getSecurityDao().selectGroups(query, start, rows, sort, descending);
        } catch (DaoException e) {
            throw new SecurityException("Error while retrieving groups: " + e);
        }
    }

    public int getGroupCount(DaoQuery query) throws SecurityException {
        try {
            return getSecurityDao().selectGroupCount(query);
        } catch (DaoException e) {
            throw new SecurityException("Error while counting groups: " + e);
        }
    }

    /**
     * Inserts a new group, or updates an existing one.
     */
    public void addGroup(Group group, boolean isNew) throws SecurityException {
        try {
            if (isNew) {
                getSecurityDao().insertGroup(group);
            }
            else {
                getSecurityDao().updateGroup(group);
            }
        } catch (DaoException e) {
            throw new SecurityException("Error while saving group " + group.getGroupName() + ": " + e);
        }
    }

    /**
     * Removes the group with its memberships and permissions.
     */
    public void removeGroup(String id) throws SecurityException {
        try {
            getSecurityDao().deleteGroup(id);
        } catch (DaoException e) {
            throw new SecurityException("Error while removing group " + id + ": " + e);
        }
    }

    public Collection getGroupUsers(String groupId) throws SecurityException {
        // Unfiltered and unsorted: an empty query, start 0 and rows -1.
        return getGroupUsers(groupId, new DaoQuery(), 0, -1, null, false);
    }

    public Collection getGroupUsers(String groupId, DaoQuery query, int start, int rows, String sort, boolean descending) throws SecurityException {
        try {
            return getSecurityDao().selectGroupUsers(groupId, query, start, rows, sort, descending);
        } catch (DaoException e) {
            throw new SecurityException("Error while retrieving users of group " + groupId + ": " + e);
        }
    }

    public void assignUsers(String groupId, String[] userIds) throws SecurityException {
        try {
            for (int i = 0; i < userIds.length; i++) {
                // The arguments are in user-then-group order, as in assignGroups. A failure keeps
                // the users inserted before it and skips the rest.
                getSecurityDao().insertUserGroup(userIds[i], groupId);
            }
        } catch (DaoException e) {
            throw new SecurityException("Error while assigning users to " + groupId + ": " + e);
        }
    }

    /**
     * Removes every member of the group.
     */
    public void unassignUsers(String groupId) throws SecurityException {
        try {
            getSecurityDao().deleteGroupUsers(groupId);
        } catch (DaoException e) {
            throw new SecurityException("Error while removing users of " + groupId + ": " + e);
        }
    }

    public void assignPermissions(String principalId, String moduleId, String[] permissionIds, String objectId) throws SecurityException {
        try {
            for (int i = 0; i < permissionIds.length; i++) {
                // One row per permission id, all with the same principal, module and object; for
                // example, ids {"read","edit"} insert two rows.
                getSecurityDao().insertPermission(new PrincipalPermission(principalId, moduleId, permissionIds[i], objectId));
            }
        } catch (DaoException e) {
            throw new SecurityException("Error while assigning permissions to " + principalId + ": " + e);
        }
    }

    /**
     * Removes every permission of the principal.
     */
    public void unassignPermissions(String principalId) throws SecurityException {
        try {
            getSecurityDao().deletePermissions(principalId);
        } catch (DaoException e) {
            throw new SecurityException("Error while removing permissions of " + principalId + ": " + e);
        }
    }

    /**
     * Returns the PrincipalPermissions whose columns equal the criteria's values, e.g.
     * {"principalId": id}.
     */
    public Collection getPrincipalPermissions(Map criteria, int start, int rows) throws SecurityException {
        DaoQuery query = new DaoQuery();
        // Each entry becomes an AND equality on that column, with its value passed unconverted; an
        // empty map gives an unfiltered query.
        for (Iterator i = criteria.keySet().iterator(); i.hasNext();) {
            String column = (String) i.next();
            query.addProperty(new OperatorEquals(column, criteria.get(column), "AND"));
        }
        try {
            return getSecurityDao().selectPermissions(query, start, rows);
        } catch (DaoException e) {
            throw new SecurityException("Error while retrieving permissions: " + e);
        }
    }

    protected SecurityDao getSecurityDao() {
        // The cast needs the service's dao to be a SecurityDao; otherwise each data method throws
        // ClassCastException.
        return (SecurityDao) getDao();
    }
}

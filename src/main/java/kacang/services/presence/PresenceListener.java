/*
 * Logs a user out when this object is removed from an HTTP session, which includes the session
 * being invalidated or expiring, by calling SecurityService.logout with that session and false.
 * Binding does nothing. The user held here decides who is logged out, and a null user, event or
 * session skips the call.
 */
package kacang.services.presence;

import java.io.Serializable;

import javax.servlet.http.HttpSession;
import javax.servlet.http.HttpSessionBindingEvent;
import javax.servlet.http.HttpSessionBindingListener;

import kacang.Application;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.util.Log;

public class PresenceListener implements HttpSessionBindingListener, Serializable {
    private User user;

    public PresenceListener(User user) {
        this.user = user;
    }

    public void valueBound(HttpSessionBindingEvent event) {
    }

    /**
     * A SecurityException from logout is logged rather than rethrown, so it does not reach the
     * container.
     */
    public void valueUnbound(HttpSessionBindingEvent event) {
        if(user != null) {
            SecurityService security = (SecurityService) Application.getInstance().getService(SecurityService.class);

            try {
                if (event != null) {
                    HttpSession session = event.getSession();
                    if (session != null) {
                        security.logout(user, session, false);
                    }
                }
            } catch (SecurityException e) {
                Log.getLog(PresenceListener.class).error(e);
            }
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}

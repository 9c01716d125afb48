/*
 * Keeps a logged-in user's presence record current on each HTTP request, or logs the session out
 * when the presence service reports it as kicked. doFilter fetches the presence service and the
 * session's current user, and skips absent services and anonymous users. It then calls isKick with
 * the user id and session id: a kick goes to doKickUser, which logs out through the security
 * service and flags the request, and otherwise refreshTimestamp stores a new timestamp. The
 * request then continues down the chain in both cases, so later code can check ATTRIBUTE_KICK.
 */
package kacang.runtime.filter;

import java.io.IOException;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;

import kacang.Application;
import kacang.services.presence.Presence;
import kacang.services.presence.PresenceException;
import kacang.services.presence.PresenceService;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.util.Log;

/**
 *  Filter to keep a user session alive so as to indicate, he is still logged in.
 *  Sets ATTRIBUTE_KICK to true on the request when the user is kicked.
 */
public class PresenceFilter implements Filter{
    public static final String ATTRIBUTE_KICK = "kickedByPresenceFilter";

    private FilterConfig filterConfig;
    private Log log;

    public void destroy() {
    }

    public void init(FilterConfig filterConfig) throws ServletException {
        this.filterConfig = filterConfig;
        log = Log.getLog(PresenceFilter.class);
    }

    public void doFilter(ServletRequest request, ServletResponse response, FilterChain filterChain) throws IOException, ServletException{
        PresenceService ps = (PresenceService) Application.getInstance().getService(PresenceService.class);

        if(ps != null && request instanceof HttpServletRequest) {

            HttpServletRequest httpRequest = (HttpServletRequest) request;
            // getSession() with no argument creates a session if none exists; a new session holds
            // no user attribute and is skipped by the check below.
            User user = (User) httpRequest.getSession().getAttribute(SecurityService.SESSION_KEY_CURRENT_USER);

            if(user != null && !User.ANONYMOUS_ID.equals(user.getId())) {
            //if presence service is absent, allows the filter to pass the request without going further into the chain
            //To avoid marking anonymous session id as online, check if user is null or anonymous

                try {
                    // A PresenceException from isKick is only logged, and the request still goes
                    // on down the chain unkicked and unrefreshed.
                    if (ps.isKick(user.getId(), httpRequest.getSession().getId())) {
                        doKickUser(httpRequest);
                    }
                    else {
                        refreshTimestamp(user, httpRequest);
                    }
                } catch (PresenceException e) {
                    Log.getLog(getClass()).error(e.getMessage(), e);
                }
            }
        }

        filterChain.doFilter(request, response);
    }

    protected void refreshTimestamp(User user, HttpServletRequest request) {
        PresenceService service = (PresenceService) Application.getInstance().getService(PresenceService.class);
        Presence presence = new Presence();

        presence.setUserId(user.getId());
        presence.setSessionId(request.getSession().getId());
        try {
            service.updateTimestamp(presence);
            // Relies on log, which is assigned in init, so init must have run before any request.
            log.debug("Updated Timestamp For " + user.getUsername() + " At Session " + presence.getSessionId());
        } catch (PresenceException e) {
            Log.getLog(PresenceFilter.class).error(e.getMessage(), e);  
        }
    }

    protected void doKickUser(HttpServletRequest request) {
        SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
        // Reads the current user again through the security service instead of reusing the session
        // attribute; that user and this session are what logout receives.
        User user = service.getCurrentUser(request);

        service.logout(user, request.getSession());
        // Set after logout so code later in the same request can tell the user was kicked, even
        // though the session no longer holds the user.
        request.setAttribute(ATTRIBUTE_KICK, Boolean.TRUE);
        log.debug("Kicking User At Session " + request.getSession().getId());
    }
}

package kacang.services.session;

import javax.servlet.http.HttpSessionEvent;
import javax.servlet.http.HttpSessionListener;

import kacang.Application;

/**
 * Tracks HttpSession creation/destruction
 */
public class SessionListener implements HttpSessionListener {

    /**
     * Receives notification that a session has been created.
     */
    public void sessionCreated(HttpSessionEvent event) {
        // The service is looked up again on every event, so it must be registered with Application
        // before the first session is created.
        SessionService service = getSessionService();
        service.createSession(event.getSession());
    }

    /**
     * Receives notification that a session is about to be invalidated.
     */
    public void sessionDestroyed(HttpSessionEvent event) {
        SessionService service = getSessionService();
        // Called before invalidation, so the session is still dropped from the tracking map.
        service.removeSession(event.getSession());
    }

    /**
     * Retrieves a registered SessionService
     */
    private SessionService getSessionService() {
        Application application = Application.getInstance();
        return (SessionService)application.getService(SessionService.class);
    }
}

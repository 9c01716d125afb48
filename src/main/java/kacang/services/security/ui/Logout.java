/*
 * Logs out the current user through SecurityService and writes an audit entry with the remote
 * address and session id. It then expires the user-id and qualifier cookies named by LoginForm and
 * redirects to the forward target, index.jsp unless another is set. The widget renders nothing
 * itself.
 */
package kacang.services.security.ui;

import java.io.IOException;
import java.util.Date;

import javax.servlet.http.Cookie;

import kacang.Application;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.ui.LightWeightWidget;
import kacang.util.Log;

/**
 * Logout Handler.
 */

public class Logout extends LightWeightWidget {

    public static final String DEFAULT_FORWARD = "index.jsp";

    public String forward;

    public void onRequest(Event evt) {
        SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
        User user = service.getCurrentUser(evt.getRequest());
        
        service.logout(user, evt.getRequest().getSession());
        Log.getLog(getClass()).write(new Date(), null, user.getId(), "kacang.services.log.security.Logout", "User " + user.getName() + " logged out successfully" , evt.getRequest().getRemoteAddr(), evt.getRequest().getSession().getId());
        
        // set default forward target
        if (forward == null || "".equals(forward)) {
            setForward(DEFAULT_FORWARD);
        }

        // remove security cookies
        Cookie security = new Cookie(LoginForm.COOKIE_USER_ID, null);
        // A max age of 0 tells the browser to delete the cookie at once.
        security.setMaxAge(0);
        evt.getResponse().addCookie(security);
        security = new Cookie(LoginForm.COOKIE_QUALIFIER, null);
        security.setMaxAge(0);
        evt.getResponse().addCookie(security);

        // redirect to the forward target
        try {
            evt.getResponse().sendRedirect(evt.getResponse().encodeRedirectURL(getForward()));
        } catch (IOException e) {
            // A failed redirect is only logged; the logout and cookie removal have already
            // happened.
            Log.getLog(Logout.class).error(e);
        }
    }

    public String getDefaultTemplate() {
        return "";
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }
}

/*
 * Activates an account from the link mailed at sign-up. onRequest reads the uid and qualifier
 * parameters and looks the user up by id. It accepts the link only when the qualifier matches the
 * value derived from that user's stored password and id, as SignupForm builds it. An accepted link
 * exposes the user through getUser. When the request also carries action=Activate, the user is
 * marked active, saved and redirected to the forward.
 */
package kacang.services.security.ui;

import java.util.Collection;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.security.DefaultPrincipal;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.ui.LightWeightWidget;
import kacang.util.Encryption;
import kacang.util.Log;

public abstract class UserActivateForm extends LightWeightWidget {

    public final static String DEFAULT_ATTRIBUTE_LABEL = "userActivateForm";
    public final static String DEFAULT_URL = "userActivate.jsp";
    public final static String DEFAULT_FORWARD = "index.jsp";
    public final static String DEFAULT_ACTION = "Activate";

    private User user;
    private String forward;
    private String url;
    private String userId;
    private String password;

    public void onRequest(Event evt) {
        if(forward == null || "".equals(forward)) {
            setForward(DEFAULT_FORWARD);
        }
        if(url == null || "".equals(url)) {
            setUrl(DEFAULT_URL);
        }

        Object form = evt.getRequest().getAttribute(DEFAULT_ATTRIBUTE_LABEL);
        if(form == null) {
            // Cleared first, so getUser() is null whenever this request's check fails.
            setUser(null);
            setUserId(evt.getRequest().getParameter("uid"));
            setPassword(evt.getRequest().getParameter("qualifier"));

            // With either parameter missing or empty, nothing is looked up and no request
            // attribute is set.
            if(getUserId() != null && !"".equals(getUserId()) && getPassword() != null && !"".equals(getPassword())) {
                SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);

                Collection users = null;
                DaoQuery properties = new DaoQuery();
                properties.addProperty(new OperatorEquals("id", userId, "AND"));
                try {
                    users = service.getUsers(properties, 0, 1, null, false);
                } catch (kacang.services.security.SecurityException e) {
                    // A lookup failure leaves users null and is handled like a bad link below.
                    Log.getLog(getClass()).error(e);
                }
                // The qualifier is the stored password keyed by the user id
                if(users != null && users.size() > 0 && password.equals(Encryption.encrypt(((User) users.iterator().next()).getPassword(), userId))) {
                    setUser((User) users.iterator().next());

                    // A valid link without action=Activate only shows the page; the account keeps
                    // its current state.
                    if(evt.getRequest().getParameter("action") != null && DEFAULT_ACTION.equals(evt.getRequest().getParameter("action"))) {
                        user.setProperty("active", DefaultPrincipal.STATE_ACTIVE);
                        try {
                            service.updateUser(user);
                            evt.getResponse().sendRedirect(evt.getResponse().encodeRedirectURL(getForward()));
                        } catch(Exception e) {
                            // Update or redirect failures are only logged; no message reaches the
                            // page.
                            Log.getLog(getClass()).error(e);
                        }
                    }
                } else {
                    Log.getLog(getClass()).error("Unable to activate user " + userId);
                }

                // Set for valid and rejected links alike; the page can tell them apart by whether
                // getUser() is null.
                evt.getRequest().setAttribute(DEFAULT_ATTRIBUTE_LABEL, this);
            }
        }
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public abstract String getDefaultTemplate();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getUserId() {
        return userId;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

}

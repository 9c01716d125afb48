package kacang.services.security.ui;

import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kacang.Application;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.ui.LightWeightWidget;
import kacang.util.Encryption;
import kacang.util.FileParser;
import kacang.util.Log;

/**
 * Form to log a user in with a username and password.
 */
public abstract class LoginForm extends LightWeightWidget {

    public static final String DEFAULT_URL = "login.jsp";
    public static final String DEFAULT_ATTRIBUTE_LABEL = "loginForm";
    public static final String DEFAULT_ACTION = "Login";

    /**
     * The remember-me cookies, cleared again by Logout.
     */
    public static final String COOKIE_USER_ID = "kacang.services.security.User.uid";
    public static final String COOKIE_QUALIFIER = "kacang.services.security.User.qualifier";

    protected String url;
    protected String forward;

    protected Map message;

    public void onRequest(Event evt) {
        Object form = evt.getRequest().getAttribute(DEFAULT_ATTRIBUTE_LABEL);
        if (form == null) {

            message = new HashMap();

            if (forward == null || "".equals(forward))                  //Set default forward
                setForward(FileParser.getInstance().parseFile(evt.getRequest().getRequestURI()));

            if (getUrl() == null || "".equals(getUrl()))                //Set default url
                setUrl(DEFAULT_URL);
            if (evt.getRequest().getParameter("action") != null && DEFAULT_ACTION.equals(evt.getRequest().getParameter("action")))
                processAction(evt.getRequest(), evt.getResponse());

            evt.getRequest().setAttribute(DEFAULT_ATTRIBUTE_LABEL, this);
        }
    }

    public void processAction(HttpServletRequest request, HttpServletResponse response) {
        Application application = Application.getInstance();
        SecurityService service = (SecurityService) application.getService(SecurityService.class);
        String password = request.getParameter("password");
        if (password == null) {
            password = "";
        }

        User user;
        try {
            user = service.login(request, request.getParameter("username"), password);
        } catch (kacang.services.security.SecurityException e) {
            // A wrong password and an inactive user get the same message
            setMessageEntry("login", application.getMessage("security.error.loginFailed", "Invalid Username Or Password"));
            return;
        }

        Log.getLog(getClass()).write(new Date(), null, user.getId(), "kacang.services.log.security.Login", "User " + user.getName() + " logged in successfully", request.getRemoteAddr(), request.getSession().getId());

        // remember-me cookies: the user id, and the password keyed by the user id
        Cookie security = new Cookie(COOKIE_USER_ID, user.getId());
        response.addCookie(security);
        security = new Cookie(COOKIE_QUALIFIER, Encryption.encrypt(password, user.getId()));
        response.addCookie(security);

        try {
            response.sendRedirect(response.encodeRedirectURL(getForward()));
        } catch (IOException e) {
            Log.getLog(LoginForm.class).error(e);
        }
    }

    //User Implementation must implement getDefaultTemplate
    public abstract String getDefaultTemplate();

    /**
     * @return Returns the url.
     */
    public String getUrl() {
        return url;
    }

    /**
     * @param url The url to set.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * @return Returns the forward.
     */
    public String getForward() {
        return forward;
    }

    /**
     * @param forward The forward to set.
     */
    public void setForward(String forward) {
        this.forward = forward;
    }

    /**
     * @return Returns the message.
     */
    public Map getMessage() {
        return message;
    }

    /**
     * @param message The message to set.
     */
    public void setMessage(Map message) {
        this.message = message;
    }

    public void setMessageEntry(String key, String messageString) {
        message.put(key, messageString);
    }

}

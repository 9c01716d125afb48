/*
 * Lets a signed-in user view and update their own profile, reusing field handling from
 * BaseProfileForm. onRequest does its work once per request, guarded by the "profileForm" request
 * attribute. On a Submit it loads the posted fields and calls processAction; then init reloads
 * every field from the stored user record and publishes the form under that attribute for the
 * page. processAction validates the fields and checks that the username and email are not held by
 * another account. It then saves the update and redirects, and records any problem as a message
 * entry keyed by field.
 */
package kacang.services.security.ui;

import java.util.Collection;
import java.util.Date;
import java.util.HashMap;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.util.FileParser;
import kacang.util.Log;

public abstract class ProfileForm extends BaseProfileForm {

    public final static String DEFAULT_ATTRIBUTE_LABEL = "profileForm";
    public final static String DEFAULT_URL = "profile.jsp";



    public void onRequest(Event evt) {
        SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
        User user = service.getCurrentUser(evt.getRequest());

        // Anonymous visitors get no processing and no request attribute.
        if (!user.getId().equals(User.ANONYMOUS_ID)) {
            // With no forward configured, the page's own URI, as processed by FileParser, becomes
            // the redirect target after a save.
            if(forward == null || "".equals(forward)) {
                setForward(FileParser.getInstance().parseFile(evt.getRequest().getRequestURI()));
            }

            // A second call in the same request finds the attribute set and does nothing.
            Object form = evt.getRequest().getAttribute(DEFAULT_ATTRIBUTE_LABEL);
            if(form == null) {

                // A fresh message map, so entries from an earlier request cannot block
                // processAction.
                setMessage(new HashMap());

                if(evt.getRequest().getParameter("action") != null && "Submit".equals(evt.getRequest().getParameter("action"))) {
                    initRequest(evt.getRequest());
                    processAction(evt.getRequest(), evt.getResponse());
                }

                // Runs after processAction even when it recorded errors, so the rendered fields
                // show the stored profile while the messages remain.
                init(evt.getRequest());
                evt.getRequest().setAttribute(DEFAULT_ATTRIBUTE_LABEL, this);
            }
        }
    }

    public void init(HttpServletRequest request) {
        SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
        User user = service.getCurrentUser(request);

        try {
            // Reads the stored record by id instead of using the session user object; a lookup
            // failure becomes an unchecked exception.
            user = service.getUser(user.getId());
        } catch (kacang.services.security.SecurityException e) {
            throw new RuntimeException("Unable to retrieve user " + user.getId() + ": " + e.toString());
        }

        setFirstName((String) user.getProperty("firstName"));
        setLastName((String) user.getProperty("lastName"));
        setEmail((String) user.getProperty("email1"));
        setAddress((String) user.getProperty("address"));
        setPostcode((String) user.getProperty("postcode"));
        setCity((String) user.getProperty("city"));
        setState((String) user.getProperty("state"));
        setCountry((String) user.getProperty("country"));
        setTelOffice((String) user.getProperty("telOffice"));
        setTelHome((String) user.getProperty("telHome"));
        setTelMobile((String) user.getProperty("telMobile"));
        setFax((String) user.getProperty("fax"));
        setUsername(user.getUsername());

        // Password fields start empty; an empty password keeps the current one
        setPassword("");
        setConfirmPassword("");

        // A configured url is kept; profile.jsp is used only when none is set.
        if(getUrl() == null || "".equals(getUrl())) {
            setUrl(DEFAULT_URL);
        }
    }

    public void processAction(HttpServletRequest request, HttpServletResponse response) {

        verifyRequiredFields();
        Application application = Application.getInstance();
        // Any message from verifyRequiredFields stops the save.
        if(message.size() <= 0) {
            SecurityService service = null;
            Collection list = null;
            DaoQuery properties = null;
            try {
                service = (SecurityService) Application.getInstance().getService(SecurityService.class);

                properties = new DaoQuery();

                // determine if user entered username is already in use
                User user = service.getCurrentUser(request);
                properties.addProperty(new OperatorEquals("username", getUsername(), "AND"));
                // Excluding the user's own id means keeping the current username is not a
                // conflict.
                properties.addProperty(new OperatorEquals("id", user.getId(), "AND NOT"));
                list = service.getUsers(properties, 0, 1, null, false);
                if(list.size() <= 0) {

                    boolean validEmail = false;
                    // A blank email skips the uniqueness check and is accepted.
                    if(getEmail() != null && getEmail().trim().length() > 0) {
                        // determine if user entered email address is already in use
                        properties = new DaoQuery();
                        properties.addProperty(new OperatorEquals("email1", getEmail(), "AND"));
                        properties.addProperty(new OperatorEquals("id", user.getId(), "AND NOT"));
                        list = service.getUsers(properties, 0, 1, null, false);
                        if(list.size() <= 0) {
                            validEmail = true;
                        }
                    } else {
                        validEmail = true;
                    }

                    if(validEmail) {
                        User newUser = buildUser(user.getId());

                        // An empty new password means no change: the stored password and its
                        // weakpass flag are copied onto the rebuilt user.
                        if(getPassword().length() <= 0) {
                            newUser.setPassword(user.getPassword());
                            newUser.setProperty("weakpass", user.getProperty("weakpass"));
                        }

                        // Active state and locale come from the stored user, not from the form.
                        newUser.setProperty("active", user.getProperty("active"));
                        newUser.setProperty("locale", user.getProperty("locale"));
                        service.updateUser(newUser);

                        Log.getLog(getClass()).write(new Date(),
                                null,
                                user.getId(),
                                "kacang.services.log.security.UpdateProfile",
                                "Personal profile updated by user " + user.getName(),
                                request.getRemoteAddr(),
                                request.getSession().getId());

                        // The redirect happens only after a successful update; an I/O failure here
                        // lands in the catch below.
                        response.sendRedirect(response.encodeRedirectURL(getForward()));
                    } else {
                        setMessageEntry("email", application.getMessage("security.error.emailInUse", "Email Address Already In Use"));
                    }
                } else {
                    setMessageEntry("username", application.getMessage("security.error.usernameInUse", "Username Already In Use"));
                }
            } catch(Exception e) {
                // Any failure, whether a lookup, update or redirect, is logged and shown as a
                // single "profile" message.
                Log.getLog(getClass()).error(e.toString(), e);
                setMessageEntry("profile", application.getMessage("security.error.profileNotSaved", "Unable To Save Your Profile. Please Try Again Later"));
            }
        }
    }
}

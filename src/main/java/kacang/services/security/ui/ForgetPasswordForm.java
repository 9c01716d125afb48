package kacang.services.security.ui;

import java.io.IOException;
import java.net.URLEncoder;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.ui.LightWeightWidget;
import kacang.util.Encryption;
import kacang.util.FileParser;
import kacang.util.Log;
import kacang.util.Mailer;

/**
 * Form to allow users who forget their passwords retrieve it from the user's email.
 */
public abstract class ForgetPasswordForm extends LightWeightWidget {

    public static final String DEFAULT_URL = "login.jsp";
    public static final String DEFAULT_ATTRIBUTE_LABEL = "forgetPasswordForm";
    public static final String DEFAULT_ACTION = "Retrieve Password";

    private static final String DEFAULT_PASSWORD_PREFIX = "rdmpwd";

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

    /**
     * With an email address, mails the matching user a link back to this page that carries the
     * user's id and a qualifier keyed from the stored password. Following that link resets the
     * password and mails the new one; once the password changes, the link no longer matches.
     */
    public void processAction(HttpServletRequest request, HttpServletResponse response) {
        Application application = Application.getInstance();
        String userId = request.getParameter("uid");
        if (userId != null || (request.getParameter("forgetPasswordEmail") != null && !"".equals(request.getParameter("forgetPasswordEmail")))) {
            Collection list = new ArrayList();
            SecurityService service = (SecurityService) Application.getInstance().getService(SecurityService.class);
            DaoQuery properties = new DaoQuery();
            if (userId != null)
                properties.addProperty(new OperatorEquals("id", userId, "AND"));
            else
                properties.addProperty(new OperatorEquals("email1", request.getParameter("forgetPasswordEmail"), "AND"));

            try {
                list = service.getUsers(properties, 0, 1, null, false);
            } catch (kacang.services.security.SecurityException e) {
                Log.getLog(ForgetPasswordForm.class).error(e);
                setMessageEntry("forgetPasswordEmail", application.getMessage("security.error.retrievePassword", "Unable To Retrieve Your Password. Please Try Again Later"));
                return;
            }

            if (list.size() > 0) {
                // sixteen random hex digits
                String password = String.format("%016x", new SecureRandom().nextLong());
                password = DEFAULT_PASSWORD_PREFIX + password;

                User user = (User) list.iterator().next();

                try {
                    user = service.getUser(user.getId());
                } catch (kacang.services.security.SecurityException e) {
                    Log.getLog(ForgetPasswordForm.class).error(e);
                }

                // Only the owner of the address gets the link, and only the link resets the password
                String qualifier = Encryption.encrypt(user.getPassword(), user.getId());
                if (userId == null) {
                    try {
                        sendLink(request, user, qualifier);
                        response.sendRedirect(response.encodeRedirectURL(getForward()));
                    } catch (IOException e) {
                        Log.getLog(ForgetPasswordForm.class).error(e);
                        setMessageEntry("forgetPasswordEmail", application.getMessage("security.error.retrievePassword", "Unable To Retrieve Your Password. Please Try Again Later"));
                    }
                    return;
                }
                if (!qualifier.equals(request.getParameter("qualifier"))) {
                    setMessageEntry("forgetPasswordEmail", application.getMessage("security.error.invalidLink", "Invalid Or Expired Link"));
                    return;
                }

                // encrypt password only
                user.setProperty("weakpass", Encryption.encrypt(password, user.getId()));
                user.setPassword(new Encryption().encrypt(password));

                try {
                    service.updateUser(user);
                    sendEmail(request, user, password);
                    response.sendRedirect(response.encodeRedirectURL(getForward()));
                } catch (Exception e) {
                    Log.getLog(ForgetPasswordForm.class).error(e);
                    setMessageEntry("forgetPasswordEmail", application.getMessage("security.error.retrievePassword", "Unable To Retrieve Your Password. Please Try Again Later"));
                }
            } else if (userId != null) {
                setMessageEntry("forgetPasswordEmail", application.getMessage("security.error.invalidLink", "Invalid Or Expired Link"));
            } else {
                setMessageEntry("forgetPasswordEmail", application.getMessage("security.error.emailNotFound", "Unable To Find A Matching Email Address"));
            }
        } else {
            setMessageEntry("forgetPasswordEmail", application.getMessage("security.error.emailRequired", "Please Enter Your Email Address"));
        }
    }

    /**
     * Sends out the email with the link that resets the password.
     *
     * @param user      User that the email is for.
     * @param qualifier Value keyed from the user's stored password.
     */
    protected void sendLink(HttpServletRequest request, User user, String qualifier) throws IOException {
        Application application = Application.getInstance();
        String url = "http://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + request.getServletPath()
                + "?action=" + URLEncoder.encode(DEFAULT_ACTION, "UTF-8") + "&uid=" + user.getId() + "&qualifier=" + qualifier;
        String title = application.getMessage("security.message.forgetPasswordLinkTitle", "Reset Your Password For {0}", new Object[]{request.getServerName()});
        String message = application.getMessage("security.message.forgetPasswordLinkMessage", "To have a new password mailed to you for the username {1}, please open {0}", new Object[]{url, user.getUsername()});
        Mailer.sendEmail(null, false, null, (String) user.getProperty("email1"), title, message);
    }

    /**
     * Sends out the email with the new password.
     *
     * @param user     User that the email is for.
     * @param password New password for the user.
     */
    protected void sendEmail(HttpServletRequest request, User user, String password) {
        Application application = Application.getInstance();
        String title = application.getMessage("security.message.forgetPasswordTitle", "Your Password For {0}", new Object[]{request.getServerName()});
        String message = application.getMessage("security.message.forgetPasswordMessage", "Your password has been reset to {0}. Please log in using the username {1} and the stated password and change it from your profile.", new Object[]{password, user.getUsername()});
        Mailer.sendEmail(null, false, null, (String) user.getProperty("email1"), title, message);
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

    public String getMessageEntry(String key) {
        return (String)message.get(key);
    }

}

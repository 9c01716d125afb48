/*
 * Registers a new account from a sign-up form built on BaseProfileForm. onRequest works once per
 * request, guarded by the "profileForm" attribute. It loads the posted fields through init, runs
 * processAction on a Submit and publishes the form for the page. processAction checks the required
 * fields and both passwords, and rejects a username or email already in use. It then creates the
 * user with a new UUID and puts it in the configured default group. Depending on the configured
 * default state it either mails an activation link or logs the user in, and finally redirects.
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
import kacang.services.security.DefaultPrincipal;
import kacang.services.security.Group;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.ui.Event;
import kacang.util.Encryption;
import kacang.util.FileParser;
import kacang.util.Log;
import kacang.util.Mailer;
import kacang.util.UuidGenerator;

public abstract class SignupForm extends BaseProfileForm {

    public final static String DEFAULT_ATTRIBUTE_LABEL = "profileForm";
    public final static String DEFAULT_URL = "signup.jsp";

    public void onRequest(Event evt) {
        // Without a configured forward, the redirect after sign-up goes to the page's own URI as
        // processed by FileParser.
        if(forward == null || "".equals(forward)) {
            setForward(FileParser.getInstance().parseFile(evt.getRequest().getRequestURI()));
        }

        Object form = evt.getRequest().getAttribute(DEFAULT_ATTRIBUTE_LABEL);
        if(form == null) {
            setMessage(new HashMap());
            // Unlike ProfileForm, init runs before processAction, because here init is what loads
            // the posted values.
            init(evt.getRequest());

            if(evt.getRequest().getParameter("action") != null && "Submit".equals(evt.getRequest().getParameter("action"))) {
                processAction(evt.getRequest(), evt.getResponse());
            }

            evt.getRequest().setAttribute(DEFAULT_ATTRIBUTE_LABEL, this);
        }
    }

    public void init(HttpServletRequest request) {
        initRequest(request);
        if(getUrl() == null || "".equals(getUrl())) {
            setUrl(DEFAULT_URL);
        }
    }

    public void processAction(HttpServletRequest request, HttpServletResponse response) {

        verifyRequiredFields();
        Application application = Application.getInstance();

        // Both passwords must be non-empty; these entries add to any that verifyRequiredFields
        // already recorded.
        if(getPassword() == null || "".equals(getPassword())) {
            setMessageEntry("password", application.getMessage("security.error.passwordRequired", "Please Enter Your Password"));
        }
        if(getConfirmPassword() == null || "".equals(getConfirmPassword())) {
            setMessageEntry("confirmPassword", application.getMessage("security.error.passwordConfirm", "Please Confirm Your Password"));
        }

        if(message.size() <= 0) {
            SecurityService service = (SecurityService) application.getService(SecurityService.class);
            try {
                DaoQuery properties = new DaoQuery();
                properties.addProperty(new OperatorEquals("username", getUsername(), "AND"));
                // Unlike the profile check, any existing user with this username is a conflict.
                Collection list = service.getUsers(properties, 0, 1, null, false);
                if(list.size() <= 0) {

                    if(getEmail() != null && getEmail().trim().length() > 0) {
                        // determine if user entered email address is already in use
                        properties = new DaoQuery();
                        properties.addProperty(new OperatorEquals("email1", getEmail(), "AND"));
                        list = service.getUsers(properties, 0, 1, null, false);
                    }

                    // When the email is blank, list still holds the empty username result, so this
                    // test passes.
                    if(list.size() <= 0) {

                        User user = buildUser(UuidGenerator.getInstance().getUuid());

                        properties = new DaoQuery();
                        // Only the first group returned is used; if no group has the configured
                        // name, next() throws and the catch reports a failed signup before addUser
                        // runs.
                        properties.addProperty(new OperatorEquals("groupName", application.getProperty("services.security.default-group"), "AND"));
                        list = service.getGroups(properties, 0, 1, null, false);
                        Group group = (Group) list.iterator().next();

                        // The configured default state decides below whether the account can log
                        // in straight away.
                        user.setProperty("active",application.getProperty("services.security.default-state"));
                        service.addUser(user,true);

                        service.assignGroups(user.getId(), new String[]{group.getId()});

                        Log.getLog(getClass()).write(new Date(),
                                user.getId(),
                                user.getId(),
                                "kacang.services.log.security.Register",
                                "User " + user.getName() + " registered successfully",
                                request.getRemoteAddr(),
                                request.getSession().getId());

                        // Any state other than STATE_ACTIVE, including none, takes the email path.
                        if (!DefaultPrincipal.STATE_ACTIVE.equals(user.getProperty("active"))) {
                            // Inactive users receive an activation email.
                            sendEmail(request, user);
                        } else {
                            // Logs in with the password as typed, not the value stored on the
                            // user.
                            service.login(request, user.getUsername(), getPassword());
                        }
                        response.sendRedirect(response.encodeRedirectURL(getForward()));

                    } else {
                        setMessageEntry("email", application.getMessage("security.error.emailInUse", "Email Address Already In Use. Please Specify Another"));
                    }
                } else {
                    setMessageEntry("username", application.getMessage("security.error.usernameInUse", "Username Already In Use. Please Specify Another"));
                }
            } catch(Exception e) {
                Log.getLog(getClass()).error(e.toString(), e);
                // A failure after addUser, such as in group assignment, also ends here with the
                // account already created.
                setMessageEntry("signup", application.getMessage("security.error.signupFailed", "Unable To Complete Your Registration. Please Try Again Later"));
            }
        }
    }

    protected void sendEmail(HttpServletRequest request, User user) {
        Application application = Application.getInstance();

        // The link is built from the request's host, port and context path and points at
        // /cms/userActivate.jsp.
        String path = "http://" + request.getServerName() + ":" + request.getServerPort() + request.getContextPath() + "/cms/userActivate.jsp";
        // The qualifier is derived from the user's password and id; UserActivateForm recomputes
        // the same value to accept the link.
        String url = path + "?uid=" + user.getId() + "&qualifier=" + Encryption.encrypt(user.getPassword(), user.getId());

        // Send out email
        String mailMessage = application.getMessage("security.message.signupMessage",
                "Thank you for your registration to {0}. Please click <a href=\"{1}\">here</a> to activate your account.",
                new Object[]{request.getServerName(), url});
        // Goes to the user's email1 property; in the message, {0} becomes the server name and {1}
        // the link.
        Mailer.sendEmail(null, true, null, (String)user.getProperty("email1"), 
                application.getMessage("security.message.signupTitle", "Registration Activation"), mailMessage);
    }
}

/*
 * Builds the widget form that creates a user: init makes the fields and buttons, and initGroups
 * fills the left side of the groups selector with every group not yet chosen. onSubmit sees the
 * cancel button first, and onValidate then saves unless the state flag is already set. Saving
 * checks the password, runs verifyUser, gives the user a new id, copies the fields with
 * setUserValues, adds the user through SecurityService, logs it and assigns the groups from the
 * right side. After a save or a cancel the form is rebuilt by init and the state flag is set.
 */
package kacang.services.security.ui;

import java.util.Collection;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoQuery;
import kacang.model.operator.OperatorEquals;
import kacang.services.security.DefaultPrincipal;
import kacang.services.security.Group;
import kacang.services.security.SecurityService;
import kacang.services.security.User;
import kacang.stdui.Button;
import kacang.stdui.CheckBox;
import kacang.stdui.ComboSelectBox;
import kacang.stdui.Form;
import kacang.stdui.Password;
import kacang.stdui.TextField;
import kacang.stdui.validator.ValidatorNotEmpty;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Encryption;
import kacang.util.Log;
import kacang.util.UuidGenerator;

import org.apache.commons.collections.SequencedHashMap;

/**
 * This form saves a new user and assigns its groups, chosen with a ComboSelectBox. EditUserForm
 * uses the same fields to edit a user.
 */
public class AddUserForm extends Form {
    public static final String DEFAULT_TEMPLATE = "security/userForm";

    /**
     * Names of the forwards that onValidate returns, the first on a save or cancel and the second
     * on any failed check or error.
     */
    private static final String FORWARD_SUCCESS = "kacang.services.security.ui.AddUserForm.success";
    private static final String FORWARD_FAIL = "kacang.services.security.ui.AddUserForm.fail";

    protected TextField username;
    protected Password password;
    protected Password confirmPassword;
    protected TextField firstName;
    protected TextField lastName;
    protected TextField email;
    protected CheckBox active;
    protected ComboSelectBox groups;
    protected ValidatorNotEmpty validUsername;
    protected Button userButton;
    protected Button cancelButton;

    /**
     * True once the user is saved or the form is cancelled.
     */
    protected boolean state = false;

    public AddUserForm() {
    }

    public AddUserForm(String name) {
        super(name);
    }

    /**
     * Initialise the user form.
     */
    public void init() {
        // Clears the old widgets first, because onValidate calls init again after a save and would
        // otherwise add a second set of children.
        removeChildren();
        setMethod("post");
        Application application = Application.getInstance();

        username = new TextField("username");
        password = new Password("password");
        confirmPassword = new Password("confirmPassword");
        firstName = new TextField("firstName");
        lastName = new TextField("lastName");
        email = new TextField("email");
        active = new CheckBox("active");
        groups = new ComboSelectBox("groups");
        validUsername = new ValidatorNotEmpty("validUsername");
        userButton = new Button("userButton");
        userButton.setText(application.getMessage("security.label.save", "Save"));
        cancelButton = new Button("cancelButton");
        cancelButton.setText(application.getMessage("security.label.cancel", "Cancel"));

        addChild(username);
        addChild(password);
        addChild(confirmPassword);
        addChild(firstName);
        addChild(lastName);
        addChild(email);
        addChild(active);
        addChild(groups);
        addChild(userButton);
        addChild(cancelButton);

        groups.init();

        // The empty check is on the username field only; an empty password for a new user is
        // caught in onValidate instead.
        username.addChild(validUsername);
        // Runs last because it fills the groups field created above.
        initGroups();
    }

    /**
     * Offers every group not already chosen.
     */
    public void initGroups() {
        // SequencedHashMap keeps insertion order, so the left list shows the groups in the order
        // the service returns them, which is asked for by groupName.
        Map map = new SequencedHashMap();
        try {
            // An empty DaoQuery puts no condition on the groups.
            Collection list = ((SecurityService) Application.getInstance().getService(SecurityService.class)).getGroups(new DaoQuery(), 0, -1, "groupName", false);
            for (Iterator i = list.iterator(); i.hasNext();) {
                Group group = (Group) i.next();
                // A group already moved to the right is left out, so no group is offered on both
                // sides; if the right holds g1, the left lists every other group.
                if (!groups.getRightValues().containsKey(group.getId())) {
                    map.put(group.getId(), shorten(group.getName()));
                }
            }
        } catch (Exception e) {
            // On failure the left values stay as they were, since setLeftValues is skipped.
            Log.getLog(AddUserForm.class).error(e.toString(), e);
            return;
        }
        groups.setLeftValues(map);
    }

    /**
     * Re-init the groups when the page is requested.
     * @param evt
     */
    public void onRequest(Event evt) {
        // Rebuilding on each request picks up groups added since the form was built, and still
        // leaves out those already chosen.
        initGroups();
    }

    /**
     * If cancel button is clicked, mark the form as done, otherwise call super onSubmit.
     * @param evt
     */
    public Forward onSubmit(Event evt) {
        Forward forward = new Forward();

        // Cancel marks the form done, so onValidate saves nothing.
        if (cancelButton.getAbsoluteName().equals(findButtonClicked(evt))) {
            setState(true);
        } else {
            // On cancel the empty Forward made above is returned and super.onSubmit is not called.
            forward = super.onSubmit(evt);
        }

        return forward;
    }

    public Forward onValidate(Event evt) {
        // Clears the message of an earlier attempt, so only the current failure is shown.
        setMessage("");
        // When the state is set, nothing is saved: the form is only rebuilt and the success
        // forward returned.
        if (!isState()) {
            Application application = Application.getInstance();
            SecurityService service = (SecurityService) application.getService(SecurityService.class);
            try {
                User currentUser = getWidgetManager().getUser();

                // verifyUser alone would accept two empty password fields, because "" equals "",
                // so a new user needs this check.
                if ("".equals(getValue(password))) {
                    setMessage(application.getMessage("security.error.passwordRequired", "Please Enter Your Password"));
                    return new Forward(FORWARD_FAIL, null, false);
                }
                if (!verifyUser(null)) {
                    return new Forward(FORWARD_FAIL, null, false);
                }

                User user = new User();
                // The id must be set before setUserValues, because weakpass is encrypted with the
                // user id as its key.
                user.setId(UuidGenerator.getInstance().getUuid());
                setUserValues(user);
                service.addUser(user, true);

                Log.getLog(getClass()).info("User [id:" + user.getId() + ",name:" + user.getUsername() + "] created by [" + currentUser.getUsername() + "] on " + new Date());
                Log.getLog(getClass()).write(new Date(), user.getId(), currentUser.getId(), "Security: User created",
                        "User " + user.getUsername() + " with ID " + user.getId() + " created successfully", evt.getRequest().getRemoteAddr(), evt.getRequest().getSession().getId());

                // The right-hand keys are group ids, because initGroups keys the map by id.
                Collection groupList = groups.getRightValues().keySet();
                // assignGroups is called only when at least one group was moved to the right side.
                if (groupList.size() > 0) {
                    service.assignGroups(user.getId(), (String[]) groupList.toArray(new String[0]));
                }
            } catch (Exception e) {
                // Any exception, from addUser, assignGroups or the logging, gives the fail
                // forward; if it comes after addUser, that user is already stored.
                Log.getLog(AddUserForm.class).error(e.toString(), e);
                return new Forward(FORWARD_FAIL, null, false);
            }
        }
        // Rebuilding clears the entered values, so the next display shows an empty form with all
        // groups back on the left.
        init();
        setState(true);
        return new Forward(FORWARD_SUCCESS, null, false);
    }

    /**
     * Checks that the password matches its confirmation, and that no user other than userId
     * (null for a new user) has the username or the email. Sets the message of the first failure.
     */
    protected boolean verifyUser(String userId) throws kacang.services.security.SecurityException {
        Application application = Application.getInstance();
        SecurityService service = (SecurityService) application.getService(SecurityService.class);

        // Compares the raw field values as they are, with no trimming, so a trailing space makes
        // them differ.
        if (!getValue(password).equals(getValue(confirmPassword))) {
            setMessage(application.getMessage("security.error.passwordMismatch", "Passwords Do Not Match"));
            return false;
        }

        DaoQuery properties = new DaoQuery();
        properties.addProperty(new OperatorEquals("username", getValue(username), "AND"));
        if (userId != null) {
            // The AND NOT condition leaves out the user being edited, so saving a user under their
            // own username is not counted as a clash.
            properties.addProperty(new OperatorEquals("id", userId, "AND NOT"));
        }
        if (service.getUsers(properties, 0, 1, null, false).size() > 0) {
            setMessage(application.getMessage("security.error.usernameInUse", "Username Already In Use"));
            return false;
        }

        // An email is checked only when it is not blank, so any number of users may have an empty
        // email.
        if (getValue(email).trim().length() > 0) {
            properties = new DaoQuery();
            properties.addProperty(new OperatorEquals("email1", getValue(email), "AND"));
            if (userId != null) {
                properties.addProperty(new OperatorEquals("id", userId, "AND NOT"));
            }
            if (service.getUsers(properties, 0, 1, null, false).size() > 0) {
                setMessage(application.getMessage("security.error.emailInUse", "Email Address Already In Use"));
                return false;
            }
        }
        return true;
    }

    /**
     * Copies the fields into the user. The password digest and weakpass change only when a
     * password was entered.
     */
    protected void setUserValues(User user) {
        user.setUsername(getValue(username));
        user.setProperty("firstName", getValue(firstName));
        user.setProperty("lastName", getValue(lastName));
        user.setProperty("email1", getValue(email));
        // An unchecked box stores the pending state rather than an inactive one.
        user.setProperty("active", active.isChecked() ? DefaultPrincipal.STATE_ACTIVE : DefaultPrincipal.STATE_PENDING);

        String pw = getValue(password);
        if (pw.length() > 0) {
            user.setPassword(new Encryption().encrypt(pw));
            // weakpass has the same value that LoginForm puts in the qualifier cookie, namely the
            // password encrypted with the user id as key.
            user.setProperty("weakpass", Encryption.encrypt(pw, user.getId()));
        }
    }

    /**
     * The field's value, or "" when it has none.
     */
    protected String getValue(TextField field) {
        // Assumes the field holds a String; a null value becomes "", so callers can call equals,
        // trim and length without a null check.
        return (field.getValue() != null) ? (String) field.getValue() : "";
    }

    /**
     * Names over 50 characters are cut to 50 plus "..".
     */
    protected String shorten(String name) {
        // A 60-character name becomes its first 50 characters plus "..", 52 in all; null and names
        // of 50 or fewer come back unchanged.
        if (name != null && name.length() > 50) {
            name = name.substring(0, 50) + "..";
        }
        return name;
    }

    public String getDefaultTemplate() {
        return DEFAULT_TEMPLATE;
    }

    public TextField getUsername() {
        return username;
    }

    public Password getPassword() {
        return password;
    }

    public Password getConfirmPassword() {
        return confirmPassword;
    }

    public TextField getFirstName() {
        return firstName;
    }

    public TextField getLastName() {
        return lastName;
    }

    public TextField getEmail() {
        return email;
    }

    public CheckBox getActive() {
        return active;
    }

    public ComboSelectBox getGroups() {
        return groups;
    }

    public Button getUserButton() {
        return userButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

}

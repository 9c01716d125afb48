/*
 * Shared base for group forms: it builds the name, description, active, users and permissions
 * widgets and handles cancel. isPopup reads an application property to choose between an inline
 * combo box of users and a UsersSelectBox. init removes and rebuilds every child and then calls
 * the subclass's initUsers, which onRequest calls again on each page request. The state flag marks
 * the form as done after a cancel or, in AddGroupForm, after a save.
 */
package kacang.services.security.ui;

import kacang.Application;
import kacang.stdui.Button;
import kacang.stdui.CheckBox;
import kacang.stdui.ComboSelectBox;
import kacang.stdui.Form;
import kacang.stdui.FormField;
import kacang.stdui.TextBox;
import kacang.stdui.TextField;
import kacang.stdui.validator.ValidatorNotEmpty;
import kacang.ui.Event;
import kacang.ui.Forward;

/**
 * Base form using the PermissionsForm and a user selection field to edit a group, its users and
 * permissions.
 */
public abstract class BaseGroupForm extends Form {
    /**
     * Application property read by isPopup; only "true", in any case, turns popup mode on.
     */
    public static final String APPLICATION_KEY_USER_SELECT = "services.security.user-popup";

    public static final String DEFAULT_TEMPLATE = "security/groupForm";

    protected TextField groupName;
    protected TextBox description;
    protected PermissionsForm permissions;
    protected FormField users;
    protected CheckBox active;
    /**
     * Attached to the groupName field in init, so an empty group name fails validation.
     */
    protected ValidatorNotEmpty validGroupname;
    protected Button groupButton;
    protected Button cancelButton;

    protected String id;

    /**
     * Set true by a cancel or a finished save; subclasses check it to skip further work.
     */
    protected boolean state = false;
    /**
     * Passed to the UsersSelectBox when init creates it, so it must be set before init to take
     * effect.
     */
    protected boolean showUsername;

    public BaseGroupForm() {
    }

    public BaseGroupForm(String name) {
        super(name);
    }

    /**
     * Read on every call rather than cached, so init, initUsers and onValidate all see the current
     * property value. A missing property means false.
     */
    public boolean isPopup(){
        Application app = Application.getInstance();
        return Boolean.valueOf(app.getProperty(APPLICATION_KEY_USER_SELECT)).booleanValue();
    }

    /**
     * Initialise the group form.
     */
    public void init() {
        // Clearing children first lets init run again, as AddGroupForm does after saving, without
        // adding the same widgets twice.
        removeChildren();
        setMethod("post");
        Application application = Application.getInstance();

        groupName = new TextField("groupName");
        description = new TextBox("description");
        permissions = new PermissionsForm("permissions");

        // Subclasses cast users to ComboSelectBox or UsersSelectBox according to this same isPopup
        // test, so the two must match.
        if (!isPopup()) {
            users = new ComboSelectBox("users");
        } else {
            // popup button
            users = new UsersSelectBox("users");
            ((UsersSelectBox)users).setShowUsername(isShowUsername());
        }
        active = new CheckBox("active");
        validGroupname = new ValidatorNotEmpty("validGroupname");
        groupButton = new Button("groupButton");
        groupButton.setText(application.getMessage("security.label.save", "Save"));
        cancelButton = new Button("cancelButton");
        cancelButton.setText(application.getMessage("security.label.cancel", "Cancel"));

        addChild(groupName);
        addChild(description);
        addChild(active);
        addChild(users);
        addChild(permissions);
        addChild(groupButton);
        addChild(cancelButton);

        // The child widgets are initialised only after they have been added to the form.
        permissions.init();
        users.init();

        groupName.addChild(validGroupname);
        // Called last because subclasses fill the users widget, which must already exist.
        initUsers();
    }

    public abstract void initUsers();

    /**
     * Re-init the users when the page is requested.
     * @param evt
     */
    public void onRequest(Event evt) {
        // Reloads the user list on every request so it shows users added since the form was built.
        initUsers();
    }

    /**
     * If cancel button is clicked, mark the form as done, otherwise call super onSubmit.
     * @param evt
     */
    public Forward onSubmit(Event evt) {
        // A cancel returns this empty Forward and skips super.onSubmit, so no validation runs; it
        // only marks the form done.
        Forward forward = new Forward();

        if (cancelButton.getAbsoluteName().equals(findButtonClicked(evt))) {
            setState(true);
        } else {
            forward = super.onSubmit(evt);
        }

        return forward;
    }

    public String getDefaultTemplate() {
        return DEFAULT_TEMPLATE;
    }

    public TextField getGroupName() {
        return groupName;
    }

    public void setGroupName(TextField groupName) {
        this.groupName = groupName;
    }

    public TextBox getDescription() {
        return description;
    }

    public void setDescription(TextBox description) {
        this.description = description;
    }

    public CheckBox getActive() {
        return active;
    }

    public void setActive(CheckBox active) {
        this.active = active;
    }

    public PermissionsForm getPermissions() {
        return permissions;
    }

    public void setPermissions(PermissionsForm permissions) {
        this.permissions = permissions;
    }

    public FormField getUsers() {
        return users;
    }

    public void setUsers(FormField users) {
        this.users = users;
    }

    public Button getGroupButton() {
        return groupButton;
    }

    public void setGroupButton(Button groupButton) {
        this.groupButton = groupButton;
    }

    public Button getCancelButton() {
        return cancelButton;
    }

    public void setCancelButton(Button cancelButton) {
        this.cancelButton = cancelButton;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public boolean isState() {
        return state;
    }

    public void setState(boolean state) {
        this.state = state;
    }

    public boolean isShowUsername() {
        return showUsername;
    }

    public void setShowUsername(boolean showUsername) {
        this.showUsername = showUsername;
    }

}

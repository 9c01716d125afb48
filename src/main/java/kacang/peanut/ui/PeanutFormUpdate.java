package kacang.peanut.ui;

import java.util.Iterator;
import java.util.Map;

import kacang.model.DataObjectNotFoundException;
import kacang.peanut.model.Peanut;
import kacang.peanut.model.PeanutInspector;
import kacang.peanut.model.PeanutProperty;
import kacang.stdui.Button;
import kacang.stdui.FormField;
import kacang.stdui.Label;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

/**
 * Form that loads the peanut with the given id into its fields and saves changes on Update. Delete
 * is offered only when the delete flag is set.
 */
public class PeanutFormUpdate extends PeanutForm {
    public static final String FORWARD_UPDATE = "update";
    public static final String FORWARD_DELETE = "delete";

    private String id;
    /**
     * Only "true", in any letter case, enables deleting, as read by Boolean.valueOf.
     */
    private String delete;

    /**
     * Both buttons are replaced on each initForm, and onValidate matches the clicked button by the
     * current buttons' absolute names.
     */
    private Button buttonUpdate;
    private Button buttonDelete;

    /**
     * Default constructor
     */
    public PeanutFormUpdate() {
        super();
    }

    /**
     * Constructor
     * @param name Form name
     */
    public PeanutFormUpdate(String name) {
        super(name);
    }


    /**
     * Constructor
     * @param name Form name
     * @param type Class name of the Peanut object
     */
    public PeanutFormUpdate(String name, String type) {
        super(name, type);
    }

    public void onRequest(Event evt) {
        removeChildren();
        initForm();
        // initForm must run first so the fields exist before populateForm fills them.
        populateForm();
    }

    /**
     * Initializes form
     */
    public void initForm() {
        super.initForm();

        // Update button is always visible
        buttonUpdate = new Button("buttonUpdate");
        buttonUpdate.setText("Update");
        addChild(buttonUpdate);

        // Add delete button only if delete is enabled
        if(Boolean.valueOf(delete).booleanValue()) {
            buttonDelete = new Button("buttonDelete");
            buttonDelete.setText("Delete");
            addChild(buttonDelete);
        }
    }

    /**
     * Populates form with values from database
     */
    protected void populateForm() {
        // Without an id, the fields keep the values they were built with.
        if(getId() == null) {
            return;
        }

        try {
            Peanut peanut = getPeanut();
            // The loaded object is kept only in a local variable, and the form's own peanut stays
            // the template.
            peanut = peanut.load(getId());
            PeanutInspector inspector = peanut.getInspector();
            Map properties = inspector.inspect(peanut);

            setInvalid(false);

            // Go through all the children and set them if it is a form field
            Iterator i = getChildren().iterator();
            while(i.hasNext()) {
                Object child = i.next();
                if(child instanceof FormField) {
                    FormField field = (FormField)child;
                    field.setInvalid(false);
                    // Fields are matched to properties by name. A field with no matching property
                    // passes null to setWidget.
                    PeanutProperty property = (PeanutProperty)properties.get(field.getName());

                    // Set value in widget
                    field = inspector.setWidget(field, property);
                }
            }
        } catch(DataObjectNotFoundException e) {
            // A missing object replaces the whole form, buttons included, with a single error
            // label.
            removeChildren();

            Label label = new Label("errorLabel", "Object " + getId() + " unavailable");
            addChild(label);
        } catch(Exception e) {
            Log.getLog(getClass()).error("Unable to populate form " + e.toString(), e);
            // Other failures are rethrown unchecked, carrying only the message text.
            throw new RuntimeException("Unable to populate form " + e.toString());
        }
    }

    /**
     * On validation
     * @param evt
     */
    public Forward onValidate(Event evt) {
        // A missing or blank id returns the invalid forward before anything is loaded.
        if(getId() == null || getId().trim().length() == 0) {
            return new Forward(FORM_INVALID);
        }

        try {
            Peanut peanut = getPeanut();
            // The object is loaded before the clicked button is checked, so a failed load gives
            // the failure forward even for plain validation.
            peanut = peanut.load(getId());

            String buttonClicked = findButtonClicked(evt);
            if(buttonUpdate.getAbsoluteName().equals(buttonClicked)) {
                PeanutInspector inspector = peanut.getInspector();

                // Construct the new object
                Peanut newPeanut = inspector.constructObject(this, peanut);
                // The id is set on the constructed object so that update targets the record that
                // was loaded.
                newPeanut.setId(getId());
                newPeanut.update();

                // Repopulate the form
                populateForm();

                return new Forward(FORWARD_UPDATE);
            } else if(buttonDelete != null && buttonDelete.getAbsoluteName().equals(buttonClicked)) {
                // The flag is checked again here. If it was cleared after the button was built,
                // nothing is deleted, but the delete forward is still returned.
                if(Boolean.valueOf(delete).booleanValue()) {
                    peanut.delete();
                    // Clearing the id makes later populateForm calls leave the rebuilt, empty
                    // fields alone.
                    setId(null);

                    // Resetting the form allows form to be reused
                    removeChildren();
                    initForm();
                }
                return new Forward(FORWARD_DELETE);
            } else {
                // Validate form normally
                return super.onValidate(evt);
            }
        } catch(Exception e) {
            Log.getLog(getClass()).error(e.toString(), e);
        }

        return new Forward(FORWARD_FAILED);
    }

    /**
     * On validation failed
     * @param evt
     * @return "failure" forward
     **/
    public Forward onValidationFailed(Event evt) {
        return new Forward(FORWARD_FAILED);
    }

    /**
     * Returns the object ID
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the object ID
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the delete flag
     * @return
     */
    public String getDelete() {
        return delete;
    }

    /**
     * Sets delete flag
     * @param delete
     */
    public void setDelete(String delete) {
        this.delete = delete;
    }
}

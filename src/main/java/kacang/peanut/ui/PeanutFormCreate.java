package kacang.peanut.ui;

import kacang.peanut.model.Peanut;
import kacang.peanut.model.PeanutInspector;
import kacang.stdui.Button;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

/**
 * Form that creates a new peanut from the submitted fields and then rebuilds itself empty for the
 * next entry.
 */
public class PeanutFormCreate extends PeanutForm {
    /**
     * Default constructor
     */
    public PeanutFormCreate() {
        super();
    }

    /**
     * Constructor
     * @param name Form name
     */
    public PeanutFormCreate(String name) {
        super(name);
    }


    /**
     * Constructor
     * @param name Form name
     * @param type Class name of the Peanut object
     */
    public PeanutFormCreate(String name, String type) {
        super(name, type);
    }

    /**
     * Initializes form
     */
    public void initForm() {
        // The button is added after the property widgets, so it is always the last child.
        super.initForm();

        Button buttonCreate = new Button("buttonCreate");
        buttonCreate.setText("Create");
        addChild(buttonCreate);
    }

    /**
     * Ensures that form is reset correctly for this particular
     * request.
     * Always reinitializes form
     * @param evt
     */
    public void onRequest(Event evt) {
        removeChildren();
        initForm();
    }

    /**
     * If the validation is successful,
     * we remove the children and re-add them.
     * @param evt
     * @return
     */
    public Forward onValidate(Event evt) {
        try {
            Peanut peanut = getPeanut();
            // If initForm built no peanut, this throws and the method returns the failure forward.
            PeanutInspector inspector = peanut.getInspector();

            // The instance made in initForm is passed as the template for the new object.
            Peanut newPeanut = inspector.constructObject(this, peanut);
            newPeanut.create();

            // Remove children and reinitialize form so all fields can be cleared
            removeChildren();
            initForm();

            return new Forward(FORWARD_SUCCESS);
        } catch(Exception e) {
            // Any error, including a failed create, gives the failure forward without rebuilding,
            // so the entered values stay in place.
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

}

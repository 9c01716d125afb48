package kacang.peanut.ui;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;

import kacang.peanut.model.Peanut;
import kacang.peanut.model.PeanutInspector;
import kacang.peanut.model.PeanutProperty;
import kacang.stdui.Form;
import kacang.stdui.FormField;
import kacang.stdui.Label;
import kacang.ui.Event;
import kacang.ui.Forward;
import kacang.util.Log;

/**
 * Base form that adds one label and one field for each property the inspector reports for the
 * peanut class named by type. Subclasses add their buttons after calling initForm.
 */
public abstract class PeanutForm extends Form {

    public static final String FORWARD_SUCCESS = "success";
    public static final String FORWARD_FAILED = "failure";

    public static final String FORM_INVALID = "invalid";

    private String type;
    private Peanut peanut;

    /**
     * Default constructor
     */
    public PeanutForm() {
    }

    /**
     * Constructor
     * @param name Form name
     */
    public PeanutForm(String name) {
        super(name);
    }

    /**
     * Constructor
     * @param name Form name
     * @param type Class name of the peanut object
     */
    public PeanutForm(String name, String type) {
        super(name);
        this.type = type;
    }

    public void init() {
        initForm();
    }

    /**
     * Initializes form
     */
    public void initForm() {
        // With no type set, nothing is built: no method, no columns, no widgets, and the current
        // peanut is kept.
        if(type == null || "".equals(type)) {
            return;
        }
        setMethod("POST");
        setColumns(2); // 2 columns, 1 for human readable form label, 1 for the form input itself

        try {
            // A new instance is made on every call and replaces any peanut given through
            // setPeanut.
            peanut = PeanutInspector.newInstance(type);
            PeanutInspector inspector = peanut.getInspector();
            Map properties = inspector.inspect(peanut);

            synchronized(this) {
                // Go through all properties and add them as widgets
                Iterator i = new ArrayList(properties.keySet()).iterator();
                while(i.hasNext()) {
                    String name = (String)i.next();
                    PeanutProperty property = (PeanutProperty)properties.get(name);

                    // FORM_NONE and FORM_HIDDEN properties get no form field
                    if(property.getWidgetType() == Peanut.FORM_NONE || property.getWidgetType() == Peanut.FORM_HIDDEN) {
                        continue;
                    }

                    addWidget(property, inspector);
                }
            }
        } catch(Exception e) {
            // Any failure is logged and swallowed, so the form keeps whatever widgets were added
            // before the failure.
            Log.getLog(getClass()).error(e.toString(), e);
        }
    }

    /**
     * Adds widget for given property
     * @param property
     * @param inspector
     */
    protected void addWidget(PeanutProperty property, PeanutInspector inspector) {
        // The label is added before its field so each pair fills the two columns. Its "label_"
        // prefix keeps its name apart from the field's name.
        Label label = new Label("label_" + property.getName(), property.getLabel());
        addChild(label);

        FormField field = inspector.getWidget(property);
        addChild(field);
    }

    /**
     * Perform basic validation
     * @param evt
     * @return
     */
    public Forward onValidate(Event evt) {
        return super.onValidate(evt);
    }

    /**
     * On validation failed
     * @param evt
     * @return
     **/
    public Forward onValidationFailed(Event evt) {
        return super.onValidationFailed(evt);
    }

    /**
     * Returns the class name of the peanut object
     * @return
     */
    public String getType() {
        return type;
    }

    /**
     * Sets the class name of the peanut object
     * @param type
     */
    public void setType(String type) {
        this.type = type;
    }

    /**
     * Returns the peanut object
     * @return
     */
    public Peanut getPeanut() {
        return peanut;
    }

    public void setPeanut(Peanut peanut) {
        this.peanut = peanut;
    }
}

package kacang.peanut.ui;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

import kacang.model.DataObjectNotFoundException;
import kacang.peanut.model.Peanut;
import kacang.peanut.model.PeanutInspector;
import kacang.peanut.model.PeanutProperty;
import kacang.stdui.Label;
import kacang.stdui.Panel;
import kacang.ui.Event;
import kacang.util.Log;

/**
 * Panel showing one peanut as label and value pairs, found by its id or by the key column.
 */
public class PeanutView extends Panel {
    private Peanut peanut;
    private String type;
    private String key;
    private String id;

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
     * Returns the key name for finding the peanut object
     * Result should only be one object
     * @return
     */
    public String getKey() {
        return key;
    }

    /**
     * Sets the key name for finding the peanut object
     * @param key
     */
    public void setKey(String key) {
        this.key = key;
    }

    /**
     * Returns the ID of the peanut object
     * @return
     */
    public String getId() {
        return id;
    }

    /**
     * Sets the ID of the peanut object
     * @param id
     */
    public void setId(String id) {
        this.id = id;
    }

    /**
     * Returns the peanut object
     * @return
     */
    public Peanut getPeanut() {
        return peanut;
    }

    public String getDefaultTemplate() {
        return "peanut/peanutView";
    }

    public void onRequest(Event event) {
        setup();
    }

    protected void setup() {
        // With no id, the panel keeps whatever children it already has.
        if(getId() == null || getId().trim().length() == 0) {
            return;
        }

        try {
            peanut = PeanutInspector.newInstance(type);

            // Without a key, the id is passed to load. With a key, the id is matched as "key=?"
            // and only the first of at most one row is used.
            if(key == null) {
                peanut = peanut.load(getId());
            } else {
                Object[] args = {getId()};
                Collection results = peanut.find(key + "=?", args, null, null, false, 0, 1);
                if(results.size() == 0) {
                    throw new DataObjectNotFoundException();
                }
                peanut = (Peanut)results.iterator().next();
            }

            // Old children are removed only after the object was found. The not-found and error
            // paths remove them as well.
            removeChildren();
            setColumns(2);

            Map propertyMap = peanut.getInspector().inspect(peanut);

            // Loop through properties
            Iterator i = new ArrayList(propertyMap.values()).iterator();
            while(i.hasNext()) {
                PeanutProperty property = (PeanutProperty)i.next();
                String name = property.getName();
                String label = property.getLabel();
                Object propertyValue = property.getValue();
                // Null values are shown as empty text.
                String value = propertyValue != null ? propertyValue.toString() : "";
                addChild(new Label("label_" + name, label));
                addChild(new Label(name, value));
            }

        } catch(DataObjectNotFoundException e) {
            removeChildren();

            Label label = new Label("errorLabel", "Object " + getId() + " unavailable");
            addChild(label);
        } catch(Exception e) {
            // Other failures are logged with the exception and show the same error label.
            Log.getLog(getClass()).error("Error loading " + getType() + " with ID " + getId(), e);
            removeChildren();
            addChild(new Label("errorLabel", "Object " + getId() + " unavailable"));
        }
    }
}

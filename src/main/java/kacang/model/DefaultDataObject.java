/*
 * Generic data object holding an id plus a free-form map of named properties; it reports itself as
 * indexable but with an empty name and empty content.
 */
package kacang.model;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

import kacang.services.indexing.Indexable;

public class DefaultDataObject implements DataObject, Indexable, Serializable {

    private String id;
    /**
     * Setting a key again replaces its old value, and getProperty returns null for an absent key.
     */
    private Map propertyMap = new HashMap();

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setProperty(String property, Object value) {
        propertyMap.put(property, value);
    }

    public Object getProperty(String property) {
        return propertyMap.get(property);
    }

    public void removeProperty(String property) {
        propertyMap.remove(property);
    }

    /**
     * Returns the live map, so changes made through it affect this object.
     */
    public Map getPropertyMap() {
        return propertyMap;
    }

    /**
     * The given map is used as is, not copied.
     */
    public void setPropertyMap(Map propertyMap) {
        this.propertyMap = propertyMap;
    }

    public String getName() {
        return "";
    }

    public String getIndexableContent() {
        return "";
    }

    public boolean isIndexable() {
        return true;
    }


}

/*
 * A data object whose fields are described by registered PeanutProperty metadata, exposed as a
 * DynaBean and persisted through the PeanutDao of the application's PeanutModule. Registering or
 * removing a property updates two maps keyed by name, one of metadata kept in insertion order and
 * one of values, then rebuilds the DynaClass from the metadata. The DynaBean get and set go to the
 * metadata entry; for a PeanutBeanProperty, such as the id added by the constructor, that reaches
 * this object's own getter and setter. The persistence methods hand this object or its class to
 * the DAO.
 */
package kacang.peanut.model;

import java.io.Serializable;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import kacang.Application;
import kacang.model.DaoException;
import kacang.model.DataObjectNotFoundException;
import kacang.model.DefaultDataObject;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;
import org.apache.commons.collections.SequencedHashMap;

public class Peanut extends DefaultDataObject implements DynaBean, Serializable {
    // data type
    public static final int DATA_STRING = 0;
    public static final int DATA_BOOLEAN = 10;
    public static final int DATA_BYTE = 20;
    public static final int DATA_CHAR = 30;
    public static final int DATA_INT = 40;
    public static final int DATA_LONG = 50;
    public static final int DATA_DOUBLE = 60;
    public static final int DATA_FLOAT = 70;
    public static final int DATA_DATE = 80;
    // form types
    public static final int FORM_NONE = 0;
    public static final int FORM_HIDDEN = 10;
    public static final int FORM_TEXTFIELD = 20;
    public static final int FORM_TEXTBOX = 30;
    public static final int FORM_RICHTEXTBOX = 40;
    public static final int FORM_CHECKBOX = 50;
    public static final int FORM_RADIO = 60;
    public static final int FORM_SELECTBOX = 70;
    public static final int FORM_LISTBOX = 80;
    public static final int FORM_DATEFIELD = 90;
    public static final int FORM_TIMEFIELD = 100;


    private String id;
    private String name;
    /**
     * Initial DynaClass built from the class alone; updateDynaClass replaces it on each property
     * change.
     */
    private DynaClass dynaClass = new PeanutDynaClass(this.getClass().getName(), this.getClass()); // Default PeanutDynaClass instance;
    private Map metaPropertyMap;
    /**
     * Values are recorded when a property is added or set through setProperty; calling a bean
     * setter such as setId directly does not update this map.
     */
    private Map propertyMap;

    public Peanut() {
        metaPropertyMap = new SequencedHashMap();
        propertyMap = new HashMap();
        // The addProperty call reads getId, so the recorded value starts as null, and it rebuilds
        // the DynaClass, which needs the PeanutModule to be available from Application at
        // construction time.
        addProperty(new PeanutBeanProperty(this,"id",DATA_STRING,"ID",FORM_NONE,null,null,null,Types.VARCHAR,255,null));
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getTypeName() {
        return this.getClass().getName();
    }

    public Map getMetaPropertyMap() {
        return metaPropertyMap;
    }

    public Map getPropertyMap() {
        return propertyMap;
    }

    /**
     * A name that is already registered has its metadata and value replaced, keeping its original
     * position in the ordered map.
     */
    public void addProperty(PeanutProperty property) {
        metaPropertyMap.put(property.getName(), property);
        propertyMap.put(property.getName(), property.getValue());
        updateDynaClass();
    }

    public void removeMetaProperty(String name) {
        metaPropertyMap.remove(name);
        propertyMap.remove(name);
        updateDynaClass();
    }

    protected void updateDynaClass() {
        ArrayList list = new ArrayList();

        for (Iterator i=getMetaPropertyMap().values().iterator(); i.hasNext();) {
            PeanutProperty property = (PeanutProperty) i.next();
            String name = property.getName();
            // The Java type of each property is derived from its metadata by the inspector of the
            // module's DAO.
            Class type = getDao().getInspector().getDataType(property);
            DynaProperty dynaProp = new DynaProperty(name, type);
            list.add(dynaProp);
        }
        DynaProperty[] array = (DynaProperty[]) list.toArray(new DynaProperty[0]);
        // A new DynaClass is built on every change, listing properties in registration order.
        dynaClass = new PeanutDynaClass(this.getClass().getName(), this.getClass(), array);
    }

    // DynaBean interfaces
    public boolean contains(String name, String key) {
        // Indexed and mapped access is not supported: contains reports false, the indexed and
        // mapped reads return null, and the matching writes and remove do nothing.
        return false;
    }

    public Object get(String name) {
        return getProperty(name);
    }

    public Object get(String name, int index) {
        return null;
    }

    public Object get(String name, String key) {
        return null;
    }

    public DynaClass getDynaClass() {
        return dynaClass;
    }

    public void remove(String name, String key) {
    }

    public void set(String name, Object value) {
        setProperty(name, value);
    }

    public void set(String name, int index, Object value) {
    }

    public void set(String name, String key, Object value) {
    }

    public void setProperty(String name, Object value) {
        // Names with no registered metadata are ignored; for a known name the value goes to the
        // property first, so a failing setter throws before the value map changes.
        PeanutProperty property = (PeanutProperty) metaPropertyMap.get(name);
        if (property != null) {
            property.setValue(value); // write through to the underlying object's property
            propertyMap.put(name, value);
        }
    }

    public Object getProperty(String name) {
        PeanutProperty property = (PeanutProperty) metaPropertyMap.get(name);
        // There is no null check, so the name must be registered; an unknown name fails when
        // getValue is called on null.
        return property.getValue();
    }

    // PeanutModule interfaces
    public PeanutModule getModule() {
        // The module is looked up on every call, and the DAO, inspector and all persistence
        // methods below depend on it.
        return (PeanutModule) Application.getInstance().getModule(PeanutModule.class);
    }

    public PeanutDao getDao() {
        PeanutModule module = getModule();
        return (PeanutDao) module.getDao();
    }

    public PeanutInspector getInspector() {
        return (getDao().getInspector());
    }

    public void create() throws DaoException {
        getDao().create(this);
    }

    public void update() throws DaoException {
        getDao().update(this);
    }

    public void delete() throws DaoException {
        getDao().delete(this);
    }

    public Peanut load(Object key) throws DataObjectNotFoundException, DaoException {
        // Only the receiver's class is used; its own fields are neither read nor changed.
        return getDao().load(this.getClass(), key);
    }

    public Collection find(String query, Object params, String[] properties, String sort, boolean desc, int start, int rows) throws DaoException {
        return (getDao().find(this.getClass(), query, params, properties, sort, desc, start, rows));
    }

    public int count(String query, Object params) throws DaoException {
        return (getDao().count(this.getClass(), query, params));
    }
}

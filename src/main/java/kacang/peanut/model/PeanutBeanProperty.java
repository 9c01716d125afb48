/*
 * A PeanutProperty whose value goes through a named JavaBean property of a target object, by
 * reflection with commons-beanutils. Both directions find the descriptor by the property's name,
 * require the matching accessor, and turn every failure into a logged RuntimeException.
 */
package kacang.peanut.model;

import java.beans.PropertyDescriptor;
import java.io.Serializable;
import java.lang.reflect.Method;

import kacang.util.Log;

import org.apache.commons.beanutils.PropertyUtils;

public class PeanutBeanProperty extends PeanutProperty implements Serializable {
    /**
     * The bean whose getter and setter back this property; Peanut passes itself.
     */
    private Object object;

    public PeanutBeanProperty(Object object) {
        this.object = object;
    }

    public PeanutBeanProperty(Object object, String name, int dataType, String label, int widgetType, Object value, PeanutPropertyOptions options, String columnName, int columnType, int columnLength, PeanutPropertyValidator validator) {
        super(name, dataType, label, widgetType, value, options, columnName, columnType, columnLength, validator);
        this.object = object;
    }

    public Object getValue() {
        try {
            PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(object, getName());
            if (descriptor == null) {
                // A missing descriptor or getter is raised as NoSuchMethodException, so the catch
                // below logs and rethrows it like any reflection error.
                throw new NoSuchMethodException("Unknown property '" + getName() + "'");
            }
            Method readMethod = PropertyUtils.getReadMethod(descriptor);
            if (readMethod == null) {
                throw new NoSuchMethodException("Property '" + getName() + "' has no getter method");
            }
            return readMethod.invoke(object);
        } catch (Exception e) {
            Log.getLog(getClass()).error("Error setting property " + getName() + ": " + e.toString());
            // The cause is only logged; callers see an unchecked exception naming the property.
            throw new RuntimeException("Invalid property " + getName());
        }
    }

    public void setValue(Object value) {
        try {
            PropertyDescriptor descriptor = PropertyUtils.getPropertyDescriptor(object, getName());
            if (descriptor == null) {
                throw new NoSuchMethodException("Unknown property '" + getName() + "'");
            }
            Method writeMethod = PropertyUtils.getWriteMethod(descriptor);
            if (writeMethod == null) {
                throw new NoSuchMethodException("Property '" + getName() + "' has no setter method");
            }

            // The setter takes a single argument, so the value is wrapped in a one-element array
            // for invoke.
            Object[] values = new Object[1];
            values[0] = value;

            writeMethod.invoke(object, values);
        } catch (Exception e) {
            Log.getLog(getClass()).error("Error setting property " + getName() + ": " + e.toString());
            throw new RuntimeException("Invalid property " + getName());
        }
    }
}

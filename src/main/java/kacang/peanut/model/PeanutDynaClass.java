package kacang.peanut.model;

import java.io.Serializable;

import org.apache.commons.beanutils.DynaBean;
import org.apache.commons.beanutils.DynaClass;
import org.apache.commons.beanutils.DynaProperty;

/**
 * DynaClass describing the properties of a peanut. Instances are created with the no-arg
 * constructor of the bean class.
 */
public class PeanutDynaClass implements DynaClass, Serializable {
    private String name;
    private Class dynaBeanClass;
    private DynaProperty[] properties;

    /**
     * Creates a class without properties.
     */
    public PeanutDynaClass(String name, Class dynaBeanClass) {
        this(name, dynaBeanClass, new DynaProperty[0]);
    }

    public PeanutDynaClass(String name, Class dynaBeanClass, DynaProperty[] properties) {
        this.name = name;
        this.dynaBeanClass = dynaBeanClass;
        this.properties = properties;
    }

    public String getName() {
        return name;
    }

    /**
     * Returns null for an unknown name.
     */
    public DynaProperty getDynaProperty(String name) {
        for (int i = 0; i < properties.length; i++) {
            if (properties[i].getName().equals(name)) {
                return properties[i];
            }
        }
        return null;
    }

    /**
     * Properties in the order they were given.
     */
    public DynaProperty[] getDynaProperties() {
        return properties;
    }

    public DynaBean newInstance() throws IllegalAccessException, InstantiationException {
        return (DynaBean) dynaBeanClass.newInstance();
    }
}

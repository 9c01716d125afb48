package kacang.services.security;

import kacang.model.DataObject;

/**
 * Interface to represent an entity that acts on an application.
 */
public interface Principal extends DataObject {

    /**
     * User friendly name of principal.
     * @return name of principal
     */
    public String getName();


}

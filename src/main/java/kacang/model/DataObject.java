/*
 * Requires every data object to expose a string identifier.
 */
package kacang.model;

public interface DataObject {
    public String getId();
}

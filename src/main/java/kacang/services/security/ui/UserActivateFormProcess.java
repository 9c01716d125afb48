/*
 * Inherits all activation handling and returns null as its template.
 */
package kacang.services.security.ui;

public class UserActivateFormProcess extends UserActivateForm{

    public String getDefaultTemplate() {
        return null;
    }
}

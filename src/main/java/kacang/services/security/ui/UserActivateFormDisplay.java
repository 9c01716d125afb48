/*
 * Renders activation pages with the security/userActivate template and inherited request handling.
 */
package kacang.services.security.ui;

public class UserActivateFormDisplay extends UserActivateForm {

    public final static String DEFAULT_TEMPLATE = "security/userActivate";

    public String getDefaultTemplate() {
        return DEFAULT_TEMPLATE;
    }
}

/*
 * Runs the inherited LoginForm handling with a null default template.
 */
package kacang.services.security.ui;

public class LoginFormProcess extends LoginForm {

    public String getDefaultTemplate() {
        return null;
    }
}

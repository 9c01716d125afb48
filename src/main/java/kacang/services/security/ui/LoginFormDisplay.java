/*
 * Login form rendered with the "security/loginForm" template.
 */
package kacang.services.security.ui;

public class LoginFormDisplay extends LoginForm {

    public String getDefaultTemplate() {
        return "security/loginForm";
    }
}

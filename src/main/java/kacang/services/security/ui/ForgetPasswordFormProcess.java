/*
 * Runs the inherited ForgetPasswordForm request handling with a null default template.
 */
package kacang.services.security.ui;

public class ForgetPasswordFormProcess extends ForgetPasswordForm {

    public String getDefaultTemplate() {
        return null;
    }
}

package kacang.services.security.ui;

/**
 * Form to allow users who forget their passwords retrieve it from the user's email.
 */
public class ForgetPasswordFormDisplay extends ForgetPasswordForm {

    public static final String DEFAULT_TEMPLATE = "security/forgetPasswordForm";

    public String getDefaultTemplate() {
        return DEFAULT_TEMPLATE;
    }
}

package kacang.services.security.ui;

/**
 * Use this form to process the signup action
 */
public class SignupFormProcess extends SignupForm {

    public String getDefaultTemplate() {
        return null;
    }
}

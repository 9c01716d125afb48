package kacang.services.security.ui;

/**
 * Use this form to process the form
 */
public class ProfileFormProcess extends ProfileForm {

    public String getDefaultTemplate() {
        return null;
    }
}

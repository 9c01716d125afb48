package kacang.services.security.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Use this form to display the profile page
 */
public class ProfileFormDisplay extends ProfileForm {

    public String getDefaultTemplate() {
        return "security/profile";
    }

    public void processAction(HttpServletRequest request, HttpServletResponse response) {
    }
}

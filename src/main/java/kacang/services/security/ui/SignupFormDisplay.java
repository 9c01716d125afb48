package kacang.services.security.ui;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Use this form to display the signup page
 */
public class SignupFormDisplay extends SignupForm {

    public String getDefaultTemplate() {
        return "security/profile";
    }

    public void processAction(HttpServletRequest request, HttpServletResponse response) {
    }
}

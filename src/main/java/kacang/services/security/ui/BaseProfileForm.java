/*
 * Holds the profile values posted from a signup or profile page, checks them and turns them into a
 * User. A subclass calls initRequest to copy the request parameters and then verifyRequiredFields.
 * That method records each problem in the message map, keyed by field name. buildUser then makes a
 * User with the id it will be stored under. The map must be supplied through setMessage before
 * verification, because setMessageEntry writes into it directly. url and forward are plain
 * properties with no logic here.
 */
package kacang.services.security.ui;

import java.util.Map;

import javax.servlet.http.HttpServletRequest;

import kacang.Application;
import kacang.services.security.User;
import kacang.ui.LightWeightWidget;
import kacang.util.Encryption;

/**
 * Base of the signup and profile forms: the profile fields posted by the user, the messages of
 * the fields in error, and the user built from them.
 */
public abstract class BaseProfileForm extends LightWeightWidget {

    protected String url;
    protected String forward;

    /**
     * Maps a field name such as "username" or "confirmPassword" to its error text; null until
     * setMessage supplies a map, and only failed checks add entries.
     */
    protected Map message;

    private String username;
    private String password;
    private String confirmPassword;
    private String firstName;
    private String lastName;
    private String email;
    private String address;
    private String postcode;
    private String city;
    /**
     * The address's state, stored under the "state" property by buildUser; it is not a form
     * status.
     */
    private String state;
    private String country;
    private String telOffice;
    private String telHome;
    private String telMobile;
    private String fax;

    /**
     * Copies the request parameters into the fields; a missing password becomes "".
     */
    protected void initRequest(HttpServletRequest request) {
        setUsername(request.getParameter("username"));
        // Only the password gets a "" default, so length() can be called on it later; the other
        // fields stay null when their parameter is absent.
        setPassword(request.getParameter("password") != null ? request.getParameter("password") : "");
        setConfirmPassword(request.getParameter("confirmPassword"));
        setFirstName(request.getParameter("firstName"));
        setLastName(request.getParameter("lastName"));
        setEmail(request.getParameter("email"));
        setAddress(request.getParameter("address"));
        setPostcode(request.getParameter("postcode"));
        setCity(request.getParameter("city"));
        setState(request.getParameter("state"));
        setCountry(request.getParameter("country"));
        setTelOffice(request.getParameter("telOffice"));
        setTelHome(request.getParameter("telHome"));
        setTelMobile(request.getParameter("telMobile"));
        setFax(request.getParameter("fax"));
    }

    /**
     * Adds a message for a missing username, and for a password that its confirmation does not
     * match.
     */
    protected void verifyRequiredFields() {
        Application application = Application.getInstance();
        // A username made only of spaces counts as missing.
        if (getUsername() == null || "".equals(getUsername().trim())) {
            setMessageEntry("username", application.getMessage("security.error.usernameRequired", "Please Enter Your Username"));
        }
        // An empty password skips the confirmation check: password "" with confirmation "x"
        // passes. Password "abc" with a null confirmation fails, because equals(null) is false.
        if (getPassword().length() > 0 && !getPassword().equals(getConfirmPassword())) {
            setMessageEntry("confirmPassword", application.getMessage("security.error.passwordMismatch", "Passwords Do Not Match"));
        }
    }

    /**
     * Builds a user with the given id from the fields. The password and weakpass are set only
     * when a password was entered.
     */
    protected User buildUser(String id) {
        // The properties are copied as posted, with no trimming or checks; verifyRequiredFields is
        // a separate step.
        User user = new User();
        user.setId(id);
        user.setUsername(getUsername());
        user.setProperty("firstName", getFirstName());
        user.setProperty("lastName", getLastName());
        user.setProperty("email1", getEmail());
        user.setProperty("address", getAddress());
        user.setProperty("postcode", getPostcode());
        user.setProperty("city", getCity());
        user.setProperty("state", getState());
        user.setProperty("country", getCountry());
        user.setProperty("telOffice", getTelOffice());
        user.setProperty("telHome", getTelHome());
        user.setProperty("telMobile", getTelMobile());
        user.setProperty("fax", getFax());

        // The null check lets buildUser work even when initRequest was not called. weakpass is
        // derived from both the password and the id passed in.
        if (getPassword() != null && getPassword().length() > 0) {
            user.setPassword(new Encryption().encrypt(getPassword()));
            user.setProperty("weakpass", Encryption.encrypt(getPassword(), id));
        }
        return user;
    }

    //User Implementation must implement getDefaultTemplate
    public abstract String getDefaultTemplate();

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getForward() {
        return forward;
    }

    public void setForward(String forward) {
        this.forward = forward;
    }

    public Map getMessage() {
        return message;
    }

    public void setMessage(Map message) {
        this.message = message;
    }

    public void setMessageEntry(String key, String messageString) {
        // Throws NullPointerException when setMessage has not supplied a map.
        message.put(key, messageString);
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getConfirmPassword() {
        return confirmPassword;
    }

    public void setConfirmPassword(String confirmPassword) {
        this.confirmPassword = confirmPassword;
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getPostcode() {
        return postcode;
    }

    public void setPostcode(String postcode) {
        this.postcode = postcode;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getTelOffice() {
        return telOffice;
    }

    public void setTelOffice(String telOffice) {
        this.telOffice = telOffice;
    }

    public String getTelHome() {
        return telHome;
    }

    public void setTelHome(String telHome) {
        this.telHome = telHome;
    }

    public String getTelMobile() {
        return telMobile;
    }

    public void setTelMobile(String telMobile) {
        this.telMobile = telMobile;
    }

    public String getFax() {
        return fax;
    }

    public void setFax(String fax) {
        this.fax = fax;
    }
}

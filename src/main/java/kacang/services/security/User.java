package kacang.services.security;

/**
 * A user of the application. The username and password digest are bean properties; the profile
 * (firstName, lastName, email1, ...), active, weakpass and locale are kept in the property map.
 */
public class User extends DefaultPrincipal {
    public static final String ANONYMOUS_ID = "anonymous";

    private String username;
    private String password;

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

    /**
     * The first and last names, or the username when both are blank.
     */
    public String getName() {
        String firstName = (String) getProperty("firstName");
        String lastName = (String) getProperty("lastName");
        String name = ((firstName != null ? firstName : "") + " " + (lastName != null ? lastName : "")).trim();
        return (name.length() > 0) ? name : username;
    }
}

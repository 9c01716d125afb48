package kacang.services.security;

import kacang.ui.Widget;

/**
 * Interface for registering additional fields to profileForm.
 * Useful for when setup registration or profile form with additional fields.
 */

public interface Profileable {

    /**
     * Binds the field to a user. process is later called with a user when the form is submitted.
     */
    public void init(User user);

    /**
     * Get the field object.
     */
    public Widget getWidget();

    /**
     * Get a label for drawing in the form.
     */
    public String getProfileableLabel();

    /**
     * Name of field.
     */
    public String getProfileableName();

    /**
     * Process field upon form submission.
     * @param user
     */
    public void process(User user);



}

package kacang.stdui;

/**
 * Representation of a HTML password text field.
 */
public class Password extends TextField {

	public Password() {}

	public Password(String name) {
        super(name);
    }

	/**
	 * Only the template differs; all field behaviour comes from TextField.
	 */
	public String getDefaultTemplate() {
		return "password";
	}

}

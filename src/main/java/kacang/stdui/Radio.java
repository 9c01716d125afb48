package kacang.stdui;

/**
 * Representation of a HTML radio input field.
 */
public class Radio extends CheckBox {

	private String onBlur;
	private String onClick;
	private String onFocus;
	/**
	 * Only the two-argument constructor and setText fill this field; the three-argument
	 * constructor hands its text to CheckBox instead.
	 */
	private String text;

	public Radio() {
		super();
	}

	public Radio(String name) {
		super(name);
	}

	public Radio(String name, String text ) {
		super(name);
		setText( text );
	}

	public Radio(String name, String text, boolean checked ) {
		super(name, text, checked);
	}

	/**
	 * Returns the text that's displayed beside the radio button.
	 */
	public String getText() {
		return text;
	}

	/**
	 * Set the text to display next to the radio button.
	 */
	public void setText(String text) {
		this.text = text;
	}

	public String getOnFocus() {
		return onFocus;
	}

	public void setOnFocus(String onFocus) {
		this.onFocus = onFocus;
	}

	public String getOnBlur() {
		return onBlur;
	}

	public void setOnBlur(String onBlur) {
		this.onBlur = onBlur;
	}

	public String getOnClick() {
		return onClick;
	}

	public void setOnClick(String onClick) {
		this.onClick = onClick;
	}

	public String getDefaultTemplate() {
		return "radio";
	}

}

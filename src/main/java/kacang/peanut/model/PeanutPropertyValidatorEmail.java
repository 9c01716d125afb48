/*
 * Supplies an email validator widget named validatorEmail with the stored text, and builds a new
 * widget on each getWidget call.
 */
package kacang.peanut.model;

import kacang.stdui.validator.Validator;
import kacang.stdui.validator.ValidatorEmail;

public class PeanutPropertyValidatorEmail extends PeanutPropertyValidator {
	public PeanutPropertyValidatorEmail() {
	}
	
	public PeanutPropertyValidatorEmail(String text) {
		setText(text);
	}
	
	@Override
	public Validator getWidget() {
		 return new ValidatorEmail("validatorEmail", getText());
	}
}

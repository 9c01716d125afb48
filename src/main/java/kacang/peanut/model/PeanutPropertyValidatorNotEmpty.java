/*
 * Supplies a not-empty validator widget named validatorNotEmpty with the stored text, and builds a
 * new widget on each getWidget call.
 */
package kacang.peanut.model;

import kacang.stdui.validator.Validator;
import kacang.stdui.validator.ValidatorNotEmpty;

public class PeanutPropertyValidatorNotEmpty extends PeanutPropertyValidator {
	public PeanutPropertyValidatorNotEmpty() {
	}
	
	public PeanutPropertyValidatorNotEmpty(String text) {
		setText(text);
	}
	
	@Override
	public Validator getWidget() {
		 return new ValidatorNotEmpty("validatorNotEmpty", getText());
	}
}

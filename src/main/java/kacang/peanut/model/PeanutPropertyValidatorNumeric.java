/*
 * Supplies a numeric validator widget named validatorIsNumeric with the stored text, and builds a
 * new widget on each getWidget call.
 */
package kacang.peanut.model;

import kacang.stdui.validator.Validator;
import kacang.stdui.validator.ValidatorIsNumeric;

public class PeanutPropertyValidatorNumeric extends PeanutPropertyValidator {
	public PeanutPropertyValidatorNumeric() {
	}
	
	public PeanutPropertyValidatorNumeric(String text) {
		setText(text);
	}
	
	@Override
	public Validator getWidget() {
		 return new ValidatorIsNumeric("validatorIsNumeric", getText());
	}
}

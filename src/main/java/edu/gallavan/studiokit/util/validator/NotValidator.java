/*
 * Inverts the wrapped validator's result and reports its own error message, not the wrapped one's.
 */
package edu.gallavan.studiokit.util.validator;

import android.widget.EditText;

public class NotValidator extends Validator {
  private Validator validator;

  public NotValidator(String errorMsg, Validator validator) {
    super(errorMsg);
    this.validator = validator;
  }

  @Override
  public boolean isValid(EditText editText) {
    return !validator.isValid(editText);
  }

}

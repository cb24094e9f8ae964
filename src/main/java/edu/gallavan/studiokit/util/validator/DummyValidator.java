/*
 * Validator with no error message whose check passes for every input.
 */
package edu.gallavan.studiokit.util.validator;

import android.widget.EditText;

public class DummyValidator extends Validator {

  public DummyValidator() {
    super(null);
  }

  @Override
  public boolean isValid(EditText editText) {
    return true;
  }

}

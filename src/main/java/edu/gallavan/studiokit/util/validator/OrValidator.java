/*
 * Passes when any child passes, checking in list order and stopping at the first success; with no
 * children it fails.
 */
package edu.gallavan.studiokit.util.validator;

import android.widget.EditText;

public class OrValidator extends MultiValidator {

  public OrValidator(String errorMsg, Validator... validators) {
    super(errorMsg, validators);
  }

  @Override
  public boolean isValid(EditText editText) {
    for (Validator validator : validators) {
      if (validator.isValid(editText)) {
        return true;
      }
    }
    
    return false;
  }

}

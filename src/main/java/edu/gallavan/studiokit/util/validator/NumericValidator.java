/*
 * Passes when every character is a digit by TextUtils; an empty field has no characters, so it
 * passes.
 */
package edu.gallavan.studiokit.util.validator;

import android.text.TextUtils;
import android.widget.EditText;

public class NumericValidator extends Validator {

  public NumericValidator(String errorMsg) {
    super(errorMsg);
  }

  @Override
  public boolean isValid(EditText editText) {
    return TextUtils.isDigitsOnly(editText.getText());
  }

}

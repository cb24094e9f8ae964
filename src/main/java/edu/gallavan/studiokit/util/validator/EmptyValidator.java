/*
 * Passes when the field holds at least one character; null or zero-length text fails, text of only
 * spaces passes.
 */
package edu.gallavan.studiokit.util.validator;

import android.text.TextUtils;
import android.widget.EditText;

public class EmptyValidator extends Validator {

  public EmptyValidator(String errorMsg) {
    super(errorMsg);
  }

  @Override
  public boolean isValid(EditText editText) {
    return !(TextUtils.isEmpty(editText.getText()));
  }

}

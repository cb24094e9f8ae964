package edu.gallavan.studiokit.util.validator;

import android.widget.EditText;

import java.util.regex.Pattern;

/**
 * Valid when the whole text matches the pattern.
 */
public class PatternValidator extends Validator {
  private final Pattern pattern;

  public PatternValidator(String errorMsg, Pattern pattern) {
    super(errorMsg);
    this.pattern = pattern;
  }

  @Override
  public boolean isValid(EditText editText) {
    return pattern.matcher(editText.getText()).matches();
  }
}

/*
 * Base of the field validators: subclasses supply isValid, and a fixed error message is reported
 * when one was given, with null meaning there is none.
 */
package edu.gallavan.studiokit.util.validator;

import android.widget.EditText;

public abstract class Validator {
  protected String errorMessage;
  
  public Validator(String errorMessage) {
    this.errorMessage = errorMessage;
  }
  
  public boolean hasErrorMessage(EditText editText) {
    return errorMessage != null;
  }

  public String getErrorMessage(EditText editText) {
    return errorMessage;
  }
  
  public abstract boolean isValid (EditText editText);
}

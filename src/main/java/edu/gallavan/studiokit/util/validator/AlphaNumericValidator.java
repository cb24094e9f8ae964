/*
 * Regex allowing ASCII letters, digits, spaces, dots, slashes and hyphens, repeated.
 */
package edu.gallavan.studiokit.util.validator;

public class AlphaNumericValidator extends RegexpValidator {
  
  public AlphaNumericValidator(String errorMsg) {
    super(errorMsg, "[a-zA-Z0-9 \\./-]*");
  }
}

/*
 * Same character set as AlphaNumericValidator without digits, repeated.
 */
package edu.gallavan.studiokit.util.validator;

public class AlphaValidator extends RegexpValidator {
  
  public AlphaValidator(String errorMsg) {
    super(errorMsg, "[a-zA-Z \\./-]*");
  }

}

/*
 * Compiles the pattern string once and hands the Pattern to PatternValidator.
 */
package edu.gallavan.studiokit.util.validator;

import java.util.regex.Pattern;

public class RegexpValidator extends PatternValidator {
  public RegexpValidator(String errorMsg, String pattern) {
    super(errorMsg, Pattern.compile(pattern));
  }
}

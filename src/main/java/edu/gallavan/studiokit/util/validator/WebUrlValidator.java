package edu.gallavan.studiokit.util.validator;

import android.util.Patterns;

import edu.gallavan.studiokit.StudioKit;

import java.util.regex.Pattern;

/**
 * Uses the platform web URL pattern when IS_FROYO is set, otherwise the catch-all pattern .*.
 */
public class WebUrlValidator extends PatternValidator {

  public WebUrlValidator(String errorMsg) {
    super(errorMsg, StudioKit.IS_FROYO ? Patterns.WEB_URL : Pattern.compile(".*"));
  }
}

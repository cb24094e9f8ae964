package edu.gallavan.studiokit.util.validator;

import android.os.Build;
import android.util.Patterns;

import java.util.regex.Pattern;

public class WebUrlValidator extends PatternValidator {

  public WebUrlValidator(String errorMsg) {
    // Below SDK 8, ".*" accepts any text.
    super(errorMsg, Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO ? Patterns.WEB_URL : Pattern.compile(".*"));
  }
}

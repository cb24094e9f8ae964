/*
 * Each check comes as a pair: a static method telling whether Editable text fits, and an instance
 * method taking an EditText and a field title that returns "" on success or "title : message\n"
 * from string resources on failure, so results can be joined into one report. Most instance checks
 * let an empty field pass; only isNotEmpty and isLengthAtLeast report it. The constructor stores
 * its context in a static field, so every instance uses the context passed most recently, and
 * instance checks need one to have been built first. IS_FROYO decides whether email, phone and URL
 * checks use platform patterns or local fallbacks.
 */
package edu.gallavan.studiokit.util.validator;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.util.Patterns;
import android.widget.EditText;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;

import java.util.regex.Pattern;

public class SimpleValidator {
  public static final Pattern HTTP_URL_SCHEME = Pattern.compile("(https?)://.*");

  /**
   * Static, so constructing any instance replaces the context for all of them.
   */
  private static Context mContext;
  public SimpleValidator(final Context context) {
    mContext = context;
  }

   public static Boolean isAlpha(Editable text)
   {
      // Same character set as AlphaValidator; an empty Editable matches.
      Pattern pattern = Pattern.compile("[a-zA-Z \\./-]*");
      return pattern.matcher(text).matches();
   }

   public String isAlpha(final EditText editText, final String fieldTitle) {
      final String text = editText.getText().toString();
      // An empty field is not an error here; pair this with isNotEmpty to require a value.
      if ("".equals(text)) {
         return "";
      }

      return (isAlpha(editText.getText())) ? "" : fieldTitle + " : " + mContext.getString(R.string.error_only_standard_letters_are_allowed) + "\n";
   }

   public static Boolean isAlphaNumeric(Editable text)
   {
      Pattern pattern = Pattern.compile("[a-zA-Z0-9 \\./-]*");
      return pattern.matcher(text).matches();
   }

   public String isAlphaNumeric(final EditText editText, final String fieldTitle) {
      final String text = editText.getText().toString();
      if ("".equals(text)) {
         return "";
      }

      return (isAlphaNumeric(editText.getText())) ? "" : fieldTitle + " : " + mContext.getString(R.string.error_this_field_cannot_contain_special_character) + "\n";
   }

   public static Boolean isEmailValidFormat(Editable text)
   {
      Pattern pattern = null;
      if (StudioKit.IS_FROYO) {
         pattern = android.util.Patterns.EMAIL_ADDRESS;
      } else {
         pattern = Pattern.compile("[a-zA-Z0-9\\+\\.\\_\\%\\-\\+]{1,256}" +
               "\\@" +
               "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}" +
               "(" +
               "\\." +
               "[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25}" +
               ")+");
      }
      return pattern.matcher(text).matches();
   }

   public String isEmailValidFormat(final EditText editText, final String fieldTitle)
   {
      final String text = editText.getText().toString();
      if ("".equals(text)) {
         return "";
      }

      return (isEmailValidFormat(editText.getText())) ? "" : fieldTitle + " : " + mContext.getString(R.string.error_email_address_not_valid) + "\n";

   }

   public static Boolean isNotEmpty(Editable text)
   {
      return !(TextUtils.isEmpty(text));
   }

   public String isNotEmpty(final EditText editText, final String fieldTitle)
   {
      // Unlike the other instance checks, empty text is reported here.
      return (isNotEmpty(editText.getText())) ? "" : fieldTitle + " : " + mContext.getString(R.string.error_field_must_not_be_empty) + "\n";
   }

   public static Boolean isNumeric(Editable text)
   {
      return TextUtils.isDigitsOnly(text);
   }

   public String isNumeric(EditText editText, final String fieldTitle) {
      final String text = editText.getText().toString();
      if ("".equals(text)) {
         return "";
      }

      return (isNumeric(editText.getText())) ? "" : fieldTitle + " : " + mContext.getString(R.string.error_only_numeric_digits_allowed) + "\n";
   }

   public static Boolean isPhoneNumberFormat(Editable text)
   {
     Pattern pattern = null;
     if (StudioKit.IS_FROYO) {
       pattern = android.util.Patterns.PHONE;
     } else {
       // Fallback: an optional "+digits" prefix, optional digits in parentheses, then a run of at
       // least four characters that starts and ends with a digit and may hold spaces, dots or
       // hyphens; "12-34" matches, "123" does not.
       pattern = Pattern.compile("(\\+[0-9]+[\\- \\.]*)?"
                 + "(\\([0-9]+\\)[\\- \\.]*)?"
                 + "([0-9][0-9\\- \\.][0-9\\- \\.]+[0-9])");
     }
     return pattern.matcher(text).matches();
   }

   public String isPhoneNumberFormat(final EditText editText, final String fieldTitle) {
      final String text = editText.getText().toString();
      if ("".equals(text)) {
         return "";
      }

      return (isPhoneNumberFormat(editText.getText())) ? "" : fieldTitle + " : " + mContext.getString(R.string.error_phone_not_valid) + "\n";

   }

   public static Boolean isWebUrlFormat(Editable text)
   {
      Pattern pattern = null;
      if (StudioKit.IS_FROYO) {
         pattern = Patterns.WEB_URL;
      } else {
         // Without IS_FROYO any URL text passes.
         pattern = Pattern.compile(".*");
      }
      return pattern.matcher(text).matches();
   }

   public String isWebUrlFormat(final EditText editText, final String fieldTitle) {
      final String text = editText.getText().toString();
      if ("".equals(text)) {
         return "";
      }

      return (isWebUrlFormat(editText.getText())) ? "" : fieldTitle + " : " + mContext.getString(R.string.error_url_not_valid) + "\n";

   }

   /**
    * Counts length after trimming outer whitespace, e.g. "  ab " counts as 2 and fails a minimum
    * of 3.
    */
   public static Boolean isLengthAtLeast(Editable text, Integer length) {
      return text.toString().trim().length() >= length;
   }

   public String isLengthAtLeast(EditText editText, final String fieldTitle, Integer minLength) {
      // The message puts minLength before the resource text, as in "Name : 3 " followed by that
      // text; an empty field fails whenever minLength is above zero.
      return (isLengthAtLeast(editText.getText(), minLength)) ? "" : fieldTitle + " : " + minLength + " " + mContext.getString(R.string.error_length_too_short) + "\n";
   }

  public static Boolean isSchemePresentInUrl(Editable text) {
    return HTTP_URL_SCHEME.matcher(text).matches();
  }
}

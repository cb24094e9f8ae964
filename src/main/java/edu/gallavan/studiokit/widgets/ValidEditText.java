package edu.gallavan.studiokit.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * The text field of StudioKit forms, checked by the validators of util.validator.
 */
public class ValidEditText extends EditText {

    public ValidEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}

package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;

/**
 * This view offers the two login account choices and forwards each tap to the listener.
 */
public class LoginAccountView extends LinearLayout {

    private ViewListener viewListener;

    public LoginAccountView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener viewListener){
        this.viewListener = viewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        final LinearLayout purdueWrapper = (LinearLayout)findViewById(R.id.purdueWrapper);
        final LinearLayout otherWrapper = (LinearLayout)findViewById(R.id.otherWrapper);

        // Both wrappers call viewListener directly, so setViewListener must be called before the
        // user can tap. Otherwise a tap throws.
        purdueWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The whole wrapper is made clickable, not only its text, so tapping anywhere in
                // it counts.
                viewListener.onPurdueClick();
            }
        });

        otherWrapper.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onOtherClick();
            }
        });

        // Get reference to select account and other textviews and assign
        // appropriate font.
        TextView selectAccountTextView = (TextView)findViewById(R.id.selectAccountText);
        selectAccountTextView.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
        // Only the "select account" and "other" labels get the regular typeface here. Any other
        // text in the layout keeps its default styling.
        TextView otherText = (TextView)findViewById(R.id.otherText);
        otherText.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
    }

    /**
     * Listener to be used by the parent view or fragment to react
     * to events originating from this view.
     */
    public interface ViewListener {

        /**
         * Occurs when 'Purdue' option from Login View is clicked
         */
        public void onPurdueClick();

        /**
         * Occurs when 'Other' option from Login View is clicked
         */
        public void onOtherClick();

    }

}

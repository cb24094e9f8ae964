/*
 * Provides a response form for a challenge submission, with a text field and cancel and submit
 * buttons that report to a host ViewListener, which must be set before any click. It listens to
 * the model from ContentSubmissionModel.getInstance(): "challengeSet" switches the field hint
 * depending on whether text is required, and "textOnly" hides the pager area and stretches the
 * field. destroy removes both registrations.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.viewmodels.ContentSubmissionModel;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;

public class ContentSubmissionView extends LinearLayout {
    private TextView mResponseEntry, mChallengeName;
    private ViewListener mViewListener;
    private ContentSubmissionModel mModel;

    public ContentSubmissionView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mModel = ContentSubmissionModel.getInstance();
    }

    public void setViewListener(ViewListener viewListener) { mViewListener = viewListener; }

    private final EventListener challengeSetListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            handleRequiredItems();
        }
    };

    private void handleRequiredItems () {
        // Reads the model's challenge each time the event fires, so the hint follows the latest
        // challenge.
        if (mModel.getChallenge().isTextRequired()){
            mResponseEntry.setHint(getContext().getString(R.string.requiredTextAddOn));
        }
        else {
            mResponseEntry.setHint(getContext().getString(R.string.responseHint));
        }
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();

        Button cancelButton = (Button) findViewById(R.id.cancelButton);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewListener.onCancelPress();
            }
        });
        cancelButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        Button submitButton = (Button) findViewById(R.id.submitButton);
        submitButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the field's current text, which may be empty; this view does no
                // validation.
                mViewListener.onSubmitPress(mResponseEntry.getText().toString());
            }
        });
        submitButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        mResponseEntry = (TextView) findViewById(R.id.responseField);
        mResponseEntry.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        final LinearLayout viewPagerHolder = (LinearLayout) findViewById(R.id.viewPagerHolder);

        mModel.addListener("challengeSet", challengeSetListener);
        mModel.addListener("textOnly", new EventListener() {
            @Override
            public void onEvent(Event event) {
                viewPagerHolder.setVisibility(GONE);
                // Zero height with weight 13 makes the field take its weighted share of the space
                // the hidden pager frees.
                mResponseEntry.setLayoutParams(new LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        0, 13));
            }
        });
    }

    /**
     * Removes the listeners registered in onFinishInflate so the model stops calling into this
     * view.
     */
    public void destroy () {
        mModel.removeListeners("challengeSet");
        mModel.removeListeners("textOnly");
    }

    /**
     * ContentSubmissionView -> host callbacks
     */
    public interface ViewListener {
        void onCancelPress ();
        /**
         * Receives the response text exactly as typed at the moment of the press.
         */
        void onSubmitPress (String submissionText);
    }
}

/*
 * Shows one challenge's submission status through custom drawable states, and grows the control by
 * a quarter while it sits in a middle zone of its container, shrinking it back when it leaves.
 * setSubmissionState turns the challenge's newest submission into status flags, and
 * onCreateDrawableState hands those flags to the background selector. After inflation, a layout
 * listener records the width and builds the scale-up and scale-down animator sets. checkLocation
 * then reads the window position, and setItemX starts or cancels those sets, guided by the
 * mIsScaled, mIsScalingUp and mIsScalingDown flags that the animator listeners keep. setItemX uses
 * the sets without a null check, so a layout pass must have built them before checkLocation is
 * called.
 */
package edu.gallavan.passport.widgets;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewTreeObserver;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.Submission;

public class SubmissionStateChallengeControl extends LinearLayout implements
        ValueAnimator.AnimatorUpdateListener {
    private ImageView mIcon;
    private TextView mText;
    /**
     * Passed to the ControlListener whenever a check finds the control inside the middle zone.
     */
    private Integer mOrdinal;

    /**
     * Status flags read by onCreateDrawableState. setSubmissionState leaves at most one of
     * Pending, Accepted, Rejected, RejectedAllowResubmit and Outdated true, next to Submitted.
     */
    private Boolean mIsSubmitted = false;
    private Boolean mIsPending = false;
    private Boolean mIsAccepted = false;
    private Boolean mIsRejected = false;
    private Boolean mIsRejectedAllowResubmit = false;
    private Boolean mIsOutdated = false;

    /**
     * For animation
     */
    private Boolean mIsScalingDown = false;
    /**
     * Each scaling flag is true from the start of its set until that set ends or is cancelled.
     * mIsScaled turns true when the scale-up finishes or is cancelled, and false when the
     * scale-down does.
     */
    private Boolean mIsScalingUp = false;
    private Boolean mIsScaled = false;

    private ControlListener mControlListener;
    /**
     * Reused buffer that getLocationInWindow fills with x, then y.
     */
    private final int[] mLocation = new int[2];
    /**
     * Largest width seen in layout, and the base size that both animations start or end at.
     */
    private Integer mWidthOfThisControl = 0;
    /**
     * Zone for a control's window x: at most mLeftBoundary and at least mRightBoundary, which is
     * the left boundary minus the width.
     */
    private Integer mLeftBoundary = 0;
    private Integer mRightBoundary = 0;
    private AnimatorSet inToFocusAnimation;
    private AnimatorSet outOfFocusAnimation;

    /**
     * Custom attributes that the background selector matches against.
     */
    private static final int[] STATE_SUBMITTED = {R.attr.state_submitted};
    private static final int[] STATE_PENDING = {R.attr.state_pending};
    private static final int[] STATE_ACCEPTED = {R.attr.state_accepted};
    private static final int[] STATE_REJECTED = {R.attr.state_rejected};
    private static final int[] STATE_REJECTED_ALLOW_RESUBMIT = {R.attr.state_rejectedAllowResubmit};
    private static final int[] STATE_OUTDATED = {R.attr.state_outdated};


    public SubmissionStateChallengeControl(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
    }

    public ImageView getIcon() {
        return mIcon;
    }

    public void setIcon(ImageView mIcon) {
        this.mIcon = mIcon;
    }

    public TextView getText() {
        return mText;
    }

    public void setText(TextView mText) {
        this.mText = mText;
    }

    public Integer getOrdinal() {
        return mOrdinal;
    }

    public void setOrdinal(Integer mOrdinal) {
        this.mOrdinal = mOrdinal;
    }

    public void setIsSubmitted(Boolean isSubmitted) {
        mIsSubmitted = isSubmitted;
    }

    public void setIsPending(Boolean isPending) {
        mIsPending = isPending;
    }

    public void setIsAccepted(Boolean isAccepted) {
        mIsAccepted = isAccepted;
    }

    public void setIsRejected(Boolean isRejected) {
        mIsRejected = isRejected;
    }

    public void setIsRejectedAllowResubmit(Boolean isRejectedAllowResubmit) {
        mIsRejectedAllowResubmit = isRejectedAllowResubmit;
    }

    public void setIsOutdated(Boolean isOutdated) {
        mIsOutdated = isOutdated;
    }

    @Override
    protected int[] onCreateDrawableState(int extraSpace) {
        // Asks for five more slots than requested, so the custom states can be merged into the
        // array that the base class returns.
        final int[] drawableState = super.onCreateDrawableState(extraSpace + 5);
        if (mIsSubmitted) {
            mergeDrawableStates(drawableState, STATE_SUBMITTED);
        }
        if (mIsPending) {
            mergeDrawableStates(drawableState, STATE_PENDING);
        }
        if (mIsAccepted) {
            mergeDrawableStates(drawableState, STATE_ACCEPTED);
        }
        if (mIsRejected) {
            mergeDrawableStates(drawableState, STATE_REJECTED);
        }
        if (mIsRejectedAllowResubmit) {
            mergeDrawableStates(drawableState, STATE_REJECTED_ALLOW_RESUBMIT);
        }
        if (mIsOutdated) {
            mergeDrawableStates(drawableState, STATE_OUTDATED);
        }
        return drawableState;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Child views looked up by id in the inflated content; they can also be replaced through
        // setIcon and setText.
        mIcon = (ImageView) findViewById(R.id.challengeControlIcon);
        mText = (TextView) findViewById(R.id.challengeControlText);
        final ViewTreeObserver viewTreeObserver = getViewTreeObserver();
        // A listener can only be added to a live observer; if the observer is not alive, no width
        // is taken and no animation is built here.
        if (viewTreeObserver.isAlive()) {
            viewTreeObserver.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The width is taken, and both animator sets built from it, only while the
                    // control is at its normal size and still: passes that the animations cause
                    // themselves keep the sets that may be running. The width only grows, so a
                    // smaller later layout never shrinks the focus zone.
                    if (inToFocusAnimation == null || !(mIsScaled || mIsScalingUp || mIsScalingDown)) {
                        setItemWidth(getWidth());
                        createAnimation();
                    }
                }
            });
        }
    }

    private void createAnimation() {
        // Height is driven from the width values too, so with a width of 100 the control grows to
        // 125 by 125.
        final ObjectAnimator scaleUpAnimator = ObjectAnimator
                .ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("width",
                        mWidthOfThisControl, mWidthOfThisControl * 1.25f), PropertyValuesHolder
                        .ofFloat("height", mWidthOfThisControl,
                                mWidthOfThisControl * 1.25f));
        inToFocusAnimation = new AnimatorSet();
        inToFocusAnimation.playTogether(scaleUpAnimator);
        // Each set runs for 250 ms, and its listener keeps the flags that setItemX and the layout
        // listener read.
        inToFocusAnimation.setDuration(250).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsScalingUp = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsScaled = true;
                mIsScalingUp = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsScaled = true;
                mIsScalingUp = false;
            }
        });

        // The reverse of the scale-up: with a width of 100 the values run from 125 back to 100.
        final ObjectAnimator scaleDownAnimator = ObjectAnimator
                .ofPropertyValuesHolder(this, PropertyValuesHolder.ofFloat("width",
                        mWidthOfThisControl * 1.25f, mWidthOfThisControl), PropertyValuesHolder
                        .ofFloat("height", mWidthOfThisControl * 1.25f,
                                mWidthOfThisControl));
        outOfFocusAnimation = new AnimatorSet();
        outOfFocusAnimation.playTogether(scaleDownAnimator);
        outOfFocusAnimation.setDuration(250).addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                mIsScalingDown = true;
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                mIsScaled = false;
                mIsScalingDown = false;
            }

            @Override
            public void onAnimationCancel(Animator animation) {
                mIsScaled = false;
                mIsScalingDown = false;
            }
        });
    }

    /**
     * Example: with a left boundary of 500 and a width of 100, the right boundary is 400. An x of
     * 450 is inside and scales up, while 380 or 520 is outside and scales down if the control is
     * enlarged.
     */
    private void setItemX(Integer left) {
        /* Only scale up if it is in the middle of container. */
        if (left <= mLeftBoundary && left >= mRightBoundary) {
            if (left <= mLeftBoundary && left >= mRightBoundary) {
                if (mIsScaled || mIsScalingUp) {
                    // This item is already scaled up.
                } else {
                    // Cancels a running scale-down first, so the two sets never drive the size at
                    // once.
                    if (outOfFocusAnimation.isRunning()) {
                        outOfFocusAnimation.cancel();
                    }
                    if (!inToFocusAnimation.isRunning()) {
                        inToFocusAnimation.start();
                    }
                }
                // Called on every check that finds the control inside the zone, not only when it
                // enters.
                if (mControlListener != null) {
                    mControlListener.onControlInMiddle(mOrdinal);
                }

            }
        } else {
            // Skips a control that is at its normal size already; a running scale-down is not
            // restarted below.
            if (!mIsScaled && !mIsScalingUp) {
                // Do nothing
            } else {
                if (inToFocusAnimation.isRunning()) {
                    inToFocusAnimation.cancel();
                }
                if (!outOfFocusAnimation.isRunning()) {
                    outOfFocusAnimation.start();
                }
            }
        }
    }

    /**
     * Keeps only the largest width. The right boundary is derived from the left boundary as it
     * stands at that moment, so a later setMiddleOfContainer does not move it.
     */
    private void setItemWidth(Integer width) {
        if (width > mWidthOfThisControl) {
            mWidthOfThisControl = width;
            mRightBoundary = mLeftBoundary - mWidthOfThisControl;
        }
    }

    /**
     * Only raises the left boundary; a smaller value is ignored.
     */
    public void setMiddleOfContainer(Integer leftBoundary) {
        if (leftBoundary > mLeftBoundary) {
            mLeftBoundary = leftBoundary;
        }
    }

    public Integer getMiddleOfContainer() {
        return mLeftBoundary;
    }

    /**
     * Scales this control up or down depending on its current position in the window.
     */
    public void checkLocation() {
        // Only the x coordinate, relative to the window, decides the scaling.
        getLocationInWindow(mLocation);
        setItemX(mLocation[0]);
    }

    public void setControlListener(ControlListener listener) {
        mControlListener = listener;
    }

    @Override
    public void onAnimationUpdate(ValueAnimator animation) {
        invalidate();
    }

    /**
     * Matches the "width" property that the animators set on each frame. Writing it into the
     * layout params makes the parent lay the control out again at the new width.
     */
    public void setWidth(float width) {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        // The value is the width itself, as each animation frame gives it.
        params.width = (int) width;
        setLayoutParams(params);
    }

    public void setSubmissionState(Challenge challenge) {
        // A null result means the current user has no submission, and the control then shows its
        // normal state.
        final Submission submission = challenge.getNewestSubmissionForCurrentUser();

        // The selector is set again on each call, so its drawable picks up the state built below.
        setBackgroundResource(R.drawable.submission_state_challenge_control_background_selector);
        // Clears every status flag before setting one, so at most one status is set for a
        // submission, and none is left from an earlier challenge.
        setIsPending(false);
        setIsAccepted(false);
        setIsRejected(false);
        setIsRejectedAllowResubmit(false);
        setIsOutdated(false);
        if (submission == null) {
            /* If there are no submissions, it is in normal state. */
            setIsSubmitted(false);
        } else {
            setIsSubmitted(true);

            // A null status leaves only the submitted flag set; so does a status that no case
            // below handles.
            if (submission.getSubmissionStatus() != null) {
                switch (submission.getSubmissionStatus()) {
                    case Pending:
                        setIsPending(true);
                        break;
                    case Accepted:
                        setIsAccepted(true);
                        break;
                    case Rejected:
                        setIsRejected(true);
                        break;
                    case RejectedAllowResubmit:
                        setIsRejectedAllowResubmit(true);
                        break;
                    // Both outdated kinds share one drawable state.
                    case Outdated:
                    case OutdatedUnaccepted:
                        setIsOutdated(true);
                        break;
                }
            }
        }

        // The selector reads the new flags only once the drawable state is built again.
        refreshDrawableState();
        invalidate();
    }

    /**
     * Matches the "height" property that the animators set, in the same way as setWidth.
     */
    public void setHeight(float height) {
        final LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) getLayoutParams();
        params.height = (int) height;
        setLayoutParams(params);
    }

    /**
     * Lets a container learn, by ordinal, which control is currently in the middle zone.
     */
    public interface ControlListener {
        void onControlInMiddle(Integer ordinal);
    }
}

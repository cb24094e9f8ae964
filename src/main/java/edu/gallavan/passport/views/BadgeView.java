/*
 * Builds a badge screen's horizontal strip of tiles: one badge tile followed by one tile per
 * challenge, plus a progress counter and a post count. It registers three listeners on the model
 * from BadgeModel.getInstance(): "badgeSet" rebuilds the tiles, "pageSet" moves the selection
 * highlight, and "progressSet" updates the counter text. Tile clicks and the back and post-count
 * buttons are forwarded to the host through ViewListener, which must be set before any click.
 * After the first layout, a layout listener sizes paddings from the badge tile's width, and
 * destroy undoes the model registrations.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.passport.widgets.SubmissionStateChallengeControl;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.views.SkHorizontalScrollView;

import java.util.ArrayList;
import java.util.Collection;

public class BadgeView extends FrameLayout
{
    public static final String TAG = BadgeView.class.getSimpleName();
    private BadgeModel mModel;
    private ViewListener mViewListener;
    private LinearLayout mChallengeTileHolder;
    private TextView mBackButton;
    private TextView mProgress;
    private TextView mProgressLabel;
    private TextView mBadgePostCount;
    private ImageView mChallengePointer;
    private SkHorizontalScrollView mSkHorizontalScrollView;
    private LinearLayout mProgressCounterText;
    /**
     * Ordinal of the tile that last reported itself in the middle of the strip; 0 means the badge
     * tile.
     */
    private Integer mCurrentControl;
    /**
     * Holds the badge tile only, not challenge tiles; the padding layout listener measures its
     * width.
     */
    private SubmissionStateChallengeControl mSubmissionStateChallengeControl;
    private Integer mMiddleView;
    private Integer mControlWidth;
    /**
     * Reset to 0 on every rebuild and incremented once per tile, so it ends as one plus the number
     * of challenges.
     */
    private Integer mExtraControlCount;

    /**
     * Margin in pixels, since LayoutParams.setMargins takes pixel values; it is doubled for the
     * top edge and for tile width.
     */
    private static final Integer CONTROL_MARGIN = 5;

    public void setViewListener(ViewListener viewListener) { mViewListener = viewListener; }

    public BadgeView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mModel = BadgeModel.getInstance();
    }

    @Override
    protected void onFinishInflate () {
        super.onFinishInflate();
        mBackButton = (TextView) findViewById(R.id.backButton);
        mProgress = (TextView) findViewById(R.id.progressCounter);
        mProgressLabel = (TextView) findViewById(R.id.progressText);
        mBadgePostCount = (TextView) findViewById(R.id.badgePostCount);
        mChallengeTileHolder = (LinearLayout) findViewById(R.id.challengeTileHolder);
        mSkHorizontalScrollView = (SkHorizontalScrollView) findViewById(R.id.progressHolder);
        mProgressCounterText = (LinearLayout) findViewById(R.id.progressCounterText);

        // These names must match those in destroy, or the model keeps referencing this view after
        // teardown.
        mModel.addListener("progressSet",progressCounterListener);
        mModel.addListener("badgeSet", badgeSetListener);
        mModel.addListener("pageSet", pageSetListener);

        mBackButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewListener.onBackArrowPress();
            }
        });

        mBadgePostCount.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewListener.onBadgeDiscussionPress();
            }
        });

        // Start with the badge tile as the current control.
        mCurrentControl = 0;
        mChallengePointer = (ImageView) findViewById(R.id.challengePointer);
    }

    /**
     * Drops the three model listeners and all tiles; call it when the view is torn down, since the
     * model outlives it.
     */
    public void destroy () {
        mModel.removeListeners("progressSet");
        mModel.removeListeners("badgeSet");
        mModel.removeListeners("pageSet");
        mChallengeTileHolder.removeAllViews();
    }

    private final EventListener progressCounterListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            Integer correctProgress = mModel.getProgressPair().first;
            Integer totalProgress = mModel.getProgressPair().second;
            // Zero or negative totals leave the previous text and a hidden label untouched; for
            // example, 3 of 8 shows "3/8".
            if(totalProgress > 0) {
                mProgress.setText(String.format("%1$d/%2$d", correctProgress, totalProgress));
                mProgressLabel.setVisibility(View.VISIBLE);
            }
        }
    };

    private final EventListener badgeSetListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Every "badgeSet" rebuilds the strip from scratch, so repeated events never duplicate
            // tiles.
            mChallengeTileHolder.removeAllViews();
            mExtraControlCount = 0;

            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT
            );

            // Gives 5 px left, 10 px top, 5 px right and 5 px bottom around each tile.
            params.setMargins(CONTROL_MARGIN, CONTROL_MARGIN*2, CONTROL_MARGIN, CONTROL_MARGIN);

            // A null post count from the badge is shown as "0".
            Integer postCount = mModel.getBadge().getPostCount() != null ? mModel.getBadge().getPostCount() : 0;

            mBackButton.setVisibility(View.VISIBLE);
            mBadgePostCount.setText(String.valueOf(postCount));
            // The badge tile is always child 0, so page 0 selects it and challenge tiles start at
            // index 1.
            mChallengeTileHolder.addView(createBadgeControlView(), params);

            Collection<Challenge> challengeCollection = mModel.getBadge().getChallenges().getValues();
            if(challengeCollection != null && !challengeCollection.isEmpty()) {
                // Iterates over a copy, so the loop doesn't walk the model's collection directly;
                // a null or empty collection leaves only the badge tile.
                for (final Challenge challenge : new ArrayList<Challenge>(challengeCollection)) {
                    mChallengeTileHolder.addView(createChallengeControlView(challenge), params);
                }
            }
            // New tiles start unselected, so the model's current page is re-applied after the
            // rebuild.
            setChallengeControlSelection(mModel.getCurrentPage());
        }
    };

    private final EventListener pageSetListener = new EventListener() {
        @Override
        public void onEvent (Event event) {
            setChallengeControlSelection(mModel.getCurrentPage());
        }
    };

    /**
     * Must run before any challenge tile is added, because it assigns the field that
     * setControlPadding's listener reads.
     */
    public View createBadgeControlView() {
        mExtraControlCount++;

        mSubmissionStateChallengeControl = (SubmissionStateChallengeControl) View.inflate(
                getContext(),
                R.layout.challenge_control,
                null);

        // Called after the field is assigned, so the layout listener finds the badge tile when it
        // fires.
        setControlPadding();

        mSubmissionStateChallengeControl.getIcon().setImageResource(R.drawable.ic_badge);
        mSubmissionStateChallengeControl.getText().setVisibility(View.GONE);
        mSubmissionStateChallengeControl.setBackgroundResource(R.drawable.submission_state_challenge_control_background_selector);

        mSubmissionStateChallengeControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The host is told first, then the highlight moves to child 0 locally, without
                // waiting for a "pageSet" event.
                mViewListener.onBottomNavSelect(0);
                setChallengeControlSelection(0);
            }
        });

        mSubmissionStateChallengeControl.setContentDescription(getContext().getString(R.string.challengeTileBadgeDescription));
        // Tag and ordinal are both 0 here, while challenge tiles use their ordinal as tag and
        // ordinal + 1 for setOrdinal.
        mSubmissionStateChallengeControl.setTag(0);
        mSubmissionStateChallengeControl.setOrdinal(0);

        mSubmissionStateChallengeControl.setControlListener(new SubmissionStateChallengeControl.ControlListener() {
            @Override
            public void onControlInMiddle(Integer position) {
                mCurrentControl = 0;
            }
        });

        return mSubmissionStateChallengeControl;
    }

    public View createChallengeControlView(final Challenge challenge) {
        mExtraControlCount++;

        SubmissionStateChallengeControl submissionStateChallengeControl = (SubmissionStateChallengeControl) View.inflate(
                getContext(),
                R.layout.challenge_control,
                null);

        submissionStateChallengeControl.getText().setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        // Shows the challenge's ordinal over the progress total, for example ordinal 2 with total
        // 5 gives "2/5".
        submissionStateChallengeControl.getText().setText(String.format(
                "%1$d/%2$d", challenge.getOrdinal(), mModel.getProgressPair().second
        ));

        submissionStateChallengeControl.setContentDescription(getContext().getString(
                R.string.challengeTileDetails,
                challenge.getOrdinal(),
                mModel.getProgressPair().second
        ));
        // The inner text is hidden from accessibility so screen readers announce only the tile's
        // content description.
        ViewCompat.setImportantForAccessibility(
                submissionStateChallengeControl.getText(),
                ViewCompat.IMPORTANT_FOR_ACCESSIBILITY_NO
        );
        submissionStateChallengeControl.setTag(challenge.getOrdinal());
        submissionStateChallengeControl.setSubmissionState(challenge);
        submissionStateChallengeControl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mViewListener.onBottomNavSelect(challenge.getOrdinal());
                // Highlights the child whose index equals the challenge's ordinal.
                setChallengeControlSelection(challenge.getOrdinal());
            }
        });

        submissionStateChallengeControl.setOrdinal(challenge.getOrdinal() + 1);

        submissionStateChallengeControl.setControlListener(new SubmissionStateChallengeControl.ControlListener() {
            @Override
            public void onControlInMiddle(Integer position) {
                // Each tile captures its own challenge, so the middle report records that
                // challenge's ordinal.
                mCurrentControl = challenge.getOrdinal();
            }
        });

        return submissionStateChallengeControl;
    }

    public void setControlPadding() {
        final ViewTreeObserver scrollViewObserver = mSkHorizontalScrollView.getViewTreeObserver();

        // If the observer is no longer alive, no listener is added and the paddings stay unset.
        if(scrollViewObserver.isAlive()) {
            scrollViewObserver.addOnGlobalLayoutListener(
                    new ViewTreeObserver.OnGlobalLayoutListener() {
                        @Override
                        public void onGlobalLayout() {
                            // The listener is removed after the first pass only when IS_JELLY_BEAN
                            // is set; otherwise it runs again on every global layout.
                            if(StudioKit.IS_JELLY_BEAN) {
                                scrollViewObserver.removeOnGlobalLayoutListener(this);
                            }

                            // For example, a 720 px wide view gives middle 360; a 100 px tile
                            // gives control width 110; progress is 360 − 55 = 305; a 100 px
                            // counter then gives padding 305/2 − 50 = 152 − 50 = 102.
                            mMiddleView = getWidth() / 2;
                            mControlWidth = mSubmissionStateChallengeControl.getWidth() + (CONTROL_MARGIN * 2);

                            Integer progress = (mMiddleView - (mControlWidth / 2));
                            Integer dynamicPadding = (progress / 2 - mProgressCounterText.getWidth() / 2);

                            // Adds one pixel when the portrait_only resource flag is true.
                            if(getResources().getBoolean(R.bool.portrait_only)) {
                                dynamicPadding++;
                            }

                            // Zero or negative padding is skipped, leaving the counter's existing
                            // padding in place.
                            if(dynamicPadding > 0) {
                                mProgressCounterText.setPadding(dynamicPadding, 0, dynamicPadding, 0);

                                if(StudioKit.IS_JELLY_BEAN_MR1) {
                                    mProgressCounterText.setPaddingRelative(dynamicPadding, 0, dynamicPadding, 0);
                                }
                            }

                            // Right padding of progress/2 (152 in the example above) lets the last
                            // tile scroll toward the middle.
                            mChallengeTileHolder.setPadding(0, 0, progress / 2, 0);

                            if (StudioKit.IS_JELLY_BEAN_MR1) {
                                mChallengeTileHolder.setPaddingRelative(0, 0, progress / 2, 0);
                            }

                            mSubmissionStateChallengeControl.setMiddleOfContainer(mMiddleView);

                            // A pending request to open badge detail is consumed once here,
                            // resetting the current control to the badge tile.
                            if(mModel.getShouldProceedToBadgeDetail()) {
                                mModel.setShouldProceedToBadgeDetail(false);
                                mCurrentControl = 0;
                            }
                        }
                    }
            );
        }
    }

    public interface ViewListener {
        void onBottomNavSelect(Integer position);
        void onControlInFocus(Integer position);
        void onBackArrowPress();
        void onBadgeDiscussionPress();
    }

    private void setChallengeControlSelection(Integer newPosition) {
        for(int i = 0; i < mChallengeTileHolder.getChildCount(); i++) {
            // Exactly one child, the one at newPosition, ends up selected; an index past the last
            // child leaves none selected.
            mChallengeTileHolder.getChildAt(i).setSelected(newPosition == i);
        }
    }

}

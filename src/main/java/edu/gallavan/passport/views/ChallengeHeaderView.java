/*
 * Fills a challenge header with the challenge and badge names, then styles it from the current
 * user's newest submission: background color, status icon and text, grader details, and whether
 * the score area shows. setChallenge must run after inflation and before setPoints, which returns
 * without effect when no challenge has been set. Scoring is a small sequence: setLoading hides the
 * score and shows the progress bar, then setPoints or pointsError cross-fade them back over 150
 * ms.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.Html;
import android.text.SpannableString;
import android.text.style.RelativeSizeSpan;
import android.text.style.StyleSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.SubmissionStatus;
import edu.gallavan.passport.models.bll.Challenge;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

public class ChallengeHeaderView extends LinearLayout {

    private Challenge mChallenge;
    private TextView badgeName, challengeName, scoreTextView, statusInfo, statusText;
    private ImageView statusIcon;
    private View submittedLayout;
    private ProgressBar rubricProgress;

    public ChallengeHeaderView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ChallengeHeaderView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        challengeName = (TextView) findViewById(R.id.challengeName);
        badgeName = (TextView) findViewById(R.id.badgeName);

        submittedLayout = findViewById(R.id.submittedLayout);
        statusIcon = (ImageView) findViewById(R.id.submissionStatusImage);
        statusText = (TextView) findViewById(R.id.submissionStatusText);
        statusInfo = (TextView) findViewById(R.id.submissionStatusInfo);
        scoreTextView = (TextView) findViewById(R.id.score);
        rubricProgress = (ProgressBar) findViewById(R.id.rubricLoading);
    }

    @SuppressWarnings("deprecation")
    public void setChallenge(Challenge challenge) {
        mChallenge = challenge;

        challengeName.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        challengeName.setText(mChallenge.getName());
        badgeName.setText(mChallenge.getBadge().getName());


        // A missing submission or status skips all status styling and goes to the plain header
        // branch.
        if (mChallenge.getNewestSubmissionForCurrentUser()!= null &&
                mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() != null){
            // Only Accepted uses the PPBadgeHeader color; every other listed status uses the
            // not-accepted color. The score shows for Accepted and Outdated only.
            switch (mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus()){
                case Pending:
                    setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
                    submittedLayout.setVisibility(VISIBLE);
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_pending));
                    statusText.setText(getResources().getString(R.string.challengePending));
                    scoreTextView.setVisibility(GONE);
                    break;
                case Rejected:
                    setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
                    submittedLayout.setVisibility(VISIBLE);
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_rejected));
                    statusText.setText(getResources().getString(R.string.challengeRejected));
                    scoreTextView.setVisibility(GONE);
                    break;
                case RejectedAllowResubmit:
                    setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
                    submittedLayout.setVisibility(VISIBLE);
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_refresh));
                    statusText.setText( getResources().getString(R.string.challengeRejectedRetry));
                    scoreTextView.setVisibility(GONE);
                    break;
                case Accepted:
                    setBackgroundColor(getResources().getColor(R.color.PPBadgeHeader));
                    submittedLayout.setVisibility(VISIBLE);
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_checked));
                    statusText.setText(getResources().getString(R.string.challengeAccepted));
                    scoreTextView.setVisibility(VISIBLE);
                    break;
                case Outdated:
                    setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
                    submittedLayout.setVisibility(VISIBLE);
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_refresh));
                    statusText.setText(getResources().getString(R.string.challengeOutdated));
                    scoreTextView.setVisibility(VISIBLE);
                    break;
                case OutdatedUnaccepted:
                    setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
                    submittedLayout.setVisibility(VISIBLE);
                    statusIcon.setImageDrawable(ContextCompat.getDrawable(getContext(), R.drawable.ic_refresh));
                    statusText.setText(getResources().getString(R.string.challengeOutdatedUnaccepted));
                    scoreTextView.setVisibility(GONE);
                    break;
            }


            // Grader details appear only when there is an evaluation and the status is Accepted or
            // Rejected; otherwise the info line is hidden.
            if (mChallenge.getNewestSubmissionForCurrentUser().getEvaluation() != null){
                if (mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() ==  SubmissionStatus.Accepted ||
                        mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() ==  SubmissionStatus.Rejected) {
                    // Formats the graded date as month, day, two-digit year and 12-hour time with
                    // an AM/PM marker, in the device locale.
                    String dateText = new SimpleDateFormat("M/d/yy h:mm a", Locale.getDefault()).format
                            (mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getGradedDate());
                    if (mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getGrader() != null) {
                        statusInfo.setVisibility(VISIBLE);
                        // With a grader, the grader text resource is filled with the grader's
                        // display name and the date and parsed as HTML; without one, only the date
                        // is shown.
                        statusInfo.setText(Html.fromHtml(getResources().getString(R.string.challengeGraderText,
                                mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getGrader().fullNameDisplay,
                                dateText)));
                    } else {
                        statusInfo.setVisibility(VISIBLE);
                        statusInfo.setText(dateText);
                    }
                }
                else{
                    statusInfo.setVisibility(GONE);
                }

            }
            else {
                statusInfo.setVisibility(GONE);
            }
        }
        else{
            // No submission: plain header color, and the whole submitted section is hidden.
            setBackgroundColor(getResources().getColor(R.color.PPBadgeHeader));
            submittedLayout.setVisibility(GONE);
        }
    }

    /**
     * Hides the score and shows the progress bar at once, so the next setPoints or pointsError can
     * fade between them.
     */
    public void setLoading(){
        scoreTextView.setAlpha(0);
        rubricProgress.setAlpha(1);
    }

    public void setPoints(Float userPoints, Float maxPoints){
        // Does nothing unless the newest submission is Accepted or Outdated, the same statuses for
        // which setChallenge shows the score.
        if(mChallenge != null && mChallenge.getNewestSubmissionForCurrentUser() != null
                && (mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Accepted
                || mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Outdated)) {
            if (userPoints != null && maxPoints != null) {
                String labelScore = getResources().getString(R.string.challengeScore);
                String labelPoints = getResources().getString(R.string.challengePoints);
                // Shows up to four decimals with no trailing zeros: 7.5f becomes "7.5" and 10f
                // becomes "10".
                DecimalFormat formatter = new DecimalFormat("#.####");
                String fractionText;
                String formattedPointsReceived = formatter.format(userPoints);
                String formattedMaxPoints = formatter.format(maxPoints);

                // If either number is longer than four characters, the fraction wraps after the
                // slash: 12.25 of 15 becomes "12.25/\n15 ", while 7.5 of 10 stays "7.5/10".
                if (formattedPointsReceived.length() > 4 || formattedMaxPoints.length() > 4) {
                    fractionText = formattedPointsReceived + "/\n" + formattedMaxPoints + " ";
                } else {
                    fractionText = formattedPointsReceived + "/" + formattedMaxPoints;
                }
                SpannableString string = new SpannableString(labelScore + "\n" + fractionText + "\n" + labelPoints);
                // Text is score label, newline, fraction, newline, points label. Bold covers the
                // label and fraction; for a 5-character label and "7.5/10", bold spans 0–12, the
                // 1.6× size covers 6–12, and 0.8× starts at 13, the points label.
                string.setSpan(new StyleSpan(android.graphics.Typeface.BOLD), 0, (labelScore.length() + 1 + fractionText.length()), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                string.setSpan(new RelativeSizeSpan(1.6f), labelScore.length() + 1, (labelScore.length() + fractionText.length() + 1), SpannableString.SPAN_EXCLUSIVE_INCLUSIVE);
                string.setSpan(new RelativeSizeSpan(0.8f), (labelScore.length() + fractionText.length() + 2), string.length(), SpannableString.SPAN_INCLUSIVE_INCLUSIVE);
                scoreTextView.setText(string);
                // The fade runs only after setLoading; if the score is already visible, its text
                // is simply replaced.
                if (scoreTextView.getAlpha() == 0) {
                    scoreTextView.animate().alpha(1).setDuration(150);
                    rubricProgress.animate().alpha(0).setDuration(150);
                }
                // Asks for a new layout pass after the score text changes.
                statusIcon.requestLayout();
            } else {
                // Missing points hide the score, but the progress bar is left as it was.
                scoreTextView.setAlpha(0);
            }
        }
    }

    /**
     * Shows the error text for any status, using the same fade-in as setPoints when the score was
     * hidden.
     */
    public void pointsError(){
        scoreTextView.setText(getResources().getString(R.string.rubricScoreError));
        if (scoreTextView.getAlpha() == 0) {
            scoreTextView.animate().alpha(1).setDuration(150);
            rubricProgress.animate().alpha(0).setDuration(150);
        }
    }
}

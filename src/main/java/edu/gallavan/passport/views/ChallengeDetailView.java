/*
 * Renders the detail screen for one challenge as a pull-to-refresh list whose rows depend on the
 * challenge's content and on the current user's newest submission. setChallenge stores the
 * challenge, rebuilds the ordered section list, installs a fresh adapter, tints the toolbar and
 * sets the type label. The adapter then turns each section id into a header, a submit bar or a
 * tappable info row. setRubric and rubricError later patch the points shown in the header once a
 * rubric load ends. Taps and pulls go to a ViewListener, so the layout must be inflated before
 * setChallenge and setViewListener must be called before the user interacts.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.volley.toolbox.NetworkImageView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.SubmissionStatus;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.ManualChallenge;
import edu.gallavan.passport.models.bll.ManualSubmission;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.models.bll.Resources;
import edu.gallavan.passport.models.bll.Rubric;
import edu.gallavan.passport.models.bll.Submission;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshBase;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;
import edu.gallavan.studiokit.util.image.ImageResizer;
import edu.gallavan.studiokit.util.image.PixelUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Expects the inflated layout to contain challengeToolbar, challengeType, ptrListView and
 * badgeImage; onFinishInflate looks them up once and casts them to the view types the rest of the
 * class uses.
 */
public class ChallengeDetailView extends LinearLayout {

    /**
     * Section ids stored in challengeSections; HEADER and SUBMIT_BAR also serve directly as
     * adapter view types 0 and 1.
     */
    private static final int HEADER = 0;
    private static final int SUBMIT_BAR = 1;

    /**
     * Info-row section ids. getItemViewType folds every id of 2 or more into view type 2, so
     * ITEM_OUTCOMES (already 2) and ids 3 to 9 all share the challenge_info_item layout.
     */
    private static final int ITEM_OUTCOMES = 2;
    private static final int ITEM_INSTRUCTIONS = 3;
    private static final int ITEM_RUBRIC = 4;
    private static final int ITEM_GRADED_RUBRIC = 5;
    private static final int ITEM_COMMENTS = 6;
    private static final int ITEM_SUBMISSION = 7;
    private static final int ITEM_INTRODUCTION = 8;
    private static final int ITEM_RESOURCES = 9;

    private ViewListener mViewListener;
    private PullToRefreshListView mPtrListView;
    private View mChallengeToolbar;

    /**
     * Shared badge state, read only by setSubmissionState to decide whether forced challenge order
     * blocks submitting.
     */
    private BadgeModel mModel = BadgeModel.getInstance();
    private TextView mChallengeType;

    private Challenge mChallenge;
    /**
     * Null until setRubric supplies one; while it is null, getView falls back to the challenge's
     * own points for the header.
     */
    private Rubric mRubric;
    /**
     * Ordered section ids backing the adapter. Each setChallenge call replaces it; before the
     * first call it is null, which getCount reports as zero rows.
     */
    private List<Integer> challengeSections;
    private NetworkImageView badgeImage;

    public ChallengeDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setViewListener(ViewListener viewListener) {
        mViewListener = viewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mChallengeToolbar = findViewById(R.id.challengeToolbar);
        mChallengeType = (TextView) findViewById(R.id.challengeType);
        mChallengeType.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        mPtrListView = (PullToRefreshListView) findViewById(R.id.ptrListView);
        // The pull only notifies the listener; the spinner keeps showing until setRefreshComplete
        // is called.
        mPtrListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                mViewListener.onListViewRefresh();
            }
        });

        badgeImage = (NetworkImageView) findViewById(R.id.badgeImage);
        // The same drawable serves as default and error image, so the generic badge shows both
        // before a load and after a failed one.
        badgeImage.setDefaultImageResId(R.drawable.ic_default_badge);
        badgeImage.setErrorImageResId(R.drawable.ic_default_badge);
    }

    public void setRefreshComplete() {
        mPtrListView.onRefreshComplete();
    }

    public void setChallenge(Challenge challenge) {
        mChallenge = challenge;
        // Must run before the adapter is created, because getCount, getItem and getItemViewType
        // all read challengeSections.
        checkChallengeSections(); // arrange list based on challenge state attributes

        // A new adapter on every call makes the ListView discard rows recycled from the previous
        // challenge, whose holders were bound to different sections.
        ChallengeAdapter adapter = new ChallengeAdapter();
        mPtrListView.setAdapter(adapter);

        // Use the not-accepted header color when the newest submission has not been accepted
        if(mChallenge.getNewestSubmissionForCurrentUser() != null
                && mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() != SubmissionStatus.Accepted) {
            // The loading layout gets the same colour as the toolbar so the area exposed by a pull
            // matches the header. For example, a Pending or Rejected newest submission gets the
            // not-accepted tint; no submission at all, or an Accepted one, gets PPBadgeHeader.
            mChallengeToolbar.setBackgroundColor(ChallengeDetailView.this.getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
            mPtrListView.getLoadingLayoutProxy().setLoadingBackgroundDrawable(new ColorDrawable(ChallengeDetailView.this.getResources().getColor(R.color.PPBadgeHeaderNotAccepted)));
        } else {
            mChallengeToolbar.setBackgroundColor(ChallengeDetailView.this.getResources().getColor(R.color.PPBadgeHeader));
            mPtrListView.getLoadingLayoutProxy().setLoadingBackgroundDrawable(new ColorDrawable(ChallengeDetailView.this.getResources().getColor(R.color.PPBadgeHeader)));
        }

        // set the appropriate challenge type string
        String challengeType = mChallenge.getType();
        // Matches by substring on the type name, checked in this order with the first match
        // winning; if none matches, the label keeps whatever text it already had.
        if(challengeType.contains("ContentChallengeDTO")) {
            mChallengeType.setText(getContext().getString(R.string.challengeTypeContent));

        } else if(challengeType.contains("QuizDTO")) {
            mChallengeType.setText(getContext().getString(R.string.challengeTypeQuiz));

        } else if(challengeType.contains("SurveyDTO")) {
            mChallengeType.setText(getContext().getString(R.string.challengeTypeSurvey));

        } else if(challengeType.contains("ManualChallengeDTO")) {
            mChallengeType.setText(getContext().getString(R.string.challengeTypeOffline));
        }
    }

    /**
     * The rubric is stored before the null check, so passing null clears mRubric and later header
     * binds fall back to the challenge points.
     */
    public void setRubric(Rubric rubric) {
        mRubric = rubric;
        if(mRubric == null)
            return;

        if(mPtrListView == null)
            return;

        // If the first child listview is an instance of ChallengeHeader then set points.
        if(mPtrListView.getRefreshableView().getChildAt(0) instanceof ChallengeHeaderView) {
            ChallengeHeaderView challengeHeader = (ChallengeHeaderView) mPtrListView.getRefreshableView().getChildAt(0);

            if(mChallenge.getNewestSubmissionForCurrentUser() != null
                    && mChallenge.getNewestSubmissionForCurrentUser().getEvaluation() != null
                    && mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getAwardedPoints() != null)
                challengeHeader.setPoints(mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getAwardedPoints(), mRubric.getMaxScore());
            else
                challengeHeader.setPoints(null, null);
        }
    }

    /**
     * Marks the points as failed on the visible header only; nothing is stored, so the error shows
     * only on that header view and a rebind of the header does not redraw it.
     */
    public void rubricError() {
        // If the first child listview is an instance of ChallengeHeader then set error.
        if(mPtrListView.getRefreshableView().getChildAt(0) instanceof ChallengeHeaderView) {
            ChallengeHeaderView challengeHeader = (ChallengeHeaderView) mPtrListView.getRefreshableView().getChildAt(0);
            challengeHeader.pointsError();
        }
    }

    // Builds the ordered list of sections shown for the current challenge.
    private void checkChallengeSections() {
        // The order of the adds below is the on-screen row order. Example: a Pending, non-manual
        // submission with rubric id 5, no instructor comments and non-empty learning outcomes
        // yields HEADER, ITEM_SUBMISSION, ITEM_OUTCOMES, ITEM_RUBRIC, with no submit bar because
        // Pending is not one of the resubmittable statuses.
        challengeSections = new ArrayList<Integer>();
        challengeSections.add(HEADER);

        // Submit bar when there is no submission yet, or it may be resubmitted or renewed
        if(mChallenge.getNewestSubmissionForCurrentUser() == null
                || mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.RejectedAllowResubmit
                || mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Outdated
                || mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.OutdatedUnaccepted)
            challengeSections.add(SUBMIT_BAR);

        // ITEM_GRADED_RUBRIC needs a non-Pending submission and ITEM_RUBRIC further down needs no
        // submission or a Pending one, so a challenge with a rubric shows exactly one of the two
        // rubric rows.
        if (mChallenge.getNewestSubmissionForCurrentUser() != null) {
            // Graded rubric button when a rubric exists and the submission is no longer pending
            if (mChallenge.getRubricId() != null
                    && mChallenge.getRubricId() != 0
                    && mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() != SubmissionStatus.Pending)
                challengeSections.add(ITEM_GRADED_RUBRIC);

            // The HTML is converted to plain text and trimmed before the emptiness test, so markup
            // with no visible text, such as an empty paragraph, adds no row; the same test guards
            // outcomes, introduction and instructions below.
            if(mChallenge.getNewestSubmissionForCurrentUser().getEvaluation() !=null
                    && mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getInstructorComments() != null
                    && Html.fromHtml(mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getInstructorComments()).toString().trim().length() != 0)
                challengeSections.add(ITEM_COMMENTS);

            // Manual submissions get no submission section
            if(!(mChallenge.getNewestSubmissionForCurrentUser() instanceof ManualSubmission)) {
                challengeSections.add(ITEM_SUBMISSION);
            }
        }

        if(mChallenge.getLearningOutcomes() != null
                && Html.fromHtml(mChallenge.getLearningOutcomes()).toString().trim().length() != 0)
            challengeSections.add(ITEM_OUTCOMES);

        if(mChallenge.getIntroduction() != null
                && Html.fromHtml(mChallenge.getIntroduction()).toString().trim().length() != 0)
            challengeSections.add(ITEM_INTRODUCTION);

        if(mChallenge.getInstructions() != null
                && Html.fromHtml(mChallenge.getInstructions()).toString().trim().length() != 0)
            challengeSections.add(ITEM_INSTRUCTIONS);

        // A Resources object holding zero values adds no row, the same as a null one.
        if(mChallenge.getResources() != null && mChallenge.getResources().getValues().size() > 0)
            challengeSections.add(ITEM_RESOURCES);

        // Rubric Button should be visible if the rubric exists and the challenge is not submitted or still pending
        if ((mChallenge.getNewestSubmissionForCurrentUser() == null || mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Pending)
                && mChallenge.getRubricId() != null
                && mChallenge.getRubricId() != 0)
            challengeSections.add(ITEM_RUBRIC);
    }

    private class ChallengeAdapter extends BaseAdapter {

        public ChallengeAdapter() {
            super();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // The view type picks which of the three layouts to inflate, and the ListView only
            // hands back a convertView of the same type.
            int viewType = getItemViewType(position);
            ViewHolder holder;
            // Holder fields depend on the layout: the header fills none, the submit bar fills
            // sectionTitle and sectionSubtitle (the submit button, typed as a TextView), and info
            // rows fill sectionTitle and button.
            if (convertView == null) {
                LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                holder = new ViewHolder();
                // Header
                if (viewType == HEADER) {
                    convertView = inflater.inflate(R.layout.challenge_detail_header, parent, false);
                }
                // Submit Bar
                else if (viewType == SUBMIT_BAR) {
                    convertView = inflater.inflate(R.layout.challenge_detail_submission_bar, parent, false);
                    holder.sectionTitle = (TextView) convertView.findViewById(R.id.submissionStatement);
                    holder.sectionSubtitle = (TextView) convertView.findViewById(R.id.submitButton);
                }
                // Challenge Info Items
                else {
                    convertView = inflater.inflate(R.layout.challenge_info_item, parent, false);
                    holder.sectionTitle = (TextView) convertView.findViewById(R.id.itemTitle);
                    holder.button = (Button) convertView.findViewById(R.id.itemButton);
                }
                convertView.setTag(holder);
            }
            else {
                holder = (ViewHolder) convertView.getTag();
            }

            // Switches on the section id, not the view type, because seven different sections
            // share view type 2 and need different text and click handlers.
            switch((Integer) getItem(position)) {
                case HEADER:
                    // The cast relies on the root of challenge_detail_header being a
                    // ChallengeHeaderView.
                    final ChallengeHeaderView header = (ChallengeHeaderView) convertView;

                    // Points are set only once the submission has awarded points, and the max
                    // comes from the first match: the rubric's max score, then the challenge
                    // points if above 0, else a loading state when a rubric id exists and the
                    // status is Accepted or Outdated. Example: awarded 8, no rubric yet, challenge
                    // points 10 gives setPoints(8, 10).
                    header.setChallenge(mChallenge);

                    // if submission has been graded
                    if(mChallenge.getNewestSubmissionForCurrentUser() != null
                            && mChallenge.getNewestSubmissionForCurrentUser().getEvaluation() != null
                            && mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getAwardedPoints() != null) {
                        //and if we have the rubric
                        if(mRubric != null) {
                            // get points and set them in the header
                            header.setPoints(mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getAwardedPoints(), mRubric.getMaxScore());
                        }
                        // challenge may have points but no rubric
                        else if(mChallenge.getPoints() != null
                                && mChallenge.getPoints() > 0) {
                            header.setPoints(mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getAwardedPoints(), mChallenge.getPoints());
                        }
                        else if(mChallenge.getRubricId() != null
                                && mChallenge.getRubricId() > 0
                                && (mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Accepted
                                || mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Outdated))
                            // else set loading view
                            header.setLoading();
                    }
                    break;

                case SUBMIT_BAR:
                    // Set View
                    setSubmissionState(mChallenge, holder.sectionTitle, holder.sectionSubtitle);

                    // Set Listener
                    holder.sectionSubtitle.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewListener.onChallengeSubmitPress();
                        }
                    });
                    break;

                case ITEM_OUTCOMES:
                    // Background, text colour and title are reset on every bind because a recycled
                    // info row may previously have shown a tinted submission-related row with
                    // dark-theme text.
                    holder.viewType = ITEM_OUTCOMES;
                    // Set View
                    convertView.setBackgroundColor(getResources().getColor(R.color.White));
                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                    holder.sectionTitle.setText(getResources().getString(R.string.learningOutcomes));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Challenge-level text sections pass null resources and context, so
                            // only the HTML and challenge id reach the listener.
                            mViewListener.onChallengeInfoPress(mChallenge.getLearningOutcomesHtmlString(), mChallenge.getId(), null, null);
                        }
                    });
                    break;

                case ITEM_INSTRUCTIONS:
                    holder.viewType = ITEM_INSTRUCTIONS;
                    // Set View
                    convertView.setBackgroundColor(getResources().getColor(R.color.White));
                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                    holder.sectionTitle.setText(getResources().getString(R.string.instructions));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewListener.onChallengeInfoPress(mChallenge.getInstructionsHtmlString(), mChallenge.getId(), null, null);
                        }
                    });
                    break;

                case ITEM_RUBRIC:
                    holder.viewType = ITEM_RUBRIC;
                    // Set View
                    convertView.setBackgroundColor(getResources().getColor(R.color.White));
                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                    holder.sectionTitle.setText(getResources().getString(R.string.rubric));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewListener.onRubricPress(false);
                        }
                    });
                    break;

                case ITEM_GRADED_RUBRIC:
                    holder.viewType = ITEM_GRADED_RUBRIC;
                    // Set View
                    if(mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Accepted) {
                        convertView.setBackgroundColor(getResources().getColor(R.color.PPBadgeHeader));
                    } else
                        convertView.setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));

                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                    holder.sectionTitle.setText(getResources().getString(R.string.rubricGraded));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewListener.onRubricPress(true);
                        }
                    });
                    break;

                case ITEM_COMMENTS:
                    holder.viewType = ITEM_COMMENTS;
                    // Set View
                    if(mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Accepted) {
                        convertView.setBackgroundColor(getResources().getColor(R.color.PPBadgeHeader));
                    }
                    else {
                        convertView.setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
                    }
                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                    holder.sectionTitle.setText(getResources().getString(R.string.instructorComments));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The handler reads the submission and evaluation from mChallenge at
                            // tap time and passes the evaluation's attached resources tagged with
                            // the Evaluation context.
                            mViewListener.onChallengeInfoPress(mChallenge.getNewestSubmissionForCurrentUser().getInstructorCommentsHtmlString(),
                                    mChallenge.getId(),
                                    mChallenge.getNewestSubmissionForCurrentUser().getEvaluation().getResources(),
                                    Resource.Context.Evaluation);
                        }
                    });
                    break;

                case ITEM_SUBMISSION:
                    holder.viewType = ITEM_SUBMISSION;
                    // Set View
                    if(mChallenge.getNewestSubmissionForCurrentUser().getSubmissionStatus() == SubmissionStatus.Accepted) {
                        convertView.setBackgroundColor(getResources().getColor(R.color.PPBadgeHeader));
                    }
                    else {
                        convertView.setBackgroundColor(getResources().getColor(R.color.PPBadgeHeaderNotAccepted));
                    }
                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_dark));
                    holder.sectionTitle.setText(getResources().getString(R.string.submission));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The submission's HTML is built with the challenge passed in, and its
                            // own attached resources go along tagged with the Submission context.
                            mViewListener.onChallengeInfoPress(mChallenge.getNewestSubmissionForCurrentUser().getSubmissionHtmlString(mChallenge),
                                    mChallenge.getId(),
                                    mChallenge.getNewestSubmissionForCurrentUser().getResources(),
                                    Resource.Context.Submission);
                        }
                    });
                    break;

                case ITEM_INTRODUCTION:
                    holder.viewType = ITEM_INTRODUCTION;
                    // Set View
                    convertView.setBackgroundColor(getResources().getColor(R.color.White));
                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                    holder.sectionTitle.setText(getResources().getString(R.string.introduction));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            mViewListener.onChallengeInfoPress(mChallenge.getIntroductionHtmlString(), mChallenge.getId(), null, null);
                        }
                    });
                    break;

                case ITEM_RESOURCES:
                    holder.viewType = ITEM_RESOURCES;
                    // Set View
                    convertView.setBackgroundColor(getResources().getColor(R.color.White));
                    holder.sectionTitle.setTextColor(getResources().getColor(android.R.color.primary_text_light));
                    holder.sectionTitle.setText(getResources().getString(R.string.resources));

                    // Set Listener
                    holder.button.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Unlike the other challenge text rows, this one passes the
                            // challenge's resources, tagged with the Challenge context.
                            mViewListener.onChallengeInfoPress(mChallenge.getResourcesHtmlString(),
                                    mChallenge.getId(),
                                    mChallenge.getResources(),
                                    Resource.Context.Challenge);
                        }
                    });
                    break;

                default:
                    break;
            }

            return convertView;
        }

        @Override
        public Object getItem(int position) {
            // Returns a boxed section id; getView unboxes it for the switch.
            return challengeSections.get(position);
        }

        @Override
        public int getCount() {
            if (challengeSections != null) {
                return challengeSections.size();
            }
            return 0;
        }

        @Override
        public long getItemId(int position) {
            // not used
            return 0;
        }

        @Override
        public int getViewTypeCount() {
            // Must cover every value getItemViewType can return (0, 1 and 2); a new layout type
            // would need this count raised as well.
            return 3;
        }

        @Override
        public int getItemViewType(int position) {
            // Example: ITEM_RUBRIC (4) maps to 2, SUBMIT_BAR (1) stays 1 and HEADER stays 0.
            return challengeSections.get(position) > 2 ? 2 : challengeSections.get(position);
        }

        /**
         * Caches the row's child views on its tag; viewType is written by the info-row cases of
         * getView.
         */
        public class ViewHolder {
            TextView sectionTitle;
            TextView sectionSubtitle;
            Button button;
            int viewType;
        }

    }

    /**
     * Fills the submit bar's title and button for the challenge's state, returning early whenever
     * the button must stay hidden.
     */
    private void setSubmissionState(Challenge challenge, TextView titleText, TextView buttonText) {
        Drawable btnDrawable;

        // Forced ordering overrides every submission state: while earlier challenges in an
        // order-forced badge are incomplete, only the blocking label shows and no button appears.
        if(mModel.getBadge() != null
                && mModel.getBadge().getIsOrderForced()
                && !mModel.getBadge().previousChallengesCompleted(challenge.getIdInteger())) {
            titleText.setText(getContext().getString(R.string.completePreviousChallengeBarLabel));
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
            buttonText.setVisibility(View.GONE);
            return;
        }

        Submission submission = challenge.getNewestSubmissionForCurrentUser();

        // One size, obtained from 30 through PixelUtil.dpToPx and truncated to an int, is used as
        // both width and height for every icon decoded below.
        Integer cueSize = (int) PixelUtil.dpToPx(getContext(), 30);

        // With no submission, a manual challenge gets only its label with no icon and no button;
        // any other challenge gets the ready label, a trailing arrow cue and the visible complete
        // button.
        if (submission == null) {
            if (challenge instanceof ManualChallenge) {
                titleText.setText(getContext().getString(R.string.manualChallengeBarLabel));
                titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                buttonText.setVisibility(View.GONE);
                return;
            }

            titleText.setText(getContext().getString(R.string.readyToCompleteLabel));

            // arrow cue to challenge submit area
            btnDrawable = new BitmapDrawable(getResources(),
                    ImageResizer.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ic_forward_arrow, cueSize, cueSize));
            titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, btnDrawable, null);

            // set challenge submission bar background
            titleText.setBackgroundColor(getResources().getColor(R.color.DarkPurple));

            // icon of button to submit challenge
            btnDrawable = new BitmapDrawable(getResources(),
                    ImageResizer.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ic_complete, cueSize, cueSize));
            buttonText.setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null, null, null);
            buttonText.setVisibility(View.VISIBLE);
        }
        else {
            // The switch has no default branch, so a status not listed leaves the bar as it was
            // last drawn.
            switch (submission.getSubmissionStatus()) {
                case Pending:
                    titleText.setBackgroundColor(getResources().getColor(R.color.DarkPlum));
                    titleText.setText(getContext().getString(R.string.waitingLabel));

                    btnDrawable = new BitmapDrawable(getResources(),
                            ImageResizer.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ic_pending, cueSize, cueSize));
                    titleText.setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null, null, null);
                    buttonText.setVisibility(View.GONE);
                    break;
                case Accepted:
                    titleText.setBackgroundColor(getResources().getColor(R.color.PPBlue));
                    titleText.setText(getContext().getString(R.string.acceptedLabel));

                    btnDrawable = new BitmapDrawable(getResources(),
                            ImageResizer.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ic_checked, cueSize, cueSize));
                    titleText.setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null, null, null);
                    buttonText.setVisibility(View.GONE);
                    break;
                case Rejected:
                    titleText.setBackgroundColor(getResources().getColor(R.color.DarkPlum));
                    titleText.setText(getContext().getString(R.string.rejectedLabel));

                    btnDrawable = new BitmapDrawable(getResources(),
                            ImageResizer.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ic_rejected, cueSize, cueSize));
                    titleText.setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null, null, null);
                    buttonText.setVisibility(View.GONE);
                    break;
                case RejectedAllowResubmit:
                    // Manual challenges are not resubmitted from the app: only the label, cleared
                    // icons and hidden button are set, and the title background is left unchanged.
                    if (challenge instanceof ManualChallenge) {
                        titleText.setText(getContext().getString(R.string.manualChallengeBarLabel));
                        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        buttonText.setVisibility(View.GONE);
                        return;
                    }

                    titleText.setBackgroundColor(getResources().getColor(R.color.DarkPlum));
                    titleText.setText(getContext().getString(R.string.resubmitChallengeLabel));
                    titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);

                    // Background, text and icon of the button are all set here because the same
                    // TextView may last have been drawn in a different state.
                    buttonText.setBackgroundResource(R.drawable.dark_purple_button_selector);
                    buttonText.setText(getResources().getString(R.string.resubmitLabel));
                    btnDrawable = new BitmapDrawable(getResources(),
                            ImageResizer.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ic_refresh, cueSize, cueSize));
                    buttonText.setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null, null, null);
                    buttonText.setVisibility(View.VISIBLE);
                    break;
                // Both outdated states share the renew label and refresh icon, with the same
                // manual-challenge early return as the resubmit case.
                case Outdated:
                case OutdatedUnaccepted:
                    if (challenge instanceof ManualChallenge) {
                        titleText.setText(getContext().getString(R.string.manualChallengeBarLabel));
                        titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                        buttonText.setVisibility(View.GONE);
                        return;
                    }

                    titleText.setBackgroundColor(getResources().getColor(R.color.DarkPlum));
                    titleText.setText(getContext().getString(R.string.renewChallengeLabel));
                    titleText.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    buttonText.setBackgroundResource(R.drawable.dark_purple_button_selector);
                    buttonText.setText(getResources().getString(R.string.renewLabel));
                    btnDrawable = new BitmapDrawable(getResources(),
                            ImageResizer.decodeSampledBitmapFromResource(this.getResources(), R.drawable.ic_refresh, cueSize, cueSize));
                    buttonText.setCompoundDrawablesWithIntrinsicBounds(btnDrawable, null,
                            null, null);
                    buttonText.setVisibility(View.VISIBLE);
                    break;
            }

        }
    }

    /**
     * Callbacks the host implements; this view calls onChallengeSubmitPress, onChallengeInfoPress,
     * onRubricPress (true for the graded rubric row) and onListViewRefresh, always on the listener
     * set through setViewListener.
     */
    public interface ViewListener {
        void onChallengeSubmitPress(); void onChallengeInfoPress(String html, Integer challengeId, Resources resources, Resource.Context context);
        void onLinkInTextPress(String uri);
        void onRubricPress(boolean isGraded); void onChallengeAttachedResourcePress(Resource resource, Integer challengeId);
        void onSubmissionAttachedResource(Resource resource, Integer submissionId); void onEvaluationAttachedResource(Resource resource, Integer evaluationId);
        void onListViewRefresh();
    }
}

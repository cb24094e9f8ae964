/*
 * A Gson-mapped submission to a challenge that holds its status, the grader's evaluation and its
 * attached resources, and builds the HTML a web view shows for it. getHtmlString renders a status
 * block from the status and the evaluation, then the submission body. getSubmissionHtmlString
 * renders only the body and wraps it. getInstructorCommentsHtmlString renders the evaluation's
 * comments and resources. The body depends on the runtime subtype: a ContentSubmission adds text
 * and resources, an AssessmentSubmission lists every question's options and marks the chosen ones,
 * and a ManualSubmission adds a note.
 */
package edu.gallavan.passport.models.bll;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.models.SubmissionStatus;
import edu.gallavan.studiokit.bll.BaseModel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class Submission extends BaseModel
{
    //<editor-fold desc="Serializable">
    private static final long serialVersionUID = -8433655535886707493L;
    //</editor-fold>

    //<editor-fold desc="Members">
    @SerializedName("ChallengeId")
    private Integer challengeId;

    @SerializedName("SubmitterId")
    private Integer submitterId;

    /**
     * Drives getHtmlString: Pending suppresses the status block, and every other value selects a
     * headline and a detail line.
     */
    @SerializedName("SubmissionStatus")
    private SubmissionStatus submissionStatus;

    /**
     * Each non-Pending branch of getHtmlString that shows a grader, a date or a score reads them
     * from here, so those statuses expect an evaluation to be present.
     */
    @SerializedName("Evaluation")
    private Evaluation evaluation;

    @SerializedName("Resources")
    private Resources resources;
    //</editor-fold>

    //<editor-fold desc="Public Accessors">
    public Integer getSubmitterId()
    {
        return submitterId;
    }

    public void setSubmitterId(Integer submitterId)
    {
        this.submitterId = submitterId;
    }

    public Integer getChallengeId()
    {
        return challengeId;
    }

    public void setChallengeId(Integer challengeId)
    {
        this.challengeId = challengeId;
    }

    public SubmissionStatus getSubmissionStatus()
    {
        return submissionStatus;
    }

    public void setSubmissionStatus(SubmissionStatus submissionStatus)
    {
        this.submissionStatus = submissionStatus;
    }

    public Evaluation getEvaluation()
    {
        return evaluation;
    }

    public void setEvaluation(Evaluation evaluation)
    {
        this.evaluation = evaluation;
    }

    public Resources getResources()
    {
        return resources;
    }

    public void setResources(Resources resources)
    {
        this.resources = resources;
    }
    //</editor-fold>

    //<editor-fold desc="Public Methods">
    public String getHtmlString(Challenge challenge)
    {
        // Built on each call. The pattern gives an abbreviated weekday, an unpadded month, a
        // two-digit day, a four-digit year, then 12-hour time with an AM/PM marker, all in the
        // default locale.
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, M/dd/yyyy - hh:mm a");
        String status;
        // submissionStatus must be non-null here, because null passes this test and the switch
        // below would then throw NullPointerException.
        if(this.submissionStatus != SubmissionStatus.Pending)
        {
            String headline;
            // OutdatedUnaccepted falls through to share Outdated's headline. Pending cannot reach
            // this switch, and any other status gets an empty headline.
            switch(this.submissionStatus){
                case Accepted:
                    headline = "Challenge Complete";
                    break;
                case RejectedAllowResubmit:
                    headline = "Resubmit this Challenge!";
                    break;
                case Rejected:
                    headline = "Challenge Rejected";
                    break;
                case OutdatedUnaccepted:
                case Outdated:
                    headline = "Renew this Challenge!";
                    break;
                default:
                    headline = "";
                    break;
            }

            String time;
            if(this.submissionStatus == SubmissionStatus.Accepted)
            {
                String score = null;
                // A scoreable badge shows points as awarded over possible, so 8 awarded out of 10
                // gives 8/10. Otherwise the awarded value string is shown as it is, and a null
                // value drops the Score text.
                if(challenge.getBadge().getScoreable())
                {
                    score = String.format("%1$s/%2$s", this.evaluation.getAwardedPoints(), challenge.getPoints());
                }
                else
                {
                    score = this.evaluation.getAwardedValue();
                }
                // The grader falls back to the literal Passport and the date to the current time
                // when either is missing, so an accepted submission still renders without them.
                time = String.format("%1$s<span class=\"smaller\">Approved by <strong>%2$s</strong> on <strong>%3$s</strong>.</span>"
                        , score != null ? String.format("Score: <strong>%s</strong>", score) : ""
                        , this.evaluation.getGrader() != null ? escapeHtml(this.evaluation.getGrader().getFullNameDisplay()) : "Passport"
                        , dateFormat.format(this.evaluation.getGradedDate() != null ? this.evaluation.getGradedDate() : new Date()));
            }
            else if(this.submissionStatus == SubmissionStatus.RejectedAllowResubmit)
            {
                // Unlike the accepted branch, this branch and the Rejected branch read the grader
                // and the graded date with no fallback, so both must be set.
                time = String.format("<strong>%1$s</strong> denied this submission on <strong>%2$s</strong>, but allowed you to resubmit. Get started by clicking the button above."
                        , escapeHtml(this.evaluation.getGrader().getFullNameDisplay())
                        , dateFormat.format(this.evaluation.getGradedDate()));
            }
            else if(this.submissionStatus == SubmissionStatus.Rejected)
            {
                time = String.format("<strong>%1$s</strong> denied this submission on <strong>%2$s</strong>."
                        , escapeHtml(this.evaluation.getGrader().getFullNameDisplay())
                        , dateFormat.format(this.evaluation.getGradedDate()));
            }
            else if(this.submissionStatus == SubmissionStatus.Outdated)
            {
                String score = null;
                if(challenge.getBadge().getScoreable())
                {
                    score = String.format("%1$s/%2$s", this.evaluation.getAwardedPoints(), challenge.getPoints());
                }
                else
                {
                    score = this.evaluation.getAwardedValue();
                }
                // The placeholders are numbered, so %1$s, the score, lands last inside the span
                // even though it is passed first, and its text starts with a space to separate it
                // from the date sentence.
                time = String.format("Not part of the most recent renewal attempt." +
                                "Renew by clicking the button above." +
                                "<span class=\"smaller\">Previously approved by <strong>%2$s</strong> on <strong>%3$s</strong>.%1$s</span>"
                        , score != null ? String.format(" Score: <strong>%s</strong>", score) : ""
                        , this.evaluation.getGrader() != null ? escapeHtml(this.evaluation.getGrader().getFullNameDisplay()) : "Passport"
                        , dateFormat.format(this.evaluation.getGradedDate() != null ? this.evaluation.getGradedDate() : new Date()));
            }
            else if(this.submissionStatus == SubmissionStatus.OutdatedUnaccepted)
            {
                // No evaluation is read for this status, only fixed text.
                time = "Not part of the most recent renewal attempt." +
                        "Renew by clicking the button above.";
            }
            else
            {
                time = "";
            }
            // Both rejected statuses add the rejected CSS class. Instructor comments appear in
            // quotes only when non-empty, and the evaluation's resources are rendered through
            // PassportApplication only when an evaluation exists.
            status = String.format("<div class=\"scored %1$s\">" +
                    "<h2>%2$s</h2>" +
                    "%3$s" +
                    "<p>%4$s</p>" +
                    "%5$s" +
                    "</div>"
                    , (this.submissionStatus == SubmissionStatus.Rejected || this.submissionStatus == SubmissionStatus.RejectedAllowResubmit) ? "rejected" : ""
                    , headline
                    , (this.evaluation != null && this.evaluation.getInstructorComments() != null && this.evaluation.getInstructorComments().length() > 0) ? String.format("<p>\"%s\"</p>", escapeHtml(this.evaluation.getInstructorComments())) : ""
                    , time
                    , this.evaluation != null
                    ? PassportApplication.getHtmlStringForResources(this.evaluation.getResources()) : "");
        }
        else
        {
            status = "";
        }
        // The heading names the user held in the static PassportApplication.sUser rather than the
        // submitter id, so sUser must be set before this runs.
        String submission = String.format("<h2>%s's Submission</h2>", escapeHtml(PassportApplication.sUser.getFullNameDisplay()));
        if(this instanceof ContentSubmission)
        {
            ContentSubmission contentSubmission = (ContentSubmission)this;
            // Text is added only when it is non-null and non-empty. getHtmlStringForResources then
            // takes the HTML built so far plus this submission's resources, and its result
            // replaces the accumulated string.
            if (contentSubmission.getText() != null && !"".equals(contentSubmission.getText()))
            {
                submission += String.format("<br/>\"%s\""
                        , escapeHtml(contentSubmission.getText()));
            }
            submission = PassportApplication.getHtmlStringForResources(submission, this.resources);
        }
        if((this instanceof AssessmentSubmission))
        {
            // An AssessmentSubmission requires the challenge passed in to be an Assessment, or
            // this cast throws ClassCastException.
            Assessment assessment = (Assessment)challenge;
            AssessmentSubmission assessmentSubmission = (AssessmentSubmission)this;
            AssessmentQuestions questions = assessment.getAssessmentQuestions();
            if(questions != null && questions.getValues() != null && !questions.getValues().isEmpty())
            {
                // Iterates over a copy of the question list, so the loop works on a snapshot.
                for (AssessmentQuestion question : new ArrayList<AssessmentQuestion>(assessment.getAssessmentQuestions().getValues()))
                {
                    submission += String.format("<div class=\"assessment\">" +
                            "<p>%s</p>"
                            , question.getText());
                    AssessmentOptions options = question.getAssessmentOptions();
                    if(options != null && options.getValues() != null && !options.getValues().isEmpty())
                    {
                        for (AssessmentOption option : new ArrayList<AssessmentOption>(options.getValues()))
                        {
                            String correctness = "";
                            String selected = "";
                            if (assessmentSubmission.getAssessmentChoices() != null
                                    && assessmentSubmission.getAssessmentChoices().getValues() != null
                                    && !assessmentSubmission.getAssessmentChoices().getValues().isEmpty())
                            {
                                // Scans every choice for this option. A match marks the option
                                // selected and, only for a Quiz, labels it Correct or Incorrect
                                // from the option's correct flag. Example: on a Quiz, a chosen
                                // option whose getCorrect is false gives class assessmentoption
                                // selected with an Incorrect span. Options that were not chosen
                                // get no label, so a skipped correct answer is not shown as
                                // correct.
                                for (AssessmentChoice choice : assessmentSubmission.getAssessmentChoices().getValues())
                                {
                                    if (choice.getAssessmentOptionId().equals(option.getId()))
                                    {
                                        correctness = (assessment instanceof Quiz)
                                                ? (option.getCorrect()
                                                ? "<span class=\"correct\">Correct</span>"
                                                : "<span class=\"incorrect\">Incorrect</span>")
                                                : "";
                                        selected = "selected";
                                    }
                                }
                            }
                            submission += String.format("<div class=\"assessmentoption %1$s\">" +
                                            "%2$s%3$s" +
                                            "</div>"
                                    , selected
                                    , correctness
                                    , option.getText());
                        }
                    }
                    submission += "</div>";
                }
            }
        }
        // The result is the status block followed by a submission div holding the body, a
        // manual-entry note for a ManualSubmission and the creation date from getCreatedDate,
        // which must be non-null to format.
        return (status) + String.format("<div class=\"submission\">%s</div>", (this instanceof ManualSubmission ? submission+"<p><em>Manually entered by instructor.<em></p>" : submission) + String.format("<span class=\"smaller\">Submitted %s</span>", dateFormat.format(this.getCreatedDate())));
    }

    /**
     * Expects an evaluation whose resources collection is non-null. The resources are appended
     * after a line break only when that collection's values are non-null, and the whole result is
     * wrapped for a web view.
     */
    public String getInstructorCommentsHtmlString ()
    {
        String htmlString = String.format("<h1>Instructor Comments</h1>%s",
                this.evaluation.getInstructorComments() != null ? escapeHtml(this.evaluation.getInstructorComments()) : "");
        if(this.evaluation.getResources().getValues() != null)
        {
            htmlString = PassportApplication.getHtmlStringForResources(htmlString + "<br/>", this.evaluation.getResources());
        }
        return PassportApplication.getHtmlStringWebViewWrapper(htmlString);
    }

    /**
     * Builds the same body as getHtmlString but leaves out the status block, adds extra line
     * breaks, shows the content text without quotes and puts question text in big tags.
     * getHtmlStringWebViewWrapper then wraps the result.
     */
    public String getSubmissionHtmlString(Challenge challenge)
    {
        String submissionHtml;
        SimpleDateFormat dateFormat = new SimpleDateFormat("EEE, M/dd/yyyy - hh:mm a");
        String submission = String.format("<h2>%s's Submission</h2><br/>", escapeHtml(PassportApplication.sUser.getFullNameDisplay()));
        if(this instanceof ContentSubmission)
        {
            ContentSubmission contentSubmission = (ContentSubmission)this;
            if (contentSubmission.getText() != null && !"".equals(contentSubmission.getText()))
            {
                submission += String.format("<br/>%s"
                        , escapeHtml(contentSubmission.getText()));
            }
            submission = PassportApplication.getHtmlStringForResources(submission + "<br/>", this.resources);
        }
        if((this instanceof AssessmentSubmission))
        {
            Assessment assessment = (Assessment)challenge;
            AssessmentSubmission assessmentSubmission = (AssessmentSubmission)this;
            AssessmentQuestions questions = assessment.getAssessmentQuestions();
            if(questions != null && questions.getValues() != null && !questions.getValues().isEmpty())
            {
                for (AssessmentQuestion question : new ArrayList<AssessmentQuestion>(assessment.getAssessmentQuestions().getValues()))
                {
                    submission += String.format("<div class=\"assessment\">" +
                            "<p><big>%s</big></p>"
                            , question.getText());
                    AssessmentOptions options = question.getAssessmentOptions();
                    if(options != null && options.getValues() != null && !options.getValues().isEmpty())
                    {
                        for (AssessmentOption option : new ArrayList<AssessmentOption>(options.getValues()))
                        {
                            String correctness = "";
                            String selected = "";
                            if (assessmentSubmission.getAssessmentChoices() != null
                                    && assessmentSubmission.getAssessmentChoices().getValues() != null
                                    && !assessmentSubmission.getAssessmentChoices().getValues().isEmpty())
                            {
                                for (AssessmentChoice choice : assessmentSubmission.getAssessmentChoices().getValues())
                                {
                                    if (choice.getAssessmentOptionId().equals(option.getId()))
                                    {
                                        correctness = (assessment instanceof Quiz)
                                                ? (option.getCorrect()
                                                ? "<span class=\"correct\">Correct</span>"
                                                : "<span class=\"incorrect\">Incorrect</span>")
                                                : "";
                                        selected = "selected";
                                    }
                                }
                            }
                            submission += String.format("<div class=\"assessmentoption %1$s\">" +
                                            "%2$s%3$s" +
                                            "</div>"
                                    , selected
                                    , correctness
                                    , option.getText());
                        }
                    }
                    submission += "</div><br/>";
                }
            }
        }
        submissionHtml = String.format("<div class=\"submission\">%s</div>", (this instanceof ManualSubmission ? submission+"<p><em>Manually entered by instructor.<em></p>" : submission) + String.format("<span class=\"smaller\">Submitted %s</span>", dateFormat.format(this.getCreatedDate())));
        return PassportApplication.getHtmlStringWebViewWrapper(submissionHtml);
    }

    /**
     * Same as Resource's helper: it encodes with TextUtils.htmlEncode and passes null through as
     * null.
     */
    private static String escapeHtml(String text)
    {
        return text != null ? TextUtils.htmlEncode(text) : null;
    }
    //</editor-fold>
}

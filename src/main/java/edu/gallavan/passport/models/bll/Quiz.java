/*
 * An Assessment that adds two Gson-mapped flags: whether auto reset is allowed and whether
 * questions are randomized. Submission's HTML builders label chosen options Correct or Incorrect
 * only when the assessment is a Quiz.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class Quiz extends Assessment
{
    //<editor-fold desc="Private Fields">
    @SerializedName("AllowAutoReset")
    private Boolean allowAutoReset;
    /**
     * Starts as false when the object is built through its constructor, so areQuestionsRandomized
     * returns false rather than null unless the flag is set otherwise.
     */
    @SerializedName("QuestionsRandomized")
    private Boolean questionsRandomized = false;
    //</editor-fold>

    //<editor-fold desc="Accessors">
    public Boolean getAllowAutoReset()
    {
        return allowAutoReset;
    }

    @SuppressWarnings("unused")
    public void setAllowAutoReset(Boolean allowAutoReset)
    {
        this.allowAutoReset = allowAutoReset;
    }

    public Boolean areQuestionsRandomized()
    {
        return questionsRandomized;
    }

    @SuppressWarnings("unused")
    public void setQuestionsRandomized(Boolean questionsRandomized)
    {
        this.questionsRandomized = questionsRandomized;
    }
    //</editor-fold>
}

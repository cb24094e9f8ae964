/*
 * Holds one challenge as Gson maps it from JSON keys, and builds the HTML shown for it. The detail
 * and full-instructions builders put together Introduction and Instructions headings from the text
 * fields. They then pass the result through PassportApplication, first to add the resources and
 * then to add the web view wrapper. The single-section builders only add the wrapper. Challenges
 * sort by ordinal and are equal when their ids are equal.
 */
package edu.gallavan.passport.models.bll;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.studiokit.bll.BaseModel;

import java.util.Date;

public class Challenge extends BaseModel implements Comparable<Challenge> {

	private static final long serialVersionUID = 5533276620021530757L;

	@SerializedName(value = "Name")
	private String name;
	
	@SerializedName(value = "Instructions")
	private String instructions;
	
	@SerializedName(value = "Introduction")
	private String introduction;
	
	@SerializedName(value = "LearningOutcomes")
	private String learningOutcomes;
	
	// used to order challenges
	@SerializedName(value = "Ordinal")
	private Integer ordinal;
	
	// numeric points related to this challenge
	@SerializedName(value = "Points")
	private Float points;
	
	// the badge which is awarded on completion
	@SerializedName(value = "Badge")
	private Badge badge;
	
	// the id of the badge which is awarded on completion
	@SerializedName(value = "BadgeId")
	private Integer badgeId;
	
	// the id of the rubric for awarding points
	@SerializedName(value = "RubricId")
	private Long rubricId;
	
	// the date the challenge is due
	@SerializedName(value = "DueDate")
	private Date dueDate;
	
	// resources
	@SerializedName(value = "Resources")
	private Resources resources;
	
	// the most recent previous submission by the current user for this
	// challenge
	@SerializedName(value = "NewestSubmissionForCurrentUser")
	private Submission newestSubmissionForCurrentUser;
		
	public String getName() {
		return name;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getInstructions() {
		return instructions;
	}
	
	public void setInstructions(String instructions) {
		this.instructions = instructions;
	}
	
	public String getIntroduction() {
		return introduction;
	}

	public void setIntroduction(String introduction) {
		this.introduction = introduction;
	}
	
	public String getLearningOutcomes() {
		return learningOutcomes;
	}

	public void setLearningOutcomes(String learningOutcomes) {
		this.learningOutcomes = learningOutcomes;
	}

	public Integer getOrdinal() {
		return ordinal;
	}
	
	public void setOrdinal(Integer ordinal) {
		this.ordinal = ordinal;
	}
	
	public Float getPoints() {
		return points;
	}
	
	public void setPoints(Float points) {
		this.points = points;
	}
	
	public Badge getBadge() {
		return badge;
	}
	
	public void setBadge(Badge badge) {
		this.badge = badge;
	}
	
	public Integer getBadgeId() {
		return badgeId;
	}
	
	public void setBadgeId(Integer badgeId) {
		this.badgeId = badgeId;
	}
	
	public Long getRubricId() {
		return rubricId;
	}
	
	public void setRubricId(Long rubricId) {
		this.rubricId = rubricId;
	}
	
	public Date getDueDate() {
		return dueDate;
	}
	
	public void setDueDate(Date dueDate) {
		this.dueDate = dueDate;
	}
	
	public Resources getResources() {
		return resources;
	}
	
	public void setResources(Resources resources) {
		this.resources = resources;
	}
	
	public Submission getNewestSubmissionForCurrentUser() {
		return newestSubmissionForCurrentUser;
	}

	public void setNewestSubmissionForCurrentUser(
			Submission newestSubmissionForCurrentUser) {
		this.newestSubmissionForCurrentUser = newestSubmissionForCurrentUser;
	}
	
	/**
	 * Builds the detail page in this order: the Introduction heading, then the Instructions
	 * heading (each only when its text is non-empty), then a manual-approval note when this object
	 * is a ManualChallenge, then the newest submission's HTML put in front of all of it. For
	 * example, introduction "Read" with no instructions and no submission gives
	 * <h1>Introduction</h1>Read before the resources and wrapper are added.
	 */
	public String getChallengeDetailHtmlString() {
		String introductionString = "";
		if (!TextUtils.isEmpty(introduction)) {
			introductionString = String.format("<h1>Introduction</h1>%s", introduction);
		}
		
		String instructionsString = "";
		if (!TextUtils.isEmpty(instructions)) {
			instructionsString = String.format("<h1>Instructions</h1>%s", instructions);
		}
		
		String combinedString = introductionString + instructionsString;
		
		if (this instanceof ManualChallenge) { 
			combinedString += "<em>Note: This challenge must be manually approved by your instructor.</em>";
		}
		
		if (newestSubmissionForCurrentUser != null) {
			// Prepended rather than appended, so the submission's HTML, which is built with this
			// challenge passed in, shows above the introduction.
			combinedString = newestSubmissionForCurrentUser.getHtmlString(this) + combinedString;
		}
		
		// Resources are merged before wrapping, so they end up inside the web view wrapper along
		// with the text.
		combinedString = PassportApplication.getHtmlStringForResources(combinedString, resources);
		combinedString = PassportApplication.getHtmlStringWebViewWrapper(combinedString);
		
		return combinedString;
	}
	
	/**
	 * Works like the detail builder but without the submission or the manual note. A <br/> always
	 * follows the introduction slot, so an empty introduction still leaves one line break before
	 * the instructions.
	 */
	public String getFullInstructionsHtmlString() {
		String introductionString = "";
		if (!TextUtils.isEmpty(introduction)) {
			introductionString = String.format("<h1>Introduction</h1>%s", introduction);
		}
		introductionString = introductionString + "<br/>";
		
		String instructionsString = "";
		if (!TextUtils.isEmpty(instructions)) {
			instructionsString = String.format("<h1>Instructions</h1>%s", instructions);
		}
		
		String combinedString = introductionString + instructionsString;
		
		combinedString = PassportApplication.getHtmlStringForResources(combinedString, resources);
		combinedString = PassportApplication.getHtmlStringWebViewWrapper(combinedString);
		
		return combinedString;
	}
	
	/**
	 * There is no emptiness check here, so %s formats a null introduction as the text null. The
	 * instructions and learning outcomes builders below behave the same way.
	 */
	public String getIntroductionHtmlString() {
		String introductionHtmlString = String.format("<h1>Introduction</h1>%s", introduction);
		introductionHtmlString = PassportApplication.getHtmlStringWebViewWrapper(introductionHtmlString);
		return introductionHtmlString;
	}
	
	public String getInstructionsHtmlString() {
		String instructionsHtmlString = String.format("<h1>Instructions</h1>%s", instructions);
		instructionsHtmlString = PassportApplication.getHtmlStringWebViewWrapper(instructionsHtmlString);
		return instructionsHtmlString;
	}
	
	/**
	 * Starts from an empty string, so the result holds only what the helper renders for the
	 * resources, inside the wrapper.
	 */
	public String getResourcesHtmlString() {
		String resourcesHtmlString = PassportApplication.getHtmlStringForResources("", resources);
		resourcesHtmlString = PassportApplication.getHtmlStringWebViewWrapper(resourcesHtmlString);
		return resourcesHtmlString;
	}
	
	public String getLearningOutcomesHtmlString() {
		String learningOutcomesHtmlString = String.format("<h1>Learning Outcomes</h1>%s", getLearningOutcomes());
		learningOutcomesHtmlString = PassportApplication.getHtmlStringWebViewWrapper(learningOutcomesHtmlString);
		return learningOutcomesHtmlString;
	}
	
	@Override
	public int compareTo(Challenge c) {
		return ordinal.compareTo(c.getOrdinal());
	}
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Equality is by id alone. Two instances with the same id are equal, even different
		// Challenge subclasses, whatever their other fields hold.
		if (other == null) {
			return false;
		} else if (other == this) {
			return true;
		} else {
			if (!(other instanceof Challenge)) { return false; }
			Challenge otherChallenge = (Challenge) other;	
			return getId().equals(otherChallenge.getId());
		}
	}
}

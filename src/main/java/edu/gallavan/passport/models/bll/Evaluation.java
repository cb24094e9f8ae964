/*
 * Holds one graded evaluation as Gson maps it: instructor comments, grading date, awarded text and
 * points, grader and attached resources. Evaluations sort by graded date, earliest first, and are
 * equal when their ids match.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

import java.util.Date;

public class Evaluation extends BaseModel implements Comparable<Evaluation> {

	// comments on the grading
	@SerializedName(value = "InstructorComments")
	private String instructorComments;
	
	// the date it was graded
	@SerializedName(value = "GradedDate")
	private Date gradedDate;
	
	// the string-based award
	@SerializedName(value = "AwardedValue")
	private String awardedValue;
	
	// the numeric award
	@SerializedName(value = "AwardedPoints")
	private Float awardedPoints;
	
	// the grader
	@SerializedName(value = "Grader")
	private User grader;
	
	// resources
	@SerializedName(value = "Resources")
	private Resources resources;

	/* GETTERS AND SETTERS */
	
	public String getInstructorComments() {
		return instructorComments;
	}

	public void setInstructorComments(String instructorComments) {
		this.instructorComments = instructorComments;
	}

	public Date getGradedDate() {
		return gradedDate;
	}

	public void setGradedDate(Date gradedDate) {
		this.gradedDate = gradedDate;
	}
	
	public String getAwardedValue() {
		return awardedValue;
	}

	public void setAwardedValue(String awardedValue) {
		this.awardedValue = awardedValue;
	}

	public Float getAwardedPoints() {
		return awardedPoints;
	}

	public void setAwardedPoints(Float awardedPoints) {
		this.awardedPoints = awardedPoints;
	}

	public User getGrader() {
		return grader;
	}

	public void setGrader(User grader) {
		this.grader = grader;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	/* COMPARABLE */
	
	@Override
	public int compareTo(Evaluation otherEvaluation) {
		Date date1 = this.getGradedDate();
		Date date2 = otherEvaluation.getGradedDate();
		return date1.compareTo(date2);
	}
	
	/* EQUATABLE */
	
	@Override
	public int hashCode() {
		return super.hashCode();
	}

	@Override
	public boolean equals(Object other) {
		// Compares by id only, ignoring comments, points and dates. A re-fetched evaluation with
		// changed grades still equals the old one.
		if (other == null) {
			return false;
		} else if (other == this) {
			return true;
		} else {
			if (!(other instanceof Evaluation)) { return false; }
			Evaluation otherEvaluation = (Evaluation) other;	
			return getId().equals(otherEvaluation.getId());
		}
	}
}

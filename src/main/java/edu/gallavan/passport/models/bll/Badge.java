/*
 * Holds one badge as Gson reads it from JSON, with its challenges, posts, resources, issuer and
 * prerequisite badges, and derives display data from them. It formats a progress line and builds
 * the detail HTML through PassportApplication helpers. It also checks whether the challenges
 * before a given one are accepted and forms the badge image URL. Badges sort by name ignoring
 * case, with unnamed ones last, and two badges are equal when their ids are equal.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.models.SubmissionStatus;
import edu.gallavan.studiokit.bll.BaseModel;

import java.text.SimpleDateFormat;
import java.util.Date;

public class Badge extends BaseModel implements Comparable<Badge> {
	/**
	 * Fixed version id for Java serialization of badge objects.
	 */
	private static final long serialVersionUID = 3117393991746711465L;

	@SerializedName("Name")
	private String name;

	@SerializedName("Description")
	private String description;

	@SerializedName("LearningOutcomes")
	private String learningOutcomes;

	@SerializedName("VanityName")
	private String vanityName;

	/**
	 * The server sends both challenge counts, and getCompletionStatusString only prints them, so a
	 * null count appears as the word null.
	 */
	@SerializedName("ChallengeCount")
	private Integer challengeCount;

	@SerializedName("CompletedChallengeCount")
	private Integer completedChallengeCount;

	@SerializedName("PostCount")
	private Integer postCount;

	@SerializedName("Challenges")
	private Challenges challenges;

	@SerializedName("BadgePosts")
	private BadgePosts badgePosts;

	@SerializedName("IsScoreable")
	private Boolean isScoreable;

	@SerializedName("AllowAccessForCurrentUser")
	private Boolean allowAccessForCurrentUser;

	@SerializedName("IssuerId")
	private Integer issuerId;

	@SerializedName("Issuer")
	private Issuer issuer;

	@SerializedName("Resources")
	private Resources resources;

	/**
	 * A non-null date marks the badge as earned and makes getBadgeDetailHtmlString put a
	 * completion banner first.
	 */
	@SerializedName("DateEarned")
	private Date dateEarned;

	@SerializedName("IsOrderForced")
	private Boolean isOrderForced;

	@SerializedName("CompletedBadgePrerequisitesCount")
	private Integer completedBadgePrerequisitesCount;

	@SerializedName("BadgePrerequisitesCount")
	private Integer badgePrerequisitesCount;

	@SerializedName("BadgePrerequisites")
	private BadgePrerequisites badgePrerequisites;

	public Badge() {

	}

	/**
	 * Builds a badge without JSON, leaving the counts, issuer, resources, prerequisites and earned
	 * date null.
	 */
	public Badge(Integer id, String name, String description,
			String vanityName, Challenges challenges, BadgePosts badgePosts) {
		setId(id);
		setName(name);
		setDescription(description);
		setVanityName(vanityName);
		setChallenges(challenges);
		this.badgePosts = badgePosts;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getLearningOutcomes() {
		return learningOutcomes;
	}

	public void setLearningOutcomes(String learningOutcomes) {
		this.learningOutcomes = learningOutcomes;
	}

	public String getVanityName() {
		return vanityName;
	}

	public void setVanityName(String vanityName) {
		this.vanityName = vanityName;
	}

	public Integer getChallengeCount() {
		return challengeCount;
	}

	public void setChallengeCount(Integer challengeCount) {
		this.challengeCount = challengeCount;
	}

	public Integer getCompletedChallengeCount() {
		return completedChallengeCount;
	}

	public void setCompletedChallengeCount(Integer completedChallengeCount) {
		this.completedChallengeCount = completedChallengeCount;
	}

	public Integer getPostCount() {
		// The server count wins, and when it is null the size of badgePosts is used instead, so
		// badgePosts must then be set; for example, a null count with 3 posts gives 3.
		return this.postCount != null ? postCount : badgePosts.getValues()
				.size();
	}

	public void setPostCount(Integer postCount) {
		this.postCount = postCount;
	}

	public Challenges getChallenges() {
		return challenges;
	}

	public void setChallenges(Challenges challenges) {
		this.challenges = challenges;
	}

	public BadgePosts getBadgePosts() {
		return badgePosts;
	}

	public void setBadgePosts(BadgePosts badgePosts) {
		this.badgePosts = badgePosts;
	}

	public Resources getResources() {
		return resources;
	}

	public void setResources(Resources resources) {
		this.resources = resources;
	}

	public String getCompletionStatusString() {
		String result;
		// Comparing the Integer with 0 unboxes it, so the prerequisite count must be non-null. For
		// example, 2 of 5 challenges with 0 prerequisites gives one line, 2/5 Challenges Complete,
		// while 1 of 3 prerequisites adds a second line, 1/3 Prerequisites Complete.
		if (getBadgePrerequisitesCount() == 0) {
			result = this.completedChallengeCount + "/" + this.challengeCount
					+ " Challenges Complete";
		} else {
			result = this.completedChallengeCount + "/"
					+ this.challengeCount + " Challenges Complete\n"
					+ this.getCompletedBadgePrerequisitesCount() + "/"
					+ getBadgePrerequisitesCount()
					+ " Prerequisites Complete";
		}
		return result;
	}

	public Boolean getScoreable() {
		return isScoreable;
	}

	public void setScoreable(Boolean isScoreable) {
		this.isScoreable = isScoreable;
	}

	public Boolean getAllowAccessForCurrentUser() {
		return allowAccessForCurrentUser;
	}

	public void setAllowAccessForCurrentUser(
			Boolean allowAccessForCurrentUser) {
		this.allowAccessForCurrentUser = allowAccessForCurrentUser;
	}

	public Integer getIssuerId() {
		return issuerId;
	}

	public void setIssuerId(Integer issuerId) {
		this.issuerId = issuerId;
	}

	public Issuer getIssuer() {
		return issuer;
	}

	public void setIssuer(Issuer issuer) {
		this.issuer = issuer;
	}

	public String getBadgeDetailHtmlString() {
		// Starts from the description. The learning outcomes section follows, then the resource
		// and prerequisite helpers, each of which receives the HTML built so far and replaces it
		// with its result.
		String badgeHtmlString = description;

		// Add Learning Outcomes to HTML
		if (learningOutcomes != null) {
			badgeHtmlString += "<br/><br/><h1>Learning Outcomes</h1>"
					+ learningOutcomes + "<br/>";
		}

		// Add Resources to HTML
		badgeHtmlString = PassportApplication.getHtmlStringForResources(
				badgeHtmlString, getResources());
		
		// Add Prerequisite Badges to HTML
		badgeHtmlString = PassportApplication.getHtmlStringForBadgePrerequisites(
				badgeHtmlString, getBadgePrerequisites());

		// Say that you earned the badge if date is set.
		if (dateEarned != null) {
			// Builds the completion banner and places it before all earlier HTML. issuer must be
			// non-null here. Its contact fills both the mailto target and the link text, and the
			// origin link is left out when the URL is null.
			badgeHtmlString = String
					.format("<div class=\"scored\"><h2>Badge Completed</h2><p>Earned on %1$s</p><p><strong>Issued by</strong><br/>%2$s<br/><a href=\"mailto:%3$s\">%4$s</a></p><p><strong>Organization</strong><br/>%5$s<br/>%6$s</p></div>%7$s",
							new SimpleDateFormat("MMM d, yyyy - h:mm a")
									.format(dateEarned),
							issuer.getName(),
							issuer.getContact(),
							issuer.getContact(),
							issuer.getOrganization(),
							issuer.getOriginUrl() != null ? String
									.format("<a href=\"%1$s\">%2$s</a>",
											issuer.getOriginUrl(),
											issuer.getOriginUrl()) : "",
							badgeHtmlString);
		}

		return PassportApplication.getHtmlStringWebViewWrapper(badgeHtmlString);
	}

	/*
	 * Determines if the challenges before the given challenge are completed
	 * 
	 * @param challengeId, id of current challenge
	 * 
	 * @return true if all challenges before the given one
	 * are completed; false, otherwise
	 */
	public Boolean previousChallengesCompleted(int challengeId) {
		SubmissionStatus taskStatus;

		// Walks the challenges in collection order and stops at the given id. For example, with A
		// accepted, B pending and then C, asking about B gives true and asking about C gives
		// false; an id not in the list gives true only when every challenge is accepted.
		for (Challenge challenge : getChallenges().getValues()) {
			// no need to check further up the chain
			if (challenge.getIdInteger() == challengeId) {
				return true;
			}

			Submission persistedSubmission = challenge
					.getNewestSubmissionForCurrentUser();
			// A challenge the user has never submitted counts as not done.
			if (persistedSubmission == null) {
				return false;
			}
			taskStatus = persistedSubmission.getSubmissionStatus();

			// if task completed (accepted), continue on with loop
			if (taskStatus != SubmissionStatus.Accepted) {
				return false;
			}
		}
		return true;
	}

	public String getBadgeImageUrl(int imageDimen) {
		// For example, id 7 with imageDimen 64 gives DOMAIN_ROOT followed by
		// /BadgeImage/?id=7&size=64.
		return PassportApplication.DOMAIN_ROOT + "/BadgeImage" + "/?id="
				+ this.getId() + "&size=" + imageDimen;
	}

	@Override
	public int compareTo(Badge b) {
		// Null names sort after named badges and tie with each other; names compare in lower case,
		// so apple comes before Banana.
		if (this.name == null) {
			return (b.getName() == null) ? 0 : 1;
		}

		if (b.getName() == null) {
			return -1;
		} else {
			return this.name.toLowerCase().compareTo(
					b.getName().toLowerCase());
		}
	}

	@Override
	public int hashCode() {
		// The hash comes from BaseModel, while equals below compares ids only.
		return super.hashCode();
	}

	@Override
	public boolean equals(Object o) {
		if (o == null) {
			return false;
		}

		if (o == this) {
			return true;
		}

		if (!(o instanceof Badge)) {
			return false;
		}

		Badge b = (Badge) o;

		// Two badges with the same id are equal whatever their other fields hold, and this badge's
		// id must be non-null.
		return this.getId().equals(b.getId());
	}

	public Date getDateEarned() {
		return dateEarned;
	}

	public void setDateEarned(Date dateEarned) {
		this.dateEarned = dateEarned;
	}

	public Boolean getIsOrderForced() {
		return isOrderForced;
	}

	public void setIsOrderForced(Boolean isOrderForced) {
		this.isOrderForced = isOrderForced;
	}

	public Integer getBadgePrerequisitesCount() {
		return badgePrerequisitesCount;
	}

	public void setBadgePrerequisitesCount(Integer badgePrerequisitesCount) {
		this.badgePrerequisitesCount = badgePrerequisitesCount;
	}

	public Integer getCompletedBadgePrerequisitesCount() {
		return completedBadgePrerequisitesCount;
	}

	public void setCompletedBadgePrerequisitesCount(
			Integer completedBadgePrerequisitesCount) {
		this.completedBadgePrerequisitesCount = completedBadgePrerequisitesCount;
	}

	public BadgePrerequisites getBadgePrerequisites() {
		return badgePrerequisites;
	}

	public void setBadgePrerequisites(BadgePrerequisites badgePrerequisites) {
		this.badgePrerequisites = badgePrerequisites;
	}
}

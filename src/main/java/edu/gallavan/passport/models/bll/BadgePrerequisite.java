package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class BadgePrerequisite extends Prerequisite {
	private static final long serialVersionUID = -1982000668310514516L;

	@SerializedName("RequiredBadgeId")
	private Integer requiredBadgeId;

	@SerializedName("RequiredBadge")
	private Badge requiredBadge;

	public String getHtmlString(){
		// Store image data (or placeholder image)
		String imageData;
		// A null earned date selects the remote badge image; any date selects the inline image.
		if (requiredBadge.getDateEarned()==null){
			// no date earned?  Then give usual image
			imageData = requiredBadge.getBadgeImageUrl(32);
		} else {
			// badge earned: give checked image
			imageData = "data:image/png;base64,iVBORw0KGgoAAAANSUhEUgAAAB4AAAAeCAYAAAA7MK6iAAAB0UlEQVR4XrXUvWuTURTAYaNWQdRBfhSKFBzFqVQE3USooFA/kGLpVHAq6OCayTf3miaNJLwvN0lBXBxcxKEOndq/INChW8VBxEH8oKBTq018z2Z4D6Hvxx1+88O5l3OOAP57xkUs9zA8IOCSGH5Bw0LcB14wGKrCEz+g4yiGVUESGQ6ocNcHXMLyUkfZi3vo56mrhDrKbwJuilE8XOORjrKP5YYYxcMrXI3bU2HLkhjFw45zMfBZRavUxPADN3mronU2WOKYHzhkUUUbfKfJhCDFwy0mifiVQJv0aTArgB/YsSaQAjsB/MBt7qtoyCccp/3ArzhDly8qHHFLAD9wl0hFHW8E8AN3uEKXvwm0wy6O8XxwwFkVHVCiTU+dts1TAbLBjhPUMazwVd1Bx7yKdtjhHWPZYMs0Vbb/OwCbQ1enzBgRH1XYcUeAdLBMaTBY/ijTvCbgpMCEPNZRNgVIDxvmBBnRDi0acd9UOORaNhgEXxYkdSHrAmSH5S8Na6nQFn1CLueDpTKnMGylwN8LkB+WLBcw/DwkfL04WKpwG0N/JFqnJ0BeWMPtSLjGvB/YcRyjn0aW+SG77QeWLFMYDhKwJRLAHywZZuLmhnrO+SLgf6A8PFNQlSkzAAAAAElFTkSuQmCC";
		}

		String resourceHTMLString = String.format(
				"<a class=\"resource\" href=\"%1$s\">%2$s</a>",
				String.format("passport://badge/%s",getRequiredBadgeId()),
				String.format("<img src=\"%1$s\" style=\"vertical-align:middle; margin-right:5px\" />%2$s",
						imageData,
						requiredBadge.getName())
		);

		return resourceHTMLString;
	}

	public Integer getRequiredBadgeId() {
		return requiredBadgeId;
	}

	public void setRequiredBadgeId(Integer requiredBadgeId) {
		this.requiredBadgeId = requiredBadgeId;
	}

	public Badge getRequiredBadge() {
		return requiredBadge;
	}

	public void setRequiredBadge(Badge requiredBadge) {
		this.requiredBadge = requiredBadge;
	}
}

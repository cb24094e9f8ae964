package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

/**
 * One level of the rubric's scale; unlike RubricCriteria it has no natural order.
 */
public class RubricLevel extends BaseModel {

	private static final long serialVersionUID = 859133067011132193L;

	@SerializedName("Name")
	private String name;

	@SerializedName("Ordinal")
	private Integer ordinal;

	@SerializedName("Descriptor")
	private String descriptor;

	@SerializedName("Score")
	private Float score;

	public String getName() {
		return name;
	}

	public Integer getOrdinal() {
		return ordinal;
	}

	public String getDescriptor() {
		return descriptor;
	}

	public Float getScore() {
		return score;
	}
}

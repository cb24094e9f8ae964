/*
 * Gson data model of one rubric criterion with its name, position and weight. compareTo orders by
 * ordinal ascending, so every ordinal must be set before sorting.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

public class RubricCriteria extends BaseModel implements Comparable<RubricCriteria> {

	private static final long serialVersionUID = 982448095040662426L;

	@SerializedName("Name")
	private String name;

	@SerializedName("Ordinal")
	private Integer ordinal;

	@SerializedName("Weight")
	private Float weight;

	public String getName() {
		return name;
	}

	public Integer getOrdinal() {
		return ordinal;
	}

	public Float getWeight() {
		return weight;
	}

	@Override
	public int compareTo(RubricCriteria other) {
		return ordinal.compareTo(other.ordinal);
	}
}

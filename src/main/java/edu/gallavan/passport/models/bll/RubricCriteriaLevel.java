/*
 * Gson data model of one cell of a rubric grid, placed by its criteria ordinal and level ordinal,
 * with its text and whether it is selected.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;
import edu.gallavan.studiokit.bll.BaseModel;

/**
 * The description of one level of one criteria; ordered criteria first, then level.
 */
public class RubricCriteriaLevel extends BaseModel implements Comparable<RubricCriteriaLevel> {

	private static final long serialVersionUID = 860057296550542827L;

	@SerializedName("CriteriaOrdinal")
	private Integer criteriaOrdinal;

	@SerializedName("LevelOrdinal")
	private Integer levelOrdinal;

	@SerializedName("Description")
	private String description;

	@SerializedName("IsSelected")
	private Boolean isSelected;

	public Integer getCriteriaOrdinal() {
		return criteriaOrdinal;
	}

	public Integer getLevelOrdinal() {
		return levelOrdinal;
	}

	public String getDescription() {
		return description;
	}

	/**
	 * An absent "IsSelected" value counts as not selected.
	 */
	public boolean isSelected() {
		return isSelected != null && isSelected;
	}

	@Override
	public int compareTo(RubricCriteriaLevel other) {
		int byCriteria = criteriaOrdinal.compareTo(other.criteriaOrdinal);
		// Level ordinal only breaks ties. (1,3) sorts before (2,0) because criteria 1 is less than
		// 2, while (2,1) and (2,3) tie on criteria, so level 1 comes first.
		return byCriteria != 0 ? byCriteria : levelOrdinal.compareTo(other.levelOrdinal);
	}
}

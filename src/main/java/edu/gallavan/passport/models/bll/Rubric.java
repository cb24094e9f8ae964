/*
 * A Gson-mapped rubric holding a name, a maximum score and three collections read from the JSON
 * keys Criteria, Level and RubricCriteriaLevel. Equality depends on the id alone.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

import java.io.Serializable;

public class Rubric extends BaseModel
    implements Serializable
{
    //<editor-fold desc="Private Fields">
    @SerializedName("Name")
    private String name;
    @SerializedName("Criteria")
    private RubricCriterias criterias;
    @SerializedName("Level")
    private RubricLevels levels;
    /**
     * The singular JSON key RubricCriteriaLevel maps onto a whole collection.
     */
    @SerializedName("RubricCriteriaLevel")
    private RubricCriteriaLevels criteriaLevels;
    /**
     * The field name is capitalized, unlike its siblings. The JSON key comes from the annotation,
     * so renaming the field would not change the mapping.
     */
    @SerializedName("MaxScore")
    private Float MaxScore;
    //</editor-fold>

    //<editor-fold desc="Accessors">
    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public RubricCriterias getCriterias()
    {
        return criterias;
    }

    public void setCriterias(RubricCriterias criterias)
    {
        this.criterias = criterias;
    }

    public RubricLevels getLevels()
    {
        return levels;
    }

    public void setLevels(RubricLevels levels)
    {
        this.levels = levels;
    }

    public RubricCriteriaLevels getCriteriaLevels()
    {
        return criteriaLevels;
    }

    public void setCriteriaLevels(RubricCriteriaLevels criteriaLevels)
    {
        this.criteriaLevels = criteriaLevels;
    }

    /**
     * A boxed Float, so it is null when MaxScore was absent from the JSON.
     */
    public Float getMaxScore()
    {
        return MaxScore;
    }

    public void setMaxScore(Float maxScore)
    {
        MaxScore = maxScore;
    }
    //</editor-fold>

    @Override
    public boolean equals(Object obj) {
        if (null == obj) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof Rubric)) {
            return false;
        }

        Rubric that = (Rubric)obj;
        // Two rubrics are equal when their ids match, whatever their name, score or collections
        // hold; getId() must be non-null.
        return this.getId().equals(that.getId());
    }
}

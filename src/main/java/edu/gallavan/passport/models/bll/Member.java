/*
 * A Gson-mapped link between a user id and a group id, with boxed Boolean flags for acceptance,
 * hidden state and admin role.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import edu.gallavan.studiokit.bll.BaseModel;

public class Member extends BaseModel
{
    //<editor-fold desc="Serializable">
    private static final long serialVersionUID = -6948581968792779976L;
    //</editor-fold>

    //<editor-fold desc="Private Fields">
    @SerializedName("GroupId")
    private Integer groupId;
    @SerializedName("UserId")
    private Integer userId;
    @SerializedName("IsAccepted")
    private Boolean isAccepted;
    @SerializedName("Hidden")
    private Boolean hidden;
    @SerializedName("IsAdmin")
    private Boolean isAdmin;
    //</editor-fold>

    //<editor-fold desc="Accessors">
    public Integer getGroupId()
    {
        return groupId;
    }

    public void setGroupId(Integer groupId)
    {
        this.groupId = groupId;
    }

    public Integer getUserId()
    {
        return userId;
    }

    public void setUserId(Integer userId)
    {
        this.userId = userId;
    }

    /**
     * Returns the boxed value unchanged, so it is null when IsAccepted was absent from the JSON,
     * and unboxing it in a condition would then throw NullPointerException. The same holds for
     * isHidden and isAdmin.
     */
    public Boolean isAccepted()
    {
        return isAccepted;
    }

    public void setIsAccepted(Boolean accepted)
    {
        isAccepted = accepted;
    }

    public Boolean isHidden()
    {
        return hidden;
    }

    /**
     * The setter is named setIsHidden, while the field and the JSON key use hidden.
     */
    public void setIsHidden(Boolean hidden)
    {
        this.hidden = hidden;
    }

    public Boolean isAdmin()
    {
        return isAdmin;
    }

    public void setIsAdmin(Boolean admin)
    {
        isAdmin = admin;
    }
    //</editor-fold>
}

package edu.gallavan.studiokit.bll;

import com.google.gson.annotations.SerializedName;
import com.j256.ormlite.field.DatabaseField;

import edu.gallavan.studiokit.dal.BaseRepo;

import java.io.Serializable;
import java.util.Date;

/**
 * A record of the API server, identified by its Id.
 */
public class BaseModel implements Serializable {

    private static final long serialVersionUID = 5730167291862318441L;

    /**
     * Also the ORMLite primary key column; may be null, as for a record not yet saved.
     */
    @SerializedName("Id")
    @DatabaseField(columnName = BaseRepo.ID_COLUMN, id = true)
    protected Integer id;

    /**
     * Has no DatabaseField, so it is filled from JSON only and never stored.
     */
    @SerializedName("$type")
    protected String type;

    @SerializedName("CreatedDate")
    protected Date createdDate;

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public Integer getIdInteger() {
        return id;
    }

    /**
     * The server's type name of the record, for records that may be of several types.
     */
    public String getType() {
        return type;
    }

    public Date getCreatedDate() {
        return createdDate;
    }
}

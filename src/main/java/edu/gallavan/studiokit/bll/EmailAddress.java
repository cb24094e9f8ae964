package edu.gallavan.studiokit.bll;

import com.google.gson.annotations.SerializedName;

public class EmailAddress extends BaseModel {

    private static final long serialVersionUID = 2520718367113525045L;

    @SerializedName("Address")
    private String address;

    @SerializedName("IsDefault")
    public boolean isDefault;

    public String getAddress() {
        return address;
    }
}

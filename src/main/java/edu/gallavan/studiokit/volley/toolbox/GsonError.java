package edu.gallavan.studiokit.volley.toolbox;

import com.google.gson.annotations.SerializedName;

/**
 * The OAuth-style error fields that a response body may carry.
 */
public class GsonError {

    @SerializedName("error")
    private String error;

    @SerializedName("error_description")
    private String errorDescription;

    public String getError() {
        return error;
    }

    public String getErrorDescription() {
        return errorDescription;
    }
}

/*
 * A video resource carrying a stream URL string, an encoded date and an encoded flag, all mapped
 * by Gson under the keys shown.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

import java.util.Date;

public class StreamingVideoResource extends VideoResource
{
    //<editor-fold desc="Serializable">
    private static final long serialVersionUID = 1293922758543340289L;
    //</editor-fold>

    //<editor-fold desc="Private Members">
    @SerializedName("UrlString")
    private String urlString;
    /**
     * Gson parses this into a java.util.Date, so the JSON must use a date format that the Gson
     * instance accepts.
     */
    @SerializedName("EncodedDate")
    private Date encodedDate;
    @SerializedName("IsEncoded")
    private Boolean isEncoded;
    //</editor-fold>

    //<editor-fold desc="Public Accessors">
    public String getUrlString()
    {
        return urlString;
    }

    public void setUrlString(String urlString)
    {
        this.urlString = urlString;
    }

    public Date getEncodedDate()
    {
        return encodedDate;
    }

    public void setEncodedDate(Date encodedDate)
    {
        this.encodedDate = encodedDate;
    }

    /**
     * Returns the boxed flag, which is null when IsEncoded was absent; Boolean.TRUE.equals avoids
     * an unboxing NullPointerException.
     */
    public Boolean isEncoded()
    {
        return isEncoded;
    }

    public void setIsEncoded(Boolean isEncoded)
    {
        this.isEncoded = isEncoded;
    }
    //</editor-fold>
}

/*
 * A streaming video resource that adds one extra string, the entry id, which Gson reads and writes
 * under the JSON key KalturaEntryId.
 */
package edu.gallavan.passport.models.bll;

import com.google.gson.annotations.SerializedName;

public class KalturaResource extends StreamingVideoResource
{
    //<editor-fold desc="Serializable">
    private static final long serialVersionUID = 9035916516671823924L;
    //</editor-fold>

    //<editor-fold desc="Private Members">
    @SerializedName("KalturaEntryId")
    private String kalturaEntryId;
    //</editor-fold>

    //<editor-fold desc="Public Accessors">
    public String getKalturaEntryId()
    {
        return kalturaEntryId;
    }

    public void setKalturaEntryId(String kalturaEntryId)
    {
        this.kalturaEntryId = kalturaEntryId;
    }
    //</editor-fold>
}

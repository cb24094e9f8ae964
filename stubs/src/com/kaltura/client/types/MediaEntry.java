/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client.types;

import com.kaltura.client.enums.MediaType;

public class MediaEntry {

    private String id;
    private String name;
    private Integer mediaType;
    private String categories;
    private Integer accessControlId;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setMediaType(MediaType mediaType) {
        this.mediaType = mediaType.getValue();
    }

    public Integer getMediaType() {
        // This gives the number, where Kaltura's MediaEntry gives the MediaType itself.
        return mediaType;
    }

    public String getCategories() {
        return categories;
    }

    public void setCategories(String categories) {
        this.categories = categories;
    }

    public Integer getAccessControlId() {
        return accessControlId;
    }

    public void setAccessControlId(int accessControlId) {
        this.accessControlId = accessControlId;
    }
}

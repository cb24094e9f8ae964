/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client.services;

import com.kaltura.client.types.MediaEntry;
import com.kaltura.client.types.UploadedFileTokenResource;
import com.kaltura.client.utils.request.RequestBuilder;

public class MediaService {

    public static RequestBuilder<MediaEntry, MediaEntry, Object> add(MediaEntry entry) {
        // Only these four entry fields are sent, while Kaltura's client sends every field set on
        // the entry.
        return new RequestBuilder<MediaEntry, MediaEntry, Object>(MediaEntry.class, "media", "add")
                .addParam("entry[objectType]", "KalturaMediaEntry")
                .addParam("entry[name]", entry.getName())
                .addParam("entry[mediaType]", entry.getMediaType())
                .addParam("entry[categories]", entry.getCategories())
                .addParam("entry[accessControlId]", entry.getAccessControlId());
    }

    public static RequestBuilder<MediaEntry, MediaEntry, Object> addContent(String entryId, UploadedFileTokenResource resource) {
        return new RequestBuilder<MediaEntry, MediaEntry, Object>(MediaEntry.class, "media", "addContent")
                .addParam("entryId", entryId)
                .addParam("resource[objectType]", "KalturaUploadedFileTokenResource")
                .addParam("resource[token]", resource.getToken());
    }
}

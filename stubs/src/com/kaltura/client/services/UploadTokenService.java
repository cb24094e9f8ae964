/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client.services;

import com.kaltura.client.types.UploadToken;
import com.kaltura.client.utils.request.RequestBuilder;

import java.io.File;

public class UploadTokenService {

    public static RequestBuilder<UploadToken, UploadToken, Object> add() {
        return new RequestBuilder<UploadToken, UploadToken, Object>(UploadToken.class, "uploadtoken", "add")
                .addParam("uploadToken[objectType]", "KalturaUploadToken");
    }

    public static RequestBuilder<UploadToken, UploadToken, Object> upload(String uploadTokenId, File file) {
        return new RequestBuilder<UploadToken, UploadToken, Object>(UploadToken.class, "uploadtoken", "upload")
                .addParam("uploadTokenId", uploadTokenId)
                .setFile(file);
    }
}

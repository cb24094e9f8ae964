/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client.utils.response.base;

import com.kaltura.client.types.APIException;

public class Response<T> {

    public T results;
    public APIException error;

    public Response(T results, APIException error) {
        this.results = results;
        this.error = error;
    }

    public boolean isSuccess() {
        return error == null;
    }
}

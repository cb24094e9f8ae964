/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client.utils.request;

import com.kaltura.client.Client;
import com.kaltura.client.types.APIException;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.Response;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * One api_v3 call: its service, action, parameters and, for uploads, the file. R and S are the
 * response and builder types of the real client, unused here.
 */
public class RequestBuilder<T, R, S> {

    final Class<T> mType;
    final String mService;
    final String mAction;
    final Map<String, String> mParams = new LinkedHashMap<>();
    File mFile;
    Client mClient;
    private OnCompletion<Response<T>> mCompletion;

    public RequestBuilder(Class<T> type, String service, String action) {
        mType = type;
        mService = service;
        mAction = action;
    }

    public RequestBuilder<T, R, S> addParam(String name, Object value) {
        if (value != null) {
            mParams.put(name, String.valueOf(value));
        }
        return this;
    }

    public RequestBuilder<T, R, S> setFile(File file) {
        mFile = file;
        return this;
    }

    public RequestBuilder<T, R, S> setCompletion(OnCompletion<Response<T>> completion) {
        mCompletion = completion;
        return this;
    }

    /** Binds the call to the client whose endpoint and session it uses. */
    public RequestBuilder<T, R, S> build(Client client) {
        mClient = client;
        return this;
    }

    void complete(T result, APIException error) {
        if (mCompletion != null) {
            mCompletion.onComplete(new Response<>(result, error));
        }
    }
}

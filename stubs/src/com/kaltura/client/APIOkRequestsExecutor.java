/*
 * Stand-in for the Kaltura client (new API), which is not served here: only the members that
 * KalturaHelper and SubmissionHelper call. Requests go to the configured endpoint as Kaltura's
 * api_v3 calls (service/action with form parameters, uploads as multipart) and JSON answers.
 */
package com.kaltura.client;

import com.kaltura.client.utils.request.RequestBuilder;
import com.kaltura.client.utils.request.RequestCall;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Sends queued calls one after another on a background thread. */
public class APIOkRequestsExecutor {

    private static APIOkRequestsExecutor sExecutor;
    private final ExecutorService mThread = Executors.newSingleThreadExecutor();

    public static synchronized APIOkRequestsExecutor getExecutor() {
        if (sExecutor == null) {
            sExecutor = new APIOkRequestsExecutor();
        }
        return sExecutor;
    }

    public void queue(final RequestBuilder<?, ?, ?> request) {
        mThread.execute(new Runnable() {
            @Override
            public void run() {
                RequestCall.send(request);
            }
        });
    }
}

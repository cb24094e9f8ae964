/*
 * Chains Kaltura API requests through small promise objects. A root RequestPromise wraps one
 * RequestBuilder, and then or thenAdditional returns a child that keeps its parent and a factory
 * for building the next request from the parent's result. Nothing runs until run: each child first
 * runs its parent and builds and queues its own request only inside the parent's success callback,
 * so requests execute one after another. Failures pass through errorWrap wrappers, which stop the
 * chain at the nearest promise holding an onError handler or else forward the error down to run,
 * where it is logged. Every queued request goes through getInstance, which generates a fresh admin
 * session on the shared client.
 */
package edu.gallavan.passport.util;

import com.kaltura.client.APIOkRequestsExecutor;
import com.kaltura.client.Client;
import com.kaltura.client.Configuration;
import com.kaltura.client.ServiceResponseTypeFormat;
import com.kaltura.client.enums.SessionType;
import com.kaltura.client.types.APIException;
import com.kaltura.client.utils.request.RequestBuilder;
import com.kaltura.client.utils.response.OnCompletion;
import com.kaltura.client.utils.response.base.Response;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.studiokit.StudioKit;

public class KalturaHelper {
    private static final String TAG = KalturaHelper.class.getSimpleName();

    private static Configuration sKalturaConfiguration;
    private static Client sKalturaClient;

    /**
     * Builds the next request from the previous promise's result.
     */
    interface NextRequest<PrevT, NextT> {
        RequestBuilder<NextT, ?, ?> buildReq(PrevT val);
    }

    /**
     * Like NextRequest but also derives a value that travels with the next result.
     */
    interface NextRequestAdditional<PrevT, NextT, AdditionalT> {
        RequestBuilder<NextT, ?, ?> buildReq(PrevT val);
        AdditionalT buildAdditional(PrevT val);
    }

    /**
     * Produces the next response paired with a value computed from the previous result before the
     * next request is queued.
     */
    static class NextRequestAdditionalPromise<PrevT, T, AdditionalT> extends RequestPromise<ResponseAdditional<T, AdditionalT>> {
        private RequestPromise<PrevT> mParent;
        private NextRequestAdditional<PrevT, T, AdditionalT> mNextReq;

        @Override
        void runWithCompletion(final OnCompletion<Response<ResponseAdditional<T, AdditionalT>>> innerCompletion) {
            // errorWrap here checks this child's handler, and the parent wraps the callback again
            // with its own. A parent failure therefore goes to the parent's onError if set,
            // otherwise to this child's, otherwise to innerCompletion as a failed response.
            mParent.runWithCompletion(
                    errorWrap(new OnCompletion<Response<PrevT>>() {
                        @Override
                        public void onComplete(Response<PrevT> item) {
                            RequestBuilder<T, ?, ?> reqBuilder = mNextReq.buildReq(item.results);
                            // Both the request and the extra value are built from the same
                            // previous result.
                            AdditionalT additional = mNextReq.buildAdditional(item.results);
                            reqBuilder.setCompletion(
                                    additionalResponseCompletion(errorWrap(innerCompletion),
                                            additional));
                            execute(reqBuilder);
                        }
                    },innerCompletion)
            );
        }

        NextRequestAdditionalPromise(RequestPromise<PrevT> parent, NextRequestAdditional<PrevT, T, AdditionalT> nextReq) {
            // No builder of its own: runWithCompletion is overridden and takes its request from
            // mNextReq.
            super(null);
            mParent = parent;
            mNextReq = nextReq;
        }

        /**
         * Repackages the next response into a pair with the extra value. item.error is carried
         * over so the wrapper around this callback can still route a failure.
         */
        private OnCompletion<Response<T>> additionalResponseCompletion(
                final OnCompletion<Response<ResponseAdditional<T, AdditionalT>>> wrappedCompletion,
                final AdditionalT additional) {
            return new OnCompletion<Response<T>>() {
                @Override
                public void onComplete(Response<T> item) {
                    Response<ResponseAdditional<T, AdditionalT>> adResp =
                            new Response<>(
                                    new ResponseAdditional<>(item.results, additional),
                                    item.error
                            );
                    wrappedCompletion.onComplete(adResp);
                }
            };
        }


    }

    static class NextRequestPromise<PrevT, T> extends RequestPromise<T> {
        private RequestPromise<PrevT> mParent;
        private NextRequest<PrevT, T> mNextReq;

        NextRequestPromise(RequestPromise<PrevT> parent, NextRequest<PrevT, T> nextReq) {
            // Same as above: the builder comes from mNextReq when the parent succeeds.
            super(null);
            mParent = parent;
            mNextReq = nextReq;
        }

        @Override
        void runWithCompletion(final OnCompletion<Response<T>> innerCompletion) {
            mParent.runWithCompletion(
                errorWrap(new OnCompletion<Response<PrevT>>() {
                    @Override
                    public void onComplete(Response<PrevT> item) {
                        RequestBuilder<T, ?, ?> reqBuilder = mNextReq.buildReq(item.results);
                        // The wrapper uses this child's onError, so a failure of this step is
                        // handled here or forwarded to the caller's completion.
                        reqBuilder.setCompletion(errorWrap(innerCompletion));
                        execute(reqBuilder);
                    }
                }, innerCompletion)
            );
        }

    }

    public static class ResponseAdditional<RespT, AdditionalT> {
        public RespT resp;
        public AdditionalT additional;

        /**
         * Private constructor: pairs are created only inside KalturaHelper.
         */
        private ResponseAdditional(RespT resp, AdditionalT additional) {
            this.resp = resp;
            this.additional = additional;
        }
    }

    public static class RequestPromise<T> {
        private RequestBuilder<T, ?, ?> mBuilder;
        private OnCompletion<APIException> mOnError;

        public RequestPromise(RequestBuilder<T, ?, ?> reqBuilder) {
            this.mBuilder = reqBuilder;
        }

        /**
         * The root of a chain: it sets the wrapped completion on its own builder and queues it.
         */
        void runWithCompletion(final OnCompletion<Response<T>> innerCompletion) {
            mBuilder.setCompletion(errorWrap(innerCompletion));
            execute(mBuilder);
        }

        /**
         * Replaces any earlier handler and returns this for chaining. Once set, errors stop here
         * and later steps and run's callback are never invoked.
         */
        public RequestPromise<T> onError(OnCompletion<APIException> onError) {
            mOnError = onError;
            return this;
        }

        <RespT, FallbackT> OnCompletion<Response<RespT>> errorWrap(
                final OnCompletion<Response<RespT>> onCompletion,
                final OnCompletion<Response<FallbackT>> fallback) {
            // Success goes to onCompletion. Failure goes to this promise's onError if set,
            // otherwise to fallback as a response with null results and the same error, so the
            // next wrapper in the chain can decide.
            return
                    new OnCompletion<Response<RespT>>() {
                        @Override
                        public void onComplete(Response<RespT> item) {
                            if (item.isSuccess())
                                onCompletion.onComplete(item);
                            else if (mOnError != null)
                                mOnError.onComplete(item.error);
                            else
                                fallback.onComplete(new Response<FallbackT>(null, item.error));
                        }
                    };
        }

        <RespT> OnCompletion<Response<RespT>> errorWrap(final OnCompletion<Response<RespT>> onCompletion) {
            // The same callback serves as fallback, so an unhandled error continues down to the
            // caller.
            return errorWrap(onCompletion, onCompletion);
        }

        /**
         * Lazy: the child only records the parent and factory, and nothing executes until run.
         */
        public <NextT> RequestPromise<NextT> then(NextRequest<T, NextT> nextReq) {
            return new NextRequestPromise<>(this, nextReq);
        }

        public <NextT, AdditionalT> RequestPromise<ResponseAdditional<NextT, AdditionalT>>
            thenAdditional(NextRequestAdditional<T, NextT, AdditionalT> nextReq) {

            return new NextRequestAdditionalPromise<>(this, nextReq);
        }

        /**
         * Starts the whole chain. Only successful results reach onCompletion; an error that no
         * onError handled is logged and onCompletion is never called.
         */
        public void run(final OnCompletion<T> onCompletion) {
            runWithCompletion(new OnCompletion<Response<T>>() {
                @Override
                public void onComplete(Response<T> item) {
                    if (item.isSuccess()) {
                        onCompletion.onComplete(item.results);
                    } else {
                        StudioKit.errorLog(TAG, "Unhandled Promise Error: ", item.error);
                    }
                }
            });
        }
    }

    /**
     * Synchronized lazy setup of one shared configuration (XML responses) and one shared client. A
     * new admin session is generated and set on every call, even when the client exists. If
     * generation throws, the error is logged and the client keeps whatever session it had before.
     */
    public static synchronized Client getInstance() {
        if (sKalturaConfiguration == null){
            sKalturaConfiguration = new Configuration();
            sKalturaConfiguration.setEndpoint(PassportApplication.KALTURA_ENDPOINT);
            sKalturaConfiguration.setServiceResponseTypeFormat(ServiceResponseTypeFormat.RESPONSE_TYPE_XML);
        }

        if (sKalturaClient == null) {
            sKalturaClient = new Client(sKalturaConfiguration);
        }
        try {
            String kSession = sKalturaClient.generateSessionV2(
                    PassportApplication.KALTURA_ADMIN_SECRET,
                    "Passport",
                    SessionType.ADMIN,
                    PassportApplication.KALTURA_PARTNER_ID,
                    PassportApplication.KALTURA_SESSION_EXPIRY,
                    "");
            sKalturaClient.setSessionId(kSession);
        }
        catch (Exception e) {
            StudioKit.errorLog(TAG, "error generating Kaltura session", e);
        }

        return sKalturaClient;
    }

    /**
     * Each request is built against getInstance, so every queued request triggers a new session.
     * The executor's queue runs it asynchronously and reports through the builder's completion.
     */
    public static void execute(RequestBuilder<?, ?, ?> reqBuilder) {
        APIOkRequestsExecutor executor = APIOkRequestsExecutor.getExecutor();
        executor.queue(reqBuilder.build(KalturaHelper.getInstance()));
    }
}

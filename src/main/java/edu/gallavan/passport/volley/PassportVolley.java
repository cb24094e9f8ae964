/*
 * Routes the app's Volley traffic through two queues: a main one for ordinary requests and a
 * separate one used only for OAuth token refresh. addToSecureQueue attaches the stored
 * authorization header, or, when only a login account is known, first calls
 * requestTokenWithRefresh and passes along the waiting request. A successful refresh saves the
 * token, cancels the other tagged refresh requests so their cancel listeners resubmit their own
 * requests, and resubmits its own. A rejected refresh logs out through the current activity, or
 * sets sessionExpired so the next setContext does it. init must run before any queue getter, and
 * all state is static and shared.
 */
package edu.gallavan.passport.volley;

import android.app.Activity;
import android.content.Context;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Token;
import edu.gallavan.passport.volley.toolbox.BitmapLruCache;
import edu.gallavan.passport.volley.toolbox.FakeImageCache;
import edu.gallavan.passport.volley.toolbox.GsonError;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.passport.volley.toolbox.PassportRequest;
import edu.gallavan.studiokit.StudioKit;

import java.util.AbstractMap;
import java.util.LinkedHashMap;
import java.util.Map;

public class PassportVolley
{
    private static PassportApplication mApplication;

    /**
     * Activity used for logout; while it is null, logout is deferred through sessionExpired.
     */
    private static Context mContext;

    /**
     * Kept apart so cancelAllRequests, which clears only the main queue, leaves refresh requests
     * running, and cancelAll on the refresh tag leaves app requests alone.
     */
    private static RequestQueue mRequestQueue, mTokenRefreshQueue;

    private static ImageLoader mImageLoader, mImageLoaderNoMemCache;

    /**
     * Parse errors keyed by request tag, created lazily by getErrorList.
     */
    private static Map<Object, GsonError> mErrorList;

    /**
     * refreshingToken is set by requestTokenWithRefresh and cleared by a successful refresh or
     * finishedLoggingOut; isLoggingOut stops cancel listeners from resubmitting; sessionExpired
     * records a logout waiting for a context.
     */
    private static boolean refreshingToken = false, isLoggingOut = false, sessionExpired = false;

    private static final String TOKEN_REFRESH_TAG = "token_refresh_tag";

    // Static helper, not meant to be instantiated
    private PassportVolley()
    {
    }

    /**
     * Builds both queues and the loader that has no memory cache; the cached loader is built on
     * first use instead.
     */
    public static void init(PassportApplication application)
    {
        mApplication = application;
        mRequestQueue = Volley.newRequestQueue(mApplication);
        mTokenRefreshQueue = Volley.newRequestQueue(mApplication);
        mImageLoaderNoMemCache = new ImageLoader(mRequestQueue, new FakeImageCache());
    }

    public static void setContext(Activity context)
    {
        // Context used for handling logout
        mContext = context;

        // If the session expired, finish logout immediately
        if (sessionExpired)
        {
            // isLoggingOut is set before requests are canceled, so a refresh request canceled
            // afterwards does not resubmit its original request.
            sessionExpired = false;
            isLoggingOut = true;
            cancelAllRequests();
            mApplication.handleLogout(context, true);
        }
    }

    public static void clearContext()
    {
        mContext = null;
    }

    /**
     * Clearing refreshingToken lets setAuthorizationHeader add the header again after the next
     * login.
     */
    public static void finishedLoggingOut()
    {
        isLoggingOut = false;
        refreshingToken = false;
    }

    public static RequestQueue getRequestQueue()
    {
        if (mRequestQueue != null)
        {
            return mRequestQueue;
        }
        else
        {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    private static RequestQueue getRefreshQueue()
    {
        if (mTokenRefreshQueue != null)
        {
            return mTokenRefreshQueue;
        }
        else
        {
            throw new IllegalStateException("RequestQueue not initialized");
        }
    }

    public static ImageLoader getImageLoaderNoMemCache()
    {
        if (mImageLoaderNoMemCache != null)
            return mImageLoaderNoMemCache;
        else
            throw new IllegalStateException("ImageLoader not initialized");
    }

    /**
     * Built lazily on the main queue with a BitmapLruCache, so it needs init to have run first.
     */
    public static ImageLoader getImageLoader()
    {
        if (mImageLoader == null)
            mImageLoader = new ImageLoader(getRequestQueue(), new BitmapLruCache());
        return mImageLoader;
    }

    /**
     * Reports only the loader built in init; the cached loader may still be null when this returns
     * true.
     */
    public static boolean isImageLoaderInitialized()
    {
        return mImageLoaderNoMemCache != null;
    }

    public static Map<Object, GsonError> getErrorList()
    {
        if (mErrorList == null)
        {
            mErrorList = new LinkedHashMap<Object, GsonError>();
        }
        return mErrorList;
    }

    /**
     * Read-and-remove, so each stored error is returned once and a second call for the same key
     * returns null.
     */
    public static GsonError getErrorFromList(Object key)
    {
        GsonError e = PassportVolley.getErrorList().get(key);
        PassportVolley.getErrorList().remove(key);
        return e;
    }

    /**
     * A new error for a key replaces the one already stored under it.
     */
    public static void addToErrorList(Object key, GsonError e)
    {
        PassportVolley.getErrorList().put(key, e);
    }

    public static Boolean addToSecureQueue(Request request)
    {
        // Both a missing network and a request that is not a PassportRequest show the no-network
        // alert and return false.
        if (!StudioKit.isNetworkAvailable(mApplication) || !(request instanceof PassportRequest))
        {
            PassportApplication.sendCroutonBroadcast(mApplication.getString(R.string.no_network_error),
                    PassportApplication.STYLE_ALERT, mApplication);
            return false;
        }

        // handle token refresh/login
        mApplication.loadLoginAccountFromPrefs();
        // With account and token the request is queued now; with an account but no token it waits
        // for a refresh and true is still returned; with no account nothing is queued and false is
        // returned.
        if ((PassportApplication.getLoginAccount() != null) && (PassportApplication.getUserToken() != null))
        {
            setAuthorizationHeader((PassportRequest) request);
            getRequestQueue().add(request);
        }
        else if (PassportApplication.getLoginAccount() != null)
        {
            requestTokenWithRefresh(request);
        }
        else
            return false;

        return true;
    }

    /**
     * Queues without any authorization header; only network availability is checked.
     */
    public static Boolean addToInsecureQueue(Request request)
    {
        if (StudioKit.isNetworkAvailable(mApplication))
        {
            getRequestQueue().add(request);
            return true;
        }

        PassportApplication.sendCroutonBroadcast(mApplication.getString(R.string.no_network_error),
                PassportApplication.STYLE_ALERT, mApplication);
        return false;
    }

    private static void setAuthorizationHeader(PassportRequest request)
    {
        // While a refresh is running no header is added, so a request queued then goes out without
        // one.
        if (!refreshingToken)
        {
            request.addHeader(mApplication.getString(R.string.authorizationLabel),
                    PassportApplication.getSecureHeaderValue());
        }
    }

    private static Response.Listener<Token> tokenRequestSuccessListener(final Request request)
    {
        return new Response.Listener<Token>()
        {
            @Override
            public void onResponse(Token token)
            {
                // A response with no access token is treated the same as a rejected refresh and
                // ends in logout.
                if (token.getAccessToken() != null)
                {
                    // store refreshed token in local storage
                    PassportApplication.saveUserToken(token);
                    refreshingToken = false;
                    // The other waiting refresh requests, once canceled, resubmit their own
                    // requests through addToSecureQueue, which now finds the saved token.
                    getRefreshQueue().cancelAll(TOKEN_REFRESH_TAG);

                    // Null when requestTokenWithRefresh was called with no request to resubmit.
                    if (request != null)
                    {
                        addToSecureQueue(request);
                    }
                }
                else
                {
                    // Set before cancelAll so the canceled refresh requests do not resubmit.
                    isLoggingOut = true;
                    getRefreshQueue().cancelAll(TOKEN_REFRESH_TAG);

                    if (mContext != null)
                    {
                        cancelAllRequests();
                        mApplication.handleLogout(mContext, true);
                    }
                    else
                    {
                        sessionExpired = true;
                    }
                }
            }
        };
    }

    private static Response.ErrorListener tokenRequestErrorListener(final Request request)
    {
        return new Response.ErrorListener()
        {
            @Override
            public void onErrorResponse(VolleyError volleyError)
            {
                StudioKit.errorLog(PassportVolley.class.getSimpleName(), volleyError.getMessage());

                // Refresh token again if there was a network error
                if (volleyError instanceof NetworkError)
                {
                    // Each NetworkError starts one more refresh for the same request; no attempt
                    // count is kept here.
                    requestTokenWithRefresh(request);
                }
                else
                {
                    isLoggingOut = true;
                    getRefreshQueue().cancelAll(TOKEN_REFRESH_TAG);

                    if (mContext != null)
                    {
                        cancelAllRequests();
                        mApplication.handleLogout(mContext, true);
                    }
                    else
                    {
                        sessionExpired = true;
                    }
                }
            }
        };
    }

    private static RefreshRequestCancelListener tokenRequestCancelListener(final Request request)
    {
        return new RefreshRequestCancelListener()
        {
            @Override
            public void onRequestCanceled()
            {
                // Skipped during logout; otherwise the original request goes back through the
                // secure path.
                if (!isLoggingOut)
                {
                    addToSecureQueue(request);
                }
            }
        };
    }

    public static void requestTokenWithRefresh(Request request)
    {
        // Set first so requests queued during the refresh skip the header; every call adds a new
        // refresh request, and they share one tag.
        refreshingToken = true;

        // build refresh request with the appropriate stored token
        String oauthType = "";
        // Selects the token endpoint: by default the URL is DOMAIN_ROOT plus "/oauth/token", and
        // for this account type an extra segment is placed before "token".
        if (PassportApplication.getLoginAccount() == PassportApplication.Account.Purdue)
        {
            oauthType = "careeraccount";
        }
        GsonRequest<Token> refreshTokenRequest = new GsonRequest<Token>(
                Request.Method.POST,
                PassportApplication.DOMAIN_ROOT + "/oauth/" + oauthType + "token",
                Token.class,
                tokenRequestSuccessListener(request),
                tokenRequestErrorListener(request),
                tokenRequestCancelListener(request)
        );

        // build oauth parameters
        AbstractMap<String, String> params = new LinkedHashMap<String, String>(5);
        // Standard OAuth refresh_token grant, sent as form parameters through
        // PassportRequest.getParams.
        params.put("grant_type", "refresh_token");
        params.put("client_id", "YOUR_CLIENT_ID");
        params.put("client_secret", "YOUR_CLIENT_SECRET");

        // grab stored user token
        Token userToken;
        // Falls back to preferences when no token is held in memory.
        if (PassportApplication.getUserToken() != null)
        {
            userToken = PassportApplication.getUserToken();
        }
        else
        {
            userToken = Token.getFromPreferences(mApplication);
        }

        params.put("refresh_token", userToken.getRefreshToken());
        refreshTokenRequest.setParams(params);

        // remove the default auth header
        refreshTokenRequest.removeHeader("Authorization");

        // set priority, tag, and retry policy
        refreshTokenRequest.setPriority(Request.Priority.IMMEDIATE);
        // The shared tag lets one success or failure cancel every pending refresh at once.
        refreshTokenRequest.setTag(TOKEN_REFRESH_TAG);
        // By DefaultRetryPolicy the timeout grows by 1.5 times itself on each retry: 10000, 25000,
        // 62500, then 156250 ms.
        refreshTokenRequest.setRetryPolicyArguments(10000, 3, 1.5f);
        getRefreshQueue().add(refreshTokenRequest);
    }

    public interface RefreshRequestCancelListener
    {
        public void onRequestCanceled();
    }

    /**
     * Null entries are skipped, and no tags at all is a no-op.
     */
    public static void cancelRequestsByTag(String... tags)
    {
        if (tags != null && tags.length > 0)
        {
            RequestQueue queue = PassportVolley.getRequestQueue();
            for (String tag : tags)
            {
                if (tag != null) queue.cancelAll(tag);
            }
        }
    }

    private static void cancelAllRequests()
    {
        // A filter that returns true cancels every request on the main queue.
        PassportVolley.getRequestQueue().cancelAll(new RequestQueue.RequestFilter()
        {
            @Override
            public boolean apply(Request<?> request)
            {
                return true;
            }
        });
    }

    /**
     * Empties the main queue's response cache.
     */
    public static void clearCache()
    {
        PassportVolley.getRequestQueue().getCache().clear();
    }

}

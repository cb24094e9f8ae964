/*
 * Base request class that holds extra headers, form params, a priority override, retry settings
 * and the response listener. An optional cancel listener supports the token-refresh flow in
 * PassportVolley. An AuthFailureError sends the request into a token refresh instead of to its
 * error listener.
 */
package edu.gallavan.passport.volley.toolbox;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.volley.PassportVolley;

import java.util.AbstractMap;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.Map;

abstract public class PassportRequest<T> extends Request<T>
{
    /**
     * Both stay null until set; getParams then returns null, and Volley sends no form body.
     */
    private AbstractMap<String, String> mParams, mHeaders;

    /**
     * Set on this request alone; null reports the base priority.
     */
    private Priority mPriority;

    private final Response.Listener<T> mListener;

    private PassportVolley.RefreshRequestCancelListener cancelListener;

    public PassportRequest(int method, String url, Response.Listener<T> listener,
                           Response.ErrorListener errorListener)
    {
        super(method, url, errorListener);
        mListener = listener;
        // The default is a 7.5 s timeout with 2 retries and no backoff growth.
        setRetryPolicyArguments(7500, 2, 1.0f);
    }

    public PassportRequest(int method, String url, Response.Listener<T> listener,
                           Response.ErrorListener errorListener,
                           PassportVolley.RefreshRequestCancelListener cancelListener)
    {
        this(method, url, listener, errorListener);
        this.cancelListener = cancelListener;
    }

    public void addHeader(String key, String value)
    {
        // A null or empty key or value is dropped silently.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value))
        {
            if (mHeaders == null)
                mHeaders = new LinkedHashMap<String, String>(10);
            mHeaders.put(key, value);
        }
    }

    public void removeHeader(String key)
    {
        if (mHeaders != null && key != null)
        {
            mHeaders.remove(key);
        }
    }

    @Override
    protected void deliverResponse(T response)
    {
        mListener.onResponse(response);
    }

    @Override
    protected Map<String, String> getParams()
    {
        return mParams;
    }

    public void setParams(final AbstractMap<String, String> params)
    {
        mParams = params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError
    {
        Map<String, String> headers = super.getHeaders();
        if (mHeaders != null && !mHeaders.isEmpty())
        {
            // The base headers may be an immutable empty map, so a fresh map is used before
            // merging; on a clash the value from this request wins.
            if (headers == null || headers.equals(Collections.emptyMap()))
            {
                headers = new LinkedHashMap<String, String>(10);
            }
            headers.putAll(mHeaders);
        }
        return headers;
    }

    @Override
    public Priority getPriority()
    {
        if (mPriority == null)
            return super.getPriority();
        return mPriority;
    }

    public void setPriority(final Priority priority)
    {
        mPriority = priority;
    }

    /**
     * Sets the RetryPolicy, using defaults for missing or invalid values.
     *
     * @param timeoutMs socket timeout in milliseconds
     * @param maxNumRetries maximum number of retries
     * @param backoffMultiplier backoff multiplier
     */
    public void setRetryPolicyArguments(final Integer timeoutMs, final Integer maxNumRetries, final Float backoffMultiplier)
    {
        // Bad values fall back to defaults: setRetryPolicyArguments(0, 0, -2f) gives 2500 ms, 1
        // retry and 1.0; the null checks come first so unboxing cannot fail.
        final int timeout =
                (timeoutMs == null || timeoutMs.equals(0) || timeoutMs < 1) ? 2500 : timeoutMs;
        final int numRetries =
                (maxNumRetries == null || maxNumRetries.equals(0) || maxNumRetries < 1) ? 1 : maxNumRetries;
        final float backoffMult =
                (backoffMultiplier == null || backoffMultiplier.equals(Float.NaN) || backoffMultiplier < 0) ? 1.0f : backoffMultiplier;
        setRetryPolicy(new DefaultRetryPolicy(timeout, numRetries, backoffMult));
    }

    @Override
    public void cancel()
    {
        // The listener fires on cancel, including cancelAll by tag, which is how waiting refresh
        // requests resubmit their original request. A refresh that already has its answer, and
        // resubmits its request from there, resubmits nothing here.
        super.cancel();
        if (cancelListener != null && !hasHadResponseDelivered())
            cancelListener.onRequestCanceled();
    }

    @Override
    public void deliverError(VolleyError error)
    {
        // The request itself goes to requestTokenWithRefresh, which resubmits it after a new token
        // arrives; the error listener is not called for this case.
        if (error instanceof com.android.volley.AuthFailureError)
            PassportVolley.requestTokenWithRefresh(this);
        else
            super.deliverError(error);
    }
}

package edu.gallavan.studiokit.volley.toolbox;

import android.text.TextUtils;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;

import edu.gallavan.studiokit.util.date.DateDeserializer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.AbstractMap;
import java.util.Collections;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Custom Request class providing the functionality to make a JSON request,
 * automatically parsing the returned JSON into a custom java object
 */
public class GsonRequest<T> extends Request<T> {
    /**
     * Params, headers and priority belong to this request alone.
     */
    private AbstractMap<String, String> mParams;
    private AbstractMap<String, String> mHeaders;
    private Priority mPriority;
    private final Class<T> mClazz;
    private final Response.Listener<T> mListener;
    protected Gson mGson;

    /* Optional */
    protected Object mBodyObject;

    /**
     * GsonRequest constructor
     *
     * @param method        the HTTP method
     * @param url           the URL to make the request
     * @param clazz         the object type to convert to POJO; should match the root JSON
     *                      object (e.g. a DateList object if the JSON node is date_list)
     * @param listener      the listener for when the JSON returns successfully
     * @param errorListener the listener for when the request fails
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.mClazz = clazz;
        this.mListener = listener;
        GsonBuilder gsonBuilder = new GsonBuilder();
        // UPPER_CAMEL_CASE maps a Java field myField to a JSON key MyField.
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        gsonBuilder.registerTypeAdapter(Date.class, new DateDeserializer());
        this.mGson = gsonBuilder.create();
        // Three attempts in all, each with a 7.5 s timeout, since a multiplier of 1 does not grow
        // the timeout.
        setRetryPolicyArguments(7500, 2, 1.0f); // 7.5s initial timeout, 2 retries, backoff multiplier 1
    }

    /**
     * GsonRequest constructor
     *
     * @param method        the HTTP method
     * @param url           the URL to make the request
     * @param clazz         the object type to convert to POJO; should match the root JSON
     *                      object (e.g. a DateList object if the JSON node is date_list)
     * @param listener      the listener for when the JSON returns successfully
     * @param errorListener the listener for when the request fails
     * @param gson          the Gson class used to convert the returned JSON to the desired POJO,
     *                      e.g. when deserializing a Date from a String
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Gson gson) {
        this(method, url, clazz, listener, errorListener);
        // Replaces the default Gson, so the Date deserializer from the base constructor is not
        // used unless the supplied Gson has one.
        this.mGson = gson;
    }

    /**
     * GsonRequest constructor
     *
     * @param method        the HTTP method
     * @param url           the URL to make the request
     * @param clazz         the object type to convert to POJO; should match the root JSON
     *                      object (e.g. a DateList object if the JSON node is date_list)
     * @param listener      the listener for when the JSON returns successfully
     * @param errorListener the listener for when the request fails
     * @param bodyObject    the POJO to insert into the body of the request
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Object bodyObject) {
        this(method, url, clazz, listener, errorListener);
        this.mBodyObject = bodyObject;
    }

    /**
     * GsonRequest constructor
     *
     * @param method        the HTTP method
     * @param url           the URL to make the request
     * @param clazz         the object type to convert to POJO; should match the root JSON
     *                      object (e.g. a DateList object if the JSON node is date_list)
     * @param listener      the listener for when the JSON returns successfully
     * @param errorListener the listener for when the request fails
     * @param deserializers a set of deserializers to be used when converting
     *                      the JSON to POJO
     */
    public GsonRequest(int method, String url, Class<T> clazz, Response.Listener<T> listener,
                       Response.ErrorListener errorListener, Map<Object, JsonDeserializer> deserializers) {
        this(method, url, clazz, listener, errorListener);
        GsonBuilder gsonBuilder = new GsonBuilder();
        gsonBuilder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        // Each key is the type its adapter is registered for; the Date deserializer from the base
        // constructor is dropped because a fresh builder is used.
        if (deserializers != null && !deserializers.isEmpty()) {
            for (Map.Entry entry : deserializers.entrySet()) {
                gsonBuilder.registerTypeAdapter((Type) entry.getKey(), entry.getValue());
            }
        }
        this.mGson = gsonBuilder.create();
    }

    /**
     * Adds a map of headers to the request
     *
     * @param headers the map of headers
     */
    public void addHeaders(AbstractMap<String, String> headers) {
        if (headers != null) {
            // Replaces the whole shared header map rather than merging; a null map is ignored.
            mHeaders = headers;
        }
    }

    /**
     * Adds a single header to the request
     *
     * @param key   the name/key of the header
     * @param value the value of the header
     */
    public void addHeader(String key, String value) {
        // Pairs with an empty or null key or value are silently dropped.
        if (!TextUtils.isEmpty(key) && !TextUtils.isEmpty(value)) {
            if (mHeaders == null) {
                mHeaders = new LinkedHashMap<>(10);
            }
            mHeaders.put(key, value);
        }
    }

    @Override
    protected void deliverResponse(T response) {
        mListener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // PUT always sends a JSON body, even when mBodyObject is null; POST sends one only when a
        // body object is set. The body is serialized as its own class, and encoded with the
        // platform default charset.
        if (getMethod() == Method.PUT || (getMethod() == Method.POST && mBodyObject != null)) {
            return mGson.toJson(mBodyObject).getBytes();
        }
        return super.getBody();
    }

    @Override
    public String getBodyContentType() {
        if (getMethod() == Method.PUT || (getMethod() == Method.POST && mBodyObject != null)) {
            // Must use the same condition as getBody so the content type matches the body actually
            // sent.
            return String.format("application/json; charset=%s", "UTF-8".toLowerCase());
        }
        return super.getBodyContentType();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response) {
        try {
            String json = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers));
            // An object is parsed twice: once as the expected type and once as GsonError, so any
            // response with a non-null error field is turned into a VolleyError even if it also
            // parsed as T. An array holds no error field.
            T responseObject = mGson.fromJson(json, mClazz);
            GsonError gsonError = json.trim().startsWith("[") ? null : mGson.fromJson(json, GsonError.class);
            if (gsonError != null) {
                if (gsonError.getError() != null) {
                    VolleyError ve = new VolleyError(gsonError.getError());
                    return Response.error(ve);
                }
            }
            return Response.success(responseObject, HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JsonSyntaxException e) {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    protected Map<String, String> getParams() throws com.android.volley.AuthFailureError {
        return mParams;
    }

    /**
     * Sets the parameters of the request
     *
     * @param params the map of parameters/arguments of the request
     */
    public void setParams(AbstractMap<String, String> params) {
        mParams = params;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> parentParams = super.getHeaders();
        if (mHeaders != null && !mHeaders.isEmpty()) {
            // An empty parent map is replaced with a new map so putAll does not write into a
            // shared immutable empty map.
            if (parentParams == null || parentParams.equals(Collections.emptyMap())) {
                parentParams = new LinkedHashMap<>(10);
            }
            parentParams.putAll(mHeaders);
        }
        return parentParams;
    }

    @Override
    public Priority getPriority() {
        if (mPriority == null) {
            return super.getPriority();
        } else {
            return mPriority;
        }
    }

    /**
     * Sets the priority of the request
     *
     * @param priority the priority to set
     */
    public void setPriority(Priority priority) {
        mPriority = priority;
    }

    /**
     * Sets the retry policy
     */
    public void setRetryPolicyArguments(Integer initialTimeoutMs, Integer maxNumRetries,
                                        Float backoffMultiplier) {
        // Null or values below 1 fall back to 2500 ms; for example, 0 gives 2500.
        int timeoutMs = !(initialTimeoutMs != null && !initialTimeoutMs.equals(0) && initialTimeoutMs >= 1) ?
                2500 : initialTimeoutMs;
        // Null or values below 1 fall back to 1 retry, so zero retries cannot be requested here.
        int numRetries = !(maxNumRetries != null && !maxNumRetries.equals(0) && maxNumRetries >= 1) ?
                1 : maxNumRetries;
        // Null, NaN or negative multipliers fall back to 1.0; zero is accepted.
        float backoff = !(backoffMultiplier != null && !backoffMultiplier.equals(Float.NaN)
                && !(backoffMultiplier < 0)) ?
                1.0f : backoffMultiplier;
        RetryPolicy retryPolicy = new DefaultRetryPolicy(timeoutMs, numRetries, backoff);

        this.setRetryPolicy(retryPolicy);
    }
}

package edu.gallavan.passport.volley.toolbox;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.FieldNamingPolicy;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonSyntaxException;

import edu.gallavan.passport.models.SubmissionStatus;
import edu.gallavan.passport.models.bll.Assessment;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.Notification;
import edu.gallavan.passport.models.bll.Post;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.models.bll.Submission;
import edu.gallavan.passport.models.bll.UserSetting;
import edu.gallavan.passport.util.PolymorphicDeserializer;
import edu.gallavan.passport.util.SubmissionStatusDeserializer;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.util.date.DateDeserializer;

import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;

/**
 * Request that parses JSON responses into mClazz with upper-camel-case field names; parse-level
 * error payloads are stored in PassportVolley's error list under the request tag.
 */
public class GsonRequest<T> extends PassportRequest<T>
{

    private final Class<T> mClazz;

    private Gson mGson;

    private Object mBodyObject;

    /**
     * Make a request and return a parsed object from JSON.
     *
     * @param method Request method
     * @param url Request URL
     * @param clazz Class to which the response should be parsed
     * @param listener Response listener
     * @param errorListener Error listener
     */
    public GsonRequest(final int method, final String url, final Class<T> clazz,
                       final Response.Listener<T> listener, final Response.ErrorListener errorListener)
    {
        super(method, url, listener, errorListener);
        mClazz = clazz;

        // build the gson parser that will be used by subclass types of this request
        GsonBuilder builder = new GsonBuilder();
        // Server field names are upper camel case, e.g. a Java field accessToken maps to JSON key
        // "AccessToken".
        builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);
        builder.registerTypeAdapter(Date.class, new DateDeserializer());
        builder.registerTypeAdapter(Assessment.class, new PolymorphicDeserializer<Assessment>());
        builder.registerTypeAdapter(Challenge.class, new PolymorphicDeserializer<Challenge>());
        builder.registerTypeAdapter(Submission.class, new PolymorphicDeserializer<Submission>());
        builder.registerTypeAdapter(Resource.class, new PolymorphicDeserializer<Resource>());
        builder.registerTypeAdapter(Post.class, new PolymorphicDeserializer<Post>());
        builder.registerTypeAdapter(Notification.class, new PolymorphicDeserializer<Notification>());
        builder.registerTypeAdapter(UserSetting.class, new PolymorphicDeserializer<UserSetting>());
        builder.registerTypeAdapter(SubmissionStatus.class, new SubmissionStatusDeserializer());
        mGson = builder.create();
    }

    /**
     * Make a POST/PUT request with a body Object. The Object will be serialized first.
     * NOTE: The Request Method passed to this constructor must be POST or PUT
     *
     * @param method Request method
     * @param url Request URL
     * @param clazz Class to which the response should be parsed
     * @param listener Response listener
     * @param errorListener Error listener
     * @param bodyObject Serialized request body
     */
    public GsonRequest(final int method, final String url, final Class<T> clazz,
                       final Response.Listener<T> listener, final Response.ErrorListener errorListener,
                       final Object bodyObject)
    {
        this(method, url, clazz, listener, errorListener);
        mBodyObject = bodyObject;
    }

    /**
     * Make a request whose parser uses only the given type adapters.
     *
     * @param method Request method
     * @param url Request URL
     * @param clazz Class to which the response should be parsed
     * @param listener Response listener
     * @param errorListener Error listener
     * @param gsonTypeAdapters Map of the classes being serialized/deserialized, and their custom deserializers
     */
    public GsonRequest(final int method, final String url, final Class<T> clazz,
                       final Response.Listener<T> listener, final Response.ErrorListener errorListener,
                       final Map<Object, JsonDeserializer> gsonTypeAdapters)
    {
        this(method, url, clazz, listener, errorListener);
        // Replaces the parser built by the delegated constructor, so none of the default adapters
        // stay registered.
        GsonBuilder builder = new GsonBuilder();
        builder.setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE);

        if (gsonTypeAdapters != null && !gsonTypeAdapters.isEmpty())
        {
            for (Iterator i = gsonTypeAdapters.entrySet().iterator(); i.hasNext();)
            {
                Map.Entry pairs = (Map.Entry) i.next();
                // Each key is the type its adapter is registered for.
                builder.registerTypeAdapter((Type) pairs.getKey(), pairs.getValue());
            }
        }

        mGson = builder.create();
    }

    /**
     * Request used for refreshing the expired OAuth token.
     *
     * @param method Request method
     * @param url url
     * @param clazz The class to which the response should be parsed
     * @param listener Response listener
     * @param errorListener Response listener
     * @param refreshRequestCancelListener Called when the request is canceled
     */
    public GsonRequest(final int method, final String url, final Class<T> clazz,
                       final Response.Listener<T> listener,
                       final Response.ErrorListener errorListener,
                       final PassportVolley.RefreshRequestCancelListener refreshRequestCancelListener)
    {
        super(method, url, listener, errorListener, refreshRequestCancelListener);
        mClazz = clazz;
        // The token parser uses only the naming policy, with no custom adapters.
        mGson = new GsonBuilder().setFieldNamingPolicy(FieldNamingPolicy.UPPER_CAMEL_CASE).create();
    }

    @Override
    protected Response<T> parseNetworkResponse(NetworkResponse response)
    {
        try
        {

            String json = new String(response.data, HttpHeaderParser.parseCharset(response.headers));
            // The same JSON is parsed twice: once as the result and once as GsonError, so an error
            // body still arrives as a success with a possibly sparse result.
            T result = mGson.fromJson(json, mClazz);

            // check for any errors in the response
            GsonError e = mGson.fromJson(json, GsonError.class);
            if (e != null && e.getError() != null)
            {
                PassportVolley.addToErrorList(getTag(), e);
            }

            return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
        }
        catch (UnsupportedEncodingException e)
        {
            return Response.error(new ParseError(e));
        }
        catch (JsonSyntaxException e)
        {
            return Response.error(new ParseError(e));
        }
    }

    @Override
    public byte[] getBody() throws AuthFailureError
    {
        if (getMethod() == Request.Method.PUT
                || (getMethod() == Request.Method.POST && mBodyObject != null))
        {
            // The body is serialized as its own class; a PUT with no body object serializes null.
            return mGson.toJson(mBodyObject).getBytes();
        }
        return super.getBody();
    }

    @Override
    public String getBodyContentType()
    {
        if (getMethod() == Request.Method.PUT
                || (getMethod() == Request.Method.POST && mBodyObject != null))
        {
            return String.format("application/json; charset=%s", "UTF-8".toLowerCase());
        }
        return super.getBodyContentType();
    }
}

/*
 * Supplies the Caliper event manager with Passport's settings. These are fixed app identity
 * strings, the logged-in user as a Caliper Person, a user-agent extension on Session entities, and
 * the event store URL and enabled flag taken from the application configuration. A token refresh
 * goes out as a GET on the secure Volley queue, and its success or error listener then hands the
 * caller's listener an OauthToken or null. Send and serialization failures are reported to Sentry.
 * The user and configuration are read from the application on each call, not kept here.
 */
package edu.gallavan.passport.util;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.common.base.Strings;
import com.google.gson.JsonObject;
import com.joshdholtz.sentry.Sentry;

import edu.gallavan.caliper_manager.CaliperHelper;
import edu.gallavan.caliper_manager.CaliperInfo;
import edu.gallavan.caliper_manager.model.OauthToken;
import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.models.bll.User;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;

import java.util.HashMap;
import java.util.Map;

import org.imsglobal.caliper.entities.agent.Person;
import org.imsglobal.caliper.entities.session.Session;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PassportCaliperInfo extends CaliperInfo {

	/**
	 * Application that the logged-in user, configuration and domain constants are read from on
	 * every call; it is set once in the constructor.
	 */
	private PassportApplication mApp;

    /**
     * Prefix for extension keys, giving keys such as org.openpassport.userAgent and
     * org.openpassport.userId.
     */
    private static final String CALIPER_EXTENSION_NAMESPACE = "org.openpassport";
    private static final String CALIPER_APP_ID = "https://badges.example";
    private static final String CALIPER_APP_NAME = "Passport";
    /**
     * The sensor name is the app id with /sensor appended.
     */
    private static final String CALIPER_SENSOR_NAME = CALIPER_APP_ID + "/sensor";

    public PassportCaliperInfo(PassportApplication mApp) {
        this.mApp = mApp;
    }

    @Override
    public String getAppId() {
        return CALIPER_APP_ID;
    }

    @Override
    public String getAppName() {
        return CALIPER_APP_NAME;
    }

    @Override
    public String getSensorName() {
        return CALIPER_SENSOR_NAME;
    }

    @Override
    public <T> Map<String, String> getExtensions(Class<T> cls) {
        HashMap<String, String> extensions = new HashMap<>();
        // Only Session entities get the user-agent extension; every other class receives an empty
        // map, never null.
        if (cls == Session.class) {
            extensions.put(CALIPER_EXTENSION_NAMESPACE + ".userAgent", PassportHelper.getUserAgent());
        }
        return extensions;
    }

    @Override
    public Person getUser() {
        // With no logged-in user this returns null, so callers must handle a missing actor.
        User user = mApp.getLoggedInUser();
        if (user != null) {
            // The Person id is the configured namespace with the employee number appended, while
            // the internal user id is carried separately as an extension.
            Person person = Person.builder()
                    .id(mApp.getConfiguration().getCaliperPersonNamespace() + user.getEmployeeNumber())
                    .name(user.getFullNameDisplay())
                    .extension(CALIPER_EXTENSION_NAMESPACE + ".userId", user.getId())
                    .build();
            return person;
        } else {
            return null;
        }
    }

    @Override
    public void refreshToken(CaliperHelper.tokenRefreshListener listener) {
        // Delegates to the static request helper; the listener is called later with the new token,
        // or with null on failure.
        getCaliperToken(listener);
    }

    @Override
    public String getDataStoreUrl() {
        // A missing or empty hostname yields null rather than a half-built URL; otherwise the
        // hostname is wrapped with the https scheme and the /collector path.
        if (Strings.isNullOrEmpty(mApp.getConfiguration().getCaliperEventStoreHostname())) {
            return null;
        }

        return "https://" + mApp.getConfiguration().getCaliperEventStoreHostname() + "/collector";
    }

    @Override
    public String getBaseUrl() {
        return PassportApplication.DOMAIN_ROOT;
    }

    @Override
    public boolean isEnabled() {
        return mApp.getConfiguration().getCaliperEnabled();
    }

    /**
     * Called when a token failed to send
     */
    @Override
    public void tokenSendError(final RuntimeException e, JSONArray data) {
        // The failed batch is attached under "data" so the Sentry event shows what was not sent;
        // if adding it throws, the trace is printed and the event is still captured without the
        // data.
        JSONObject ex = new JSONObject();
        try {
            ex.put("data", data);
        } catch (JSONException e1) {
            e1.printStackTrace();
        }
        Sentry.SentryEventBuilder seb = new Sentry.SentryEventBuilder(e, Sentry.SentryEventLevel.ERROR)
                .setExtra(ex);
        Sentry.captureEvent(seb);
    }

    /**
     * Called when a serialization error occurred
     */
    @Override
    public void tokenSerializationError(final Exception e) {
        Sentry.captureException(e, Sentry.SentryEventLevel.ERROR);
    }

    // refresh tokens
    private static void getCaliperToken(final CaliperHelper.tokenRefreshListener listener) {
        // GET to the unversioned API's caliper-eventstore/token endpoint, with the JSON body
        // parsed by Gson into a JsonObject.
        GsonRequest<JsonObject> configurationRequest = new GsonRequest<>(Request.Method.GET,
                PassportApplication.UNVERSIONED_API_ROOT + "caliper-eventstore/token", JsonObject.class,
                configurationSuccessListener(listener),
                errorListener(listener));
        PassportVolley.addToSecureQueue(configurationRequest);
    }

    private static Response.Listener<JsonObject> configurationSuccessListener(final CaliperHelper.tokenRefreshListener listener) {
        return new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                OauthToken token = null;
                // A null response leaves the token null, which the listener receives just as it
                // would for a failed request.
                if (response != null) {
                    // Get data
                    token = new OauthToken(
                            (response.has("access_token") ? response.get("access_token").getAsString() : null),
                            (response.has("token_type") ? response.get("token_type").getAsString() : null),
                            (response.has("expires_in") ? response.get("expires_in").getAsInt() : null),
                            (response.has("refresh_token") ? response.get("refresh_token").getAsString() : null),
                            (response.has(".expires") ? response.get(".expires").getAsString() : null));
                }

                // Each field missing from the response becomes null in the token instead of
                // failing the parse; with a null listener the result is dropped.
                if (listener != null) {
                    listener.onTokenRefresh(token);
                }
            }
        };
    }

    private static Response.ErrorListener errorListener(final CaliperHelper.tokenRefreshListener listener) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The error is logged and passed on as a null token, so the listener cannot tell a
                // network error from an empty response.
                StudioKit.errorLog("caliperTokenRefresh", error.getMessage());

                if (listener != null) {
                    listener.onTokenRefresh(null);
                }
            }
        };
    }
}

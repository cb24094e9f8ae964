/*
 * Holds one user setting (account id, settings type, value) as parsed from JSON, and can post a
 * setting to the server's user-settings endpoint. updateOnServer builds a POST GsonRequest wired
 * to the success and error listeners from the two static factories, then places it on the secure
 * Volley queue. The success listener acts only when the parsed response is a DropboxAccountId,
 * storing its integer id through the application object; any other response is ignored, and errors
 * are only logged.
 */
package edu.gallavan.passport.models.bll;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.gson.annotations.SerializedName;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.bll.BaseModel;

/**
 * Represents a Passport user setting.
 */
public class UserSetting extends BaseModel {

    private static final long serialVersionUID = 8221992093130321763L;

    @SerializedName("AccountId")
    private String accountId;

    @SerializedName("SettingsType")
    private String settingsType;

    @SerializedName("Value")
    private String value;

    public String getAccountId() {
        return accountId;
    }

    public void setAccountId(String accountId) {
        this.accountId = accountId;
    }

    public String getSettingsType() {
        return settingsType;
    }

    public void setSettingsType(String settingsType) {
        this.settingsType = settingsType;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    /**
     * Update this setting on the server.
     * @param context the context
     * @param responseClass the class to de-serialize the response into
     * @param body the request body
     */
    public void updateOnServer(final Context context, final Class responseClass, final Object body) {
        final String url = PassportApplication.API_ROOT + "/usersettings";
        // The request sends the given body, not this object's own fields, and parses the reply
        // into responseClass. A DropboxAccountId reply reaches the id-storing branch only if
        // responseClass produces that type.
        final GsonRequest postRequest =
                new GsonRequest<>(Request.Method.POST, url, responseClass,
                        userSettingPostSuccessListener(context), userSettingErrorListener(context), body);
        // HIGH priority lets Volley dispatch this request ahead of queued requests with a lower
        // priority.
        postRequest.setPriority(Request.Priority.HIGH);
        PassportVolley.addToSecureQueue(postRequest);
    }

    /**
     * Creates a Response.Listener to handle receiving user settings HTTP POST
     * responses.
     *
     * @return the Response.Listener
     */
    protected static Response.Listener<UserSetting> userSettingPostSuccessListener(final Context context) {
        return new Response.Listener<UserSetting>() {
            @Override
            public void onResponse(UserSetting response) {
                // Only this branch does anything on success. The context's application context
                // must be a PassportApplication, or the cast throws a ClassCastException.
                if (response instanceof DropboxAccountId) {
                    ((PassportApplication)context.getApplicationContext()).addDropboxServerSettingsIdToPrefs(((DropboxAccountId) response).getIdInteger());
                }
            }
        };
    }

    /**
     * Creates a Response.ErrorListener to handle receiving user setting HTTP
     * error responses.
     *
     * @return the Response.ErrorListener
     */
    protected static Response.ErrorListener userSettingErrorListener(final Context context) {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // A failed post is logged under this class's simple name and nothing else happens,
                // so the setting is not retried.
                StudioKit.errorLog(UserSetting.class.getSimpleName(), error.getMessage());
            }
        };
    }

}

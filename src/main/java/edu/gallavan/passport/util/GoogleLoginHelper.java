/*
 * Turns a Google sign-in result into an app login. It records the account's display name, posts
 * the server auth code to the backend's Google token endpoint and, when the reply holds a
 * non-empty access token, sets Google as the login account, stores the token and notifies the
 * listener. As a GoogleApiClient callback it mirrors connection state into PassportApplication's
 * static connected flag. Request failures dismiss the progress loader and are logged.
 */
package edu.gallavan.passport.util;

import android.os.Bundle;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.auth.api.signin.GoogleSignInStatusCodes;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.models.bll.Token;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;

import java.util.AbstractMap;
import java.util.LinkedHashMap;

public class GoogleLoginHelper implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    private static final String TAG = GoogleLoginHelper.class.getSimpleName();
    public static final int GOOGLE_SIGN_IN_INTENT = 100;
    public static final int DIALOG_GET_GOOGLE_PLAY_SERVICES = 11;
    public static final int REQUEST_CODE_GET_GOOGLE_PLAY_SERVICES = 12;

    private String mTAG;
    private PassportApplication mApp;
    /**
     * Optional; when null, a successful login is stored without notification.
     */
    private GoogleLoginListener mCodeListener;

    public interface GoogleLoginListener {
        public void onLoginComplete();
    }

    public GoogleLoginHelper(String tag, PassportApplication app) {
        mTAG = tag;
        mApp = app;
    }

    @Override
    public void onConnected(Bundle bundle) {
        // The connected flag is raised here and cleared by suspension, connection failure or a
        // failed sign-in.
        PassportApplication.setIsConnectedToGoogle(true);
    }

    @Override
    public void onConnectionSuspended(int i) {
        PassportApplication.setIsConnectedToGoogle(false);
    }

    @Override
    public void onConnectionFailed(ConnectionResult connectionResult) {
        PassportApplication.setIsConnectedToGoogle(false);
    }

    public void setListener(GoogleLoginListener listener) {
        mCodeListener = listener;
    }

    public void handleSignInResult(GoogleSignInResult result) {
        if (result.isSuccess()) {
            GoogleSignInAccount acct = result.getSignInAccount();
            // A successful result without an account changes nothing and sends no request.
            if (acct != null) {
                PassportApplication.setGoogleAccountName(acct.getDisplayName());
                exchangeToken(acct.getServerAuthCode());
            }
        } else {
            // A user cancel leaves the connected flag as it was; every other failure clears it.
            if (result.getStatus().getStatusCode() != GoogleSignInStatusCodes.SIGN_IN_CANCELLED) {
                PassportApplication.setIsConnectedToGoogle(false);
            }
        }
    }

    private void exchangeToken(String verifyAuthCode) {
        // A null or empty auth code sends no request and leaves any progress loader showing.
        if (!TextUtils.isEmpty(verifyAuthCode)) {
            GsonRequest<Token> req = new GsonRequest<Token>(Request.Method.POST, PassportApplication.DOMAIN_ROOT + "/oauth/googletoken",
                    Token.class, googleTokenSuccessListener(), errorListener());

            // LinkedHashMap keeps the form fields in insertion order when the request is built.
            AbstractMap<String, String> params = new LinkedHashMap<>(5);
            params.put("grant_type", "code");
            params.put("client_id", "YOUR_CLIENT_ID");
            params.put("client_secret", "YOUR_CLIENT_SECRET");
            params.put("code", verifyAuthCode);

            req.setParams(params);

            // Sent immediately, with retry settings passed to the request's own retry helper, and
            // never cached so each code exchange reaches the server.
            req.setPriority(Request.Priority.IMMEDIATE);
            req.setRetryPolicyArguments(10000, 3, null);
            req.setShouldCache(false);
            PassportVolley.addToInsecureQueue(req);
        }
    }

    private Response.Listener<Token> googleTokenSuccessListener() {
        return new Response.Listener<Token>() {
            @Override
            public void onResponse(Token token) {
                // An empty access token is only logged. The listener is not called and the
                // progress loader is not dismissed on this path.
                if (!TextUtils.isEmpty(token.getAccessToken())) {
                    PassportApplication.setLoginAccount(PassportApplication.Account.Google);
                    PassportApplication.setUserToken(token);
                    if(mCodeListener != null)
                        mCodeListener.onLoginComplete();
                } else {
                    StudioKit.errorLog(TAG, "server token response empty");
                }
            }
        };
    }

    private Response.ErrorListener errorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error the listener is not called, so callers learn of failure only through
                // the loader closing.
                mApp.dismissProgressLoader();
                StudioKit.errorLog(TAG, error.getMessage());
            }
        };
    }
}

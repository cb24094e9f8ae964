/*
 * Static helpers shared across the app: Android version flags, Log wrappers that skip an empty tag
 * or message, network and device queries, a span helper for text between two tokens, and HTTP
 * helpers. The debug and verbose wrappers also need DEBUG to be true. getAPIResults sends a POST
 * through Restlet and falls back to a JSON error string when nothing comes back. The deprecated
 * encodeUrl, openUrl and read build GET URLs by hand and return a response body with its lines
 * joined. The remaining fields are keys and endpoints for settings, broadcasts and the Google and
 * LinkedIn OAuth flows.
 */
package edu.gallavan.studiokit;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.CharacterStyle;
import android.util.Log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.net.ssl.HttpsURLConnection;

import org.restlet.Client;
import org.restlet.Request;
import org.restlet.Response;
import org.restlet.data.Method;
import org.restlet.data.Protocol;
import org.restlet.data.Reference;

public class StudioKit {

    /**
     * Each flag is true when the device's API level is at least the named release, so a later flag
     * being true implies that every earlier one is.
     */
    public final static Boolean IS_FROYO = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO;
    public final static Boolean IS_GINGERBREAD = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.GINGERBREAD;
    public final static Boolean IS_HONEYCOMB = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB;
    public final static Boolean IS_HONEYCOMB_MR1 =  android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR1;
    public final static Boolean IS_ICS = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH;
    public final static Boolean IS_JELLY_BEAN = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN;
    public final static Boolean IS_JELLY_BEAN_MR1 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1;
    public final static Boolean IS_JELLY_BEAN_MR2 = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR2;
    public final static Boolean IS_KITKAT = android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT;

    public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

    // ** GENERAL **
    public static final String TAG = "StudioKit";
    /**
     * Not final, so it can be switched at run time; it gates only debugLog and verboseLog.
     */
    public static Boolean DEBUG = false;
    /**
     * Charset that encodeUrl uses for keys and values.
     */
    public static final String ENCODING = "UTF-8";
    public static final String SALT_KEY = "SALT";
    public static final String STORAGE_LOCATION_KEY = "storage_location";

    // ** API **
    public static final String URL_KEY = "URL";

    // ** CROUTONS **
    public static final String ACTION_CROUTON = "edu.gallavan.studiokit.CROUTON_RECEIVED";
    public static final String CROUTON_KEY = "croutonKey";
    public static final String CROUTON_MESSAGE = "croutonMessage";
    public static final String CROUTON_STYLE_RESOURCE = "croutonStyleResource";
    public static final String CROUTON_STYLE_DURATION = "croutonStyleDuration";

    // ** Google OAuth key/secret **
    public static final String CONSUMER_KEY = "anonymous";
    public static final String CONSUMER_SECRET = "anonymous";

    // ** Google OAuth URLs **
    public static final String SCOPE = "https://www.google.com/m8/feeds/";
    public static final String REQUEST_URL = "https://www.google.com/accounts/OAuthGetRequestToken";
    public static final String AUTHORIZE_URL = "https://www.google.com/accounts/OAuthAuthorizeToken";
    public static final String ACCESS_URL = "https://www.google.com/accounts/OAuthGetAccessToken";
    public static final String API_REQUEST = "https://www.google.com/m8/feeds/contacts/default/full?alt=json";
    public static final String OAUTH_CALLBACK_SCHEME = "x-oauthflow";
    public static final String OAUTH_CALLBACK_HOST = "callback";
    /**
     * The scheme and host joined with "://".
     */
    public static final String OAUTH_CALLBACK_URL = OAUTH_CALLBACK_SCHEME + "://" + OAUTH_CALLBACK_HOST;

    // ** Google OAuth Implicit Flow **
    public static final String GOOGLE_OAUTH_REQUEST_URL = "https://accounts.google.com/o/oauth2/auth";
    public static final String GOOGLE_OAUTH_REDIRECT_URL = "https://google.com/path/to/callback";
    public static final String GOOGLE_OAUTH_SCOPE = "https://www.googleapis.com/auth/userinfo.profile https://www.googleapis.com/auth/userinfo.email";
    /** Set from the google_oauth2_url setting at start. */
    public static String GOOGLE_OAUTH2_URL = "https://www.googleapis.com/oauth2/v1/userinfo";

    public static final String GOOGLE_ENDPOINT = "https://www.google.com/accounts/o8/ud";

    // ** LinkedIn API **
    public static final String LINKEDIN_SCOPE = "r_emailaddress";
    public static final String LINKEDIN_CALLBACK_URL = "http://www.app-callback.example/";
    public static final String LINKEDIN_RESOURCE_URL = "http://api.linkedin.com/v1/people/~:(id,first-name,last-name,email-address,industry,positions:(company:(name,id)),location:(country:(code)))?format=json";


    /**
     * Logs nothing unless DEBUG is true and both the tag and the message are non-empty.
     */
    public static void debugLog(String tag, String message) {
        if (DEBUG) {
            if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
                Log.d(tag, message);
        }
    }

    public static void debugLog(String tag, String message, Throwable exception) {
        if (DEBUG) {
            if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
                Log.d(tag, message, exception);
        }
    }

    /**
     * Logs whatever the DEBUG setting, but still skips an empty tag or message.
     */
    public static void errorLog(String tag, String message) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.e(tag, message);
    }

    public static void errorLog(String tag, String message, Throwable exception) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.e(tag, message, exception);
    }

    public static void infoLog(String tag, String message) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.i(tag, message);
    }

    public static void infoLog(String tag, String message, Throwable exception) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.i(tag, message, exception);
    }

    public static void verboseLog(String tag, String message) {
        if (DEBUG) {
            if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
                Log.v(tag, message);
        }
    }

    public static void verboseLog(String tag, String message, Throwable exception) {
        if (DEBUG) {
            if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
                Log.v(tag, message, exception);
        }
    }

    public static void warnLog(String tag, String message) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.w(tag, message);
    }

    /**
     * Only the tag is checked here, since there is no message to test.
     */
    public static void warnLog(String tag, Throwable exception) {
        if(!TextUtils.isEmpty(tag))
            Log.w(tag, exception);
    }

    public static void warnLog(String tag, String message, Throwable exception) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.w(tag, message, exception);
    }

    public static void whatTerribleFailureLog(String tag, String message) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.wtf(tag, message);
    }

    public static void whatTerribleFailureLog(String tag, Throwable exception) {
        if(!TextUtils.isEmpty(tag))
            Log.wtf(tag, exception);
    }

    public static void whatTerribleFailureLog(String tag, String message, Throwable exception) {
        if(!TextUtils.isEmpty(tag) && !TextUtils.isEmpty(message))
            Log.wtf(tag, message, exception);
    }

    /**
     * Counts any active network as available, without checking whether it is connected;
     * getActiveNetworkInfo returns null when there is none.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        return activeNetwork != null;
    }

    public static String getDevice() {
        // Joined as manufacturer/model/Android release.
        return Build.MANUFACTURER + "/" + Build.MODEL + "/" + "Android " + Build.VERSION.RELEASE;
    }

    /**
     * Example with the text "a*b*c" and the token "*": start is 1 + 1 = 2 and end is 3, so "b" is
     * styled and the result is "abc". Only the first pair of tokens is handled.
     */
    public static CharSequence setSpanBetweenTokens(CharSequence text, String token, CharacterStyle... cs) {
        // Start and end refer to the points where the span will apply
        int tokenLength = token.length();
        int start = text.toString().indexOf(token) + tokenLength;
        int end = text.toString().indexOf(token, start);

        // If the closing token is missing, end is -1 and the text is returned unchanged, along
        // with any spans it already had.
        if (start > -1 && end > -1) {
            // Copy the spannable string to a mutable spannable string
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);
            for (CharacterStyle c : cs) {
                ssb.setSpan(c, start, end, 0);
            }

            // Delete the tokens before and after the span
            ssb.delete(end, end+tokenLength);
            ssb.delete(start-tokenLength, start);

            text = ssb;
        }
        return text;
    }

    @Deprecated
    public static String encodeUrl(HashMap<String, String> mapParams) {
        StringBuilder sb = new StringBuilder();
        boolean first = true;
        for (Map.Entry<String, String> entry : mapParams.entrySet()) {
            if (first) {
                first = false;
            } else {
                sb.append("&");
            }
            try {
                sb.append(URLEncoder.encode(entry.getKey(), ENCODING) + "="
                        + URLEncoder.encode(entry.getValue(), ENCODING));
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        return sb.toString();
    }

    public static Boolean isApplicationInForeground(Context mContext, String yourPackageName) {
        // The package names are compared without regard to case.
        String currentPackageName = getCurrentActivity(mContext).getPackageName();
        return currentPackageName.equalsIgnoreCase(yourPackageName);
    }

    private static ComponentName getCurrentActivity(Context mContext) {
        ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the one at the front, and reads its top activity.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(1);
        debugLog(TAG, "CURRENT Activity : " + taskList.get(0).topActivity.getClass().getSimpleName());
        return taskList.get(0).topActivity;
    }

    /**
     * The URL is apiDomain followed by the map's URL_KEY value. The request is a POST over HTTPS,
     * and any exception is printed and swallowed.
     */
    public static String getAPIResults(String apiDomain, HashMap<String, String> mapParams) {
        String results = "";
        try {
            debugLog(StudioKit.TAG, apiDomain + mapParams.get(URL_KEY));
            Reference url = new Reference(apiDomain + mapParams.get(URL_KEY));
            // Every entry is added as a query parameter, including the URL_KEY entry itself.
            for (Map.Entry<String, String> entry : mapParams.entrySet()) {
                url.addQueryParameter(entry.getKey(), entry.getValue());
            }

            Request request = new Request(Method.POST, url);
            org.restlet.Context context = new org.restlet.Context();
            Client client = new Client(context, Protocol.HTTPS);
            Response response = client.handle(request);
            results = response.getEntityAsText();

            debugLog(StudioKit.TAG, results);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A null or empty body is replaced by a fixed JSON error message, so callers always get
        // text that they can parse.
        if(results == null || results.equals(""))
            results = "{\"error\": \"There was problem with your request. Please try later.\"}";

        return results;
    }



    // ***************************************************************
    // ****************         Google OAuth         *****************
    // ***************************************************************
    @Deprecated
    public static String generateGoogleOAuthRequestUrl(String client_id) {
        // Parameters for the implicit flow; response_type "token" asks for the access token to be
        // returned directly.
        HashMap<String,String> params = new HashMap<String,String>();
        params.put("client_id", client_id);
        params.put("redirect_uri", GOOGLE_OAUTH_REDIRECT_URL);
        params.put("scope", GOOGLE_OAUTH_SCOPE);
        params.put("response_type", "token");

        return GOOGLE_OAUTH_REQUEST_URL + "?" + encodeUrl(params);
    }

    @Deprecated
    public static String getGoogleOAuthPersonInfo(HashMap<String, String> paramsGoogle) {
        String response = "";
        try {
            // The parameters go into a GET query. On an exception the empty string is returned.
            response = openUrl(StudioKit.GOOGLE_OAUTH2_URL, "GET", paramsGoogle);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return response;
    }

    @Deprecated
    public static String openUrl(String url, String method, HashMap<String,String> mapParams) throws MalformedURLException, IOException {
        // The method only decides how the URL is built. With null, the URL_KEY value is appended;
        // with "GET", the encoded parameters follow "?"; any other value leaves the URL as given.
        if (method == null) {
            url = url + mapParams.get(StudioKit.URL_KEY);
        } else if (method.equals("GET")) {
            url = url + "?" + encodeUrl(mapParams);
        }
        // The method is never set on the connection, so the request uses the connection's default
        // method.
        HttpsURLConnection conn = (HttpsURLConnection) new URL(url).openConnection();
        String response;

        try {
            response = read(conn.getInputStream());
        } catch (IOException e) {
            // On failure the body is read from the error stream, if there is one
            InputStream error = conn.getErrorStream();
            response = error == null ? "" : read(error);
        }
        return response;
    }

    @Deprecated
    public static String read(InputStream in) throws IOException {
        StringBuilder sb = new StringBuilder();
        // Reads with a 1000-character buffer and drops the line breaks, so a multi-line body comes
        // back as one line.
        BufferedReader r = new BufferedReader(new InputStreamReader(in), 1000);
        for (String line = r.readLine(); line != null; line = r.readLine()) {
            sb.append(line);
        }
        // The stream is closed only after a full read; if readLine throws, it is left open.
        in.close();
        return sb.toString();
    }
}

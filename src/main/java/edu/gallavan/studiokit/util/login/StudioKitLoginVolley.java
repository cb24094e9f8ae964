package edu.gallavan.studiokit.util.login;

import android.content.Context;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.android.volley.NetworkError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.bll.StudioKitPerson;
import edu.gallavan.studiokit.volley.StudioKitVolley;
import edu.gallavan.studiokit.volley.toolbox.GsonRequest;

import java.util.HashMap;
import java.util.Map;

/**
 * Volley Request Task to get StudioKitPerson object
 *
 * Important: When this class is instantiated it should be called with all new values. It uses
 * static variables.
 *
 */
public class StudioKitLoginVolley extends AsyncTask<HashMap<String, String>, Void, String> {
	
	/**
	 * Static and shared by every instance: newInstance overwrites them, and a request already in
	 * flight uses the newest values in its callbacks.
	 */
	private static StudioKitApplication sStudioKitApplication; // Application
	private static Context sContext; // The calling activity
	private static String sSecuritySalt;
	
	private String mApiRoot; // The root of the API URL
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		sStudioKitApplication.showProgressLoader(sContext, "", sContext.getString(R.string.logging_in), true);
	}
	
    public static StudioKitLoginVolley newInstance(StudioKitApplication application, Context context, String apiRoot, String securitySalt) {
        StudioKitLoginVolley loginVolley = new StudioKitLoginVolley();
    	sStudioKitApplication = application;
    	sContext = context;
        loginVolley.mApiRoot = apiRoot;
        sSecuritySalt = securitySalt;
    	return loginVolley;
    	
    }
	
	@Override
	protected String doInBackground(HashMap<String, String>... maps) {
        // Only the first map is sent.
        return loginWithVolley(mApiRoot, maps[0]);
	}
	
	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		
		// An empty result means the request was queued, and a Volley callback will dismiss the
		// loader. Any other result means nothing was queued, so the loader is dismissed here.
		if (!result.equals("")) {
            sStudioKitApplication.dismissProgressLoader();
			Toast toast = Toast.makeText(sContext, sContext.getString(R.string.problem_with_request), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);
    		toast.show();
		}
	}

    /**
     * Builds root/method?key=value… from the map and queues a POST for a StudioKitPerson. It
     * removes "URL" from the caller's map. Example: root R with {URL: Login, username: a} gives
     * R/Login?username=a.
     */
    public static String loginWithVolley(String apiRoot, HashMap<String, String> arguments){
        // Returned unchanged when nothing is queued.
        String results = "{\"error\": \"There was problem with your request. Please try later.\"}";

        Uri uri = Uri.parse(apiRoot); // Turn URL into URI object
        Uri.Builder uriBuilder = uri.buildUpon(); // Get a URI builder
        // appendPath encodes its value as one segment, so a "/" inside the method becomes %2F.
        uriBuilder.appendPath(arguments.get("URL")); // Append our URL to the API root
        arguments.remove("URL"); // Remove as a parameter

        // Continue as if we're an API call
        for (Map.Entry<String, String> entry : arguments.entrySet()) {
            uriBuilder.appendQueryParameter(entry.getKey(), entry.getValue()); // Add the key in k=value format
        }
        uri = uriBuilder.build(); // Get URI

        if (uri != null) { // Make sure we have a Uri first
            GsonRequest<StudioKitPerson> gsObjRequest = new GsonRequest<StudioKitPerson>(Request.Method.POST, uri.toString(), StudioKitPerson.class, stringRequestSuccessListener(), new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                    sStudioKitApplication.dismissProgressLoader();

                    String toastText;
                    // Network errors and errors without a message show the generic text instead.
                    if (error.getMessage() != null && !(error instanceof NetworkError)) { // Use the given message if it was provided
                        toastText = error.getMessage();
                    } else { // It wasn't a valid response of a message, just provide a generic error
                        toastText = sContext.getString(R.string.problem_with_request);
                    }
                    Toast toast = Toast.makeText(sContext, toastText, Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 20);
                    toast.show();
                }
            });
            gsObjRequest.setRetryPolicyArguments(20000,1, null);

            // The POST carries no body, since all parameters are in the query, so an explicit zero
            // length is sent on older platforms.
            if (!StudioKit.IS_HONEYCOMB) { // Add an empty Content-Length header before Honeycomb
                gsObjRequest.addHeader("Content-Length","0");
            }

            StudioKitVolley.addToInsecureQueue(gsObjRequest); // Queue the request
            // An empty result tells onPostExecute the request was queued.
            results = ""; // No "falsey" results
        }

        return results;
    }

    /**
     * Saves the person with the salt before calling didFinishLogin, so the saved copy exists by
     * the time the app is told.
     */
    private static Response.Listener<StudioKitPerson> stringRequestSuccessListener() {
        return new Response.Listener<StudioKitPerson>() {
            @Override
            public void onResponse(StudioKitPerson PALPerson) { // Handle the returned PAL Person and pass it up
                sStudioKitApplication.setLoggedInPerson(PALPerson); // Set PALPerson as the logged in PALPerson everywhere

                PALPerson.savePersonToPrefs(sStudioKitApplication.getSharedPreferences("Settings", Context.MODE_PRIVATE), sSecuritySalt);
                sStudioKitApplication.dismissProgressLoader();
                sStudioKitApplication.didFinishLogin(sContext, PALPerson);
            }
        };
    }

}

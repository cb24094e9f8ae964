/*
 * Turns a Google access token into a Google profile on a background thread, then builds the
 * request for the matching StudioKit person and hands it to the application's login step, with a
 * progress loader shown meanwhile. A profile that fails to parse or lacks a field ends with a
 * toast and no login.
 */
package edu.gallavan.studiokit.util.login;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.bll.StudioKitPerson;

import java.util.HashMap;

@Deprecated
public class GoogleOAuthTokenTask extends AsyncTask<HashMap<String, String>, Void, String> {
	private String mDialogTag;
	private StudioKitApplication mApplication;
	private Context mContext;
	private String mApiRoot;
	private String mSecuritySalt;
	
	public static GoogleOAuthTokenTask newInstance(String dialogTag, StudioKitApplication application, Context context, String apiRoot, String securitySalt) {

    	GoogleOAuthTokenTask googleOTT = new GoogleOAuthTokenTask();
    	googleOTT.mApplication = application;
    	googleOTT.mContext = context;
    	googleOTT.mApiRoot = apiRoot;
    	googleOTT.mSecuritySalt = securitySalt;
    	googleOTT.mDialogTag = dialogTag;
    	
    	return googleOTT;
    	
    }
	
	protected void onPreExecute() {
		super.onPreExecute();
		mApplication.showProgressLoader(mContext, "", "Logging in...", true);
	}
	
	@Override
	protected String doInBackground(HashMap<String, String>... maps) {
		String results = "";
				
		for (HashMap<String, String> map : maps) {  
			results = StudioKit.getGoogleOAuthPersonInfo(map);
		} 
		return results;
	}
	
	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		mApplication.dismissProgressLoader();
		
		// Build the request for the matching StudioKit person from the Google profile
		HashMap<String, String> map = new HashMap<String, String>();
		try {
			// Each field's toString gives a quoted JSON literal, so all double quotes are
			// stripped: given_name "Ada" becomes Ada. The Google id is not sent as is but turned
			// into a key with the security salt.
			JsonObject json = new JsonParser().parse(result).getAsJsonObject();
			map.put("firstname", json.get("given_name").toString().replace("\"", ""));
			map.put("lastname", json.get("family_name").toString().replace("\"", ""));
			map.put("email", json.get("email").toString().replace("\"", ""));
			map.put("identifier", StudioKitPerson.getKey(json.get("id").toString().replace("\"", ""), mSecuritySalt));
		} catch (RuntimeException e) { // No profile came back, or it lacks a field
			Toast.makeText(mContext, mContext.getString(R.string.problem_with_request), Toast.LENGTH_SHORT).show();
			return;
		}
		// Added only after every field was read, so a failed parse never reaches the login
		// hand-off.
		map.put("URL", "GetOpenPerson");
		
		final DialogFragment dialog = ((DialogFragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(mDialogTag));
		if (dialog != null) {
			dialog.dismiss(); // Try to kill the dialog
		}
		
		mApplication.handOffToLogin(mContext, mApiRoot, mSecuritySalt, map);	
	}
}

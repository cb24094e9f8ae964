/*
 * Sends the registration form to the API on a background thread while a progress loader shows. It
 * then shows any error returned and, if the reply's result is true, reports the finished
 * registration with the reply's message.
 */
package edu.gallavan.studiokit.util.login;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;

import java.util.HashMap;

/**
 * AsyncTask to register a new StudioKit account.
 */
public class StudioKitRegisterTask extends AsyncTask<HashMap<String, String>, Void, String> {
	private StudioKitApplication mApplication;
	private Context mContext;
	private String mApiRoot;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mApplication.showProgressLoader(mContext, "", "Registering...", true);
	}
	
    public static StudioKitRegisterTask newInstance(StudioKitApplication application, Context context, String apiRoot) {

    	StudioKitRegisterTask studiokitRT = new StudioKitRegisterTask();
    	studiokitRT.mApplication = application;
    	studiokitRT.mContext = context;
    	studiokitRT.mApiRoot = apiRoot;
    	
    	return studiokitRT;
    	
    }
	
	@Override
	protected String doInBackground(HashMap<String, String>... maps) {
		String results = "";
				
		// Only the last map's reply is kept.
		for (HashMap<String, String> map : maps) {
			results = StudioKit.getAPIResults(mApiRoot, map);
		}
		return results;
	}
	
	@Override
	protected void onPostExecute(final String result) {
		super.onPostExecute(result);
		mApplication.dismissProgressLoader();
		
		JsonParser parser = new JsonParser();
		JsonObject jsonObject = parser.parse(result).getAsJsonObject();
		JsonElement je = jsonObject.get("error");
		// A failed request answers with its error alone.
		String message = jsonObject.has("message") ? jsonObject.get("message").getAsString() : null;
		// A missing result counts as failure, so {"result":true,"message":"Welcome"} calls
		// didFinishRegistration with Welcome, while {"error":"Taken"} only shows a toast.
		Boolean success = jsonObject.has("result") && jsonObject.get("result").getAsBoolean();
		
		// The error check and the success check are separate, so a reply with both an error and a
		// true result shows the toast and still finishes registration.
		if (je != null) {
			Toast toast = Toast.makeText(mContext, je.toString(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 20);
    		toast.show();
		}
		
		if (success) {
			mApplication.didFinishRegistration(mContext, message);
		}
	}

}

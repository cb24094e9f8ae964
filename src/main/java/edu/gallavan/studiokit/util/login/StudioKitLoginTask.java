/*
 * Fetches a StudioKit person from the API in the background, then either shows the returned error
 * or stores the person as logged in, saves it to the Settings preferences on a separate thread and
 * reports the finished login to the application. The fields must be set through newInstance before
 * execute, since onPreExecute already uses them.
 */
package edu.gallavan.studiokit.util.login;

import android.content.Context;
import android.os.AsyncTask;
import android.view.Gravity;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.bll.StudioKitPerson;

import java.util.HashMap;

/**
 * AsyncTask to get and save the StudioKitPerson object
 */
@Deprecated
public class StudioKitLoginTask extends AsyncTask<HashMap<String, String>, Void, String> {
	
	private StudioKitApplication mApplication; // Application
	private Context mContext; // The calling activity
	private String mApiRoot; // The root of the API URL
	private String mSecuritySalt;
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		mApplication.showProgressLoader(mContext, "", "Logging in...", true);
	}
	
    public static StudioKitLoginTask newInstance(StudioKitApplication application, Context context, String apiRoot, String securitySalt) {

    	StudioKitLoginTask studiokitLT = new StudioKitLoginTask();
    	studiokitLT.mApplication = application;
    	studiokitLT.mContext = context;
    	studiokitLT.mApiRoot = apiRoot;
    	studiokitLT.mSecuritySalt = securitySalt;
    	
    	return studiokitLT;
    	
    }
	
	@Override
	protected String doInBackground(HashMap<String, String>... maps) {
		String results = "";
				
		for (HashMap<String, String> map : maps) {
			// The whole map, with its URL entry, goes to StudioKit.getAPIResults; with several
			// maps only the last result is kept.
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
		if (je != null) {
			// The error element's toString keeps its JSON quotes, so a string error shows inside
			// quotation marks.
			Toast toast = Toast.makeText(mContext, je.toString(), Toast.LENGTH_SHORT);
			toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 20);
    		toast.show();
		} else {
			Gson gson = new Gson();
			final StudioKitPerson person = gson.fromJson(result, StudioKitPerson.class);
			// Set before didFinishLogin, so the application already holds the person when told the
			// login finished.
			mApplication.setLoggedInPerson(person); // Set Person as the logged in Person everywhere
			
			// Save the Person object.
			Thread thread = new Thread(new Runnable() {
			    @Override 
			    public void run() {
			    	person.savePersonToPrefs(mContext, mApplication.getSharedPreferences("Settings", Context.MODE_PRIVATE));
			    }
			});
			thread.start();
			
			mApplication.didFinishLogin(mContext, person);
		}
		
	}

}

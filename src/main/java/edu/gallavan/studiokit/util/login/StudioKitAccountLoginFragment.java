package edu.gallavan.studiokit.util.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKitApplication;

import java.util.HashMap;

/** 
 * StudioKit convenience Fragment with a basic login page, ready to use.
 */
public class StudioKitAccountLoginFragment extends Fragment {
    
	/* Bundle arguments */
	private static final String API_ROOT = "API_ROOT"; // Bundle string / Extra
	/**
	 * Read keys are API_ROOT, "URL" (the API method) and "SALT".
	 */
	private Bundle mArgBundle;
	
	/* API URL members */
	protected String mApiRoot; // API root URL
	protected String mApiMethod; // API method appended to the root URL
	
	/* Other private members */
	protected String mSalt;
	protected StudioKitApplication mApplication; // StudioKitApplication Object
	
	/* Layout Views */
	protected EditText mUsernameEntry; // EditText username box
	protected EditText mPasswordEntry; // EditText password box
	protected Button mLoginButton; // Username / Password Button
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.studiokit_login, null);
		mUsernameEntry = (EditText) v.findViewById(R.id.username); // Grab the username text box once
		mPasswordEntry = (EditText) v.findViewById(R.id.password); // Grab the password box once
		mLoginButton = (Button) v.findViewById(R.id.loginButton); // Grab the Button
		
		/* Parse the passed in arguments */
		mArgBundle = getArguments(); // Grab our arguments
		// Without arguments, root, method and salt all stay null.
		if (mArgBundle != null) {
			mApiRoot = mArgBundle.getString(API_ROOT);
			mApiMethod = mArgBundle.getString("URL");
			mSalt = mArgBundle.getString("SALT");
		}
		
		/* Correct for password input */
		mPasswordEntry.setTypeface(Typeface.DEFAULT); // Make password same font
		mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance()); // Make password not clear
        
		/* Setup for Username / Password Login */
		mLoginButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				doLogin();
			}
		});

		// The application is set after the listener, which is fine because a click can only happen
		// once the view is shown.
		mApplication = ((StudioKitApplication) this.getActivity().getApplication()); // Grab our custom application class
				
		return v;
	}
	
    /**
     * Sends the fields as typed, with no check for empty input or network. loginWithVolley turns
     * the map into root/method?username=…&password=… on a POST.
     */
    private void doLogin() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", mUsernameEntry.getText().toString());
		map.put("password", mPasswordEntry.getText().toString());
		map.put("URL", mApiMethod);
		
    	// The Volley task stores application and activity in static fields, so this call replaces
    	// those of any earlier login.
    	StudioKitLoginVolley loginVolley = StudioKitLoginVolley.newInstance(mApplication, this.getActivity(), mApiRoot, mSalt);
    	loginVolley.execute(map);
    }
	
}

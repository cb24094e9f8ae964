package edu.gallavan.studiokit.util.login;

import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.method.PasswordTransformationMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Toast;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKitApplication;

import java.util.HashMap;

/** 
 * StudioKit convenience Fragment with a basic registration page, ready to use.
 */
public class StudioKitAccountRegisterFragment extends Fragment {
	/* Bundle arguments */
	private static final String API_ROOT = "API_ROOT"; // Bundle string / Extra
	private Bundle mArgBundle;	

	/* API URL members */
	protected String mApiRoot; // API root URL
	protected String mApiMethod; // API method appended to the root URL
	
	/* Other private members */
	protected StudioKitApplication mApplication; // StudioKitApplication Object
	
	/* Layout Views */
	protected EditText mUsernameEntry; // EditText username box
	protected EditText mPasswordEntry; // EditText password box
	protected EditText mPasswordReentry; // EditText password reentry box
	protected EditText mFirstNameEntry; // EditText first name entry box
	protected EditText mLastNameEntry; // EditText last name entry box
	protected EditText mEmailEntry; // EditText email entry box
	
	protected Button mSubmitButton; // Submit Button
	
	/* Other */
	protected boolean mDidScroll = false;
	protected ScrollView mScrollView;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.studiokit_register, null);
		mUsernameEntry = (EditText) v.findViewById(R.id.username); // Grab the username text box once
		mPasswordEntry = (EditText) v.findViewById(R.id.password); // Grab the password box once
		mPasswordReentry = (EditText) v.findViewById(R.id.passwordReentry); // Grab the password reentry box once
		mFirstNameEntry = (EditText) v.findViewById(R.id.firstName); // Grab the first name box once
		mLastNameEntry = (EditText) v.findViewById(R.id.lastName); // Grab the last name box once
		mEmailEntry = (EditText) v.findViewById(R.id.email); // Grab the email box once
		
		mSubmitButton =  (Button) v.findViewById(R.id.submitButton); // Grab the Submit Button
		
		/* Parse the passed in arguments */
		mArgBundle = getArguments(); // Grab our arguments
		// Only API_ROOT and "URL" are read here. Registration sends no salt.
		if (mArgBundle != null) {
			mApiRoot = mArgBundle.getString(API_ROOT);
			mApiMethod = mArgBundle.getString("URL");
		}
		
		/* Correct for password input */
		mPasswordEntry.setTypeface(Typeface.DEFAULT); // Make password same font
		mPasswordEntry.setTransformationMethod(PasswordTransformationMethod.getInstance()); // Make password not clear
		mPasswordReentry.setTypeface(Typeface.DEFAULT); // Make password same font
		mPasswordReentry.setTransformationMethod(PasswordTransformationMethod.getInstance()); // Make password not clear
        
		/* Setup our Submit Button */
		mSubmitButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The passwords are compared only when both boxes hold text. If one box is empty,
				// registration goes ahead with whatever the first box holds.
				if (mPasswordEntry.getText().length() != 0 && mPasswordReentry.getText().length() != 0) {
					// Make sure passwords match
					if (!mPasswordEntry.getText().toString().equals(mPasswordReentry.getText().toString())) {
						Toast.makeText(getActivity(), "Passwords do not match", Toast.LENGTH_SHORT).show();
						return;
					}
				}
				
				// The network is checked before any request, so an offline device gets a toast
				// instead of a failed call.
				if (!mApplication.isNetworkAvailable()) { // Handle no network connection
					Toast toast = Toast.makeText(getActivity(), R.string.login_error_connection, Toast.LENGTH_LONG);
					// The toast sits at the top, 20 pixels down, the same place the login tasks
					// use.
					toast.setGravity(Gravity.TOP|Gravity.CENTER_HORIZONTAL, 0, 20);
		    		toast.show();
				} else { // If we have a network connection
					doRegistration();
				}
			}
		});

		// Set after the listener, which reads it only at click time.
		mApplication = ((StudioKitApplication) this.getActivity().getApplication()); // Grab our custom application class
				
		return v;
	}
	
    /**
     * The "URL" entry names the API method and travels in the same map as the form fields. Empty
     * boxes are sent as empty strings.
     */
    private void doRegistration() {
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("username", mUsernameEntry.getText().toString());
		map.put("password", mPasswordEntry.getText().toString());
		map.put("firstname", mFirstNameEntry.getText().toString());
		map.put("lastname", mLastNameEntry.getText().toString());
		map.put("email", mEmailEntry.getText().toString());
		map.put("URL", mApiMethod);
		
    	StudioKitRegisterTask registerTask = StudioKitRegisterTask.newInstance(mApplication, this.getActivity(), mApiRoot);
    	registerTask.execute(map);
    }

}

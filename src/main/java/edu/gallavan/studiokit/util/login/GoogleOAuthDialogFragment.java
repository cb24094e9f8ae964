/*
 * Shows a dialog with a WebView that signs a user in one of two ways, chosen by whether an OAuth
 * request URL was given. Without one, it loads the login page and exposes a JavaScript bridge
 * whose StoreLogin call dismisses the dialog and starts a StudioKitLoginTask for that id. With
 * one, it loads the token request page, pulls access_token out of each finished page's URL and
 * hands the first token to a GoogleOAuthTokenTask. The dialog is found again by its title, so the
 * caller must show it with the title as its tag.
 */
package edu.gallavan.studiokit.util.login;

import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;

import edu.gallavan.studiokit.R;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.bll.StudioKitPerson;

import java.util.HashMap;

@Deprecated
public class GoogleOAuthDialogFragment extends DialogFragment {
	/**
	 * Null until checkForAccessToken finds a token; once set, the token client stops loading links
	 * itself.
	 */
	private String mAccessToken;
	
	private StudioKitApplication mApplication;
	private Context mContext;
	
	private String mDialogTag;
	private String mOAuthURL;
	private String mOAuthRequestURL;
	private String mApiRoot;
	private String mSecuritySalt;
	/**
	 * Makes the token task start once, although onPageFinished fires for every page loaded after
	 * the token appears.
	 */
	private boolean mStartedLoginTask;
	/** The page the web view shows now; set on the UI thread, read on the JavaScript one. */
	private volatile String mPageUrl;
	
    public static GoogleOAuthDialogFragment newInstance(String title, StudioKitApplication application, Context context, String oauthUrl, String apiRoot, String securitySalt, String oauthRequestURL) {

    	GoogleOAuthDialogFragment googleOAF = new GoogleOAuthDialogFragment();
    	googleOAF.mDialogTag = title;
    	googleOAF.mApplication = application;
    	googleOAF.mContext = context;
    	googleOAF.mOAuthURL = oauthUrl;
    	googleOAF.mApiRoot = apiRoot;
    	googleOAF.mSecuritySalt = securitySalt;
    	googleOAF.mOAuthRequestURL = oauthRequestURL;
    	googleOAF.mStartedLoginTask = false;
    	// The settings also go into the arguments, so a dialog that the system recreates has them.
    	Bundle args = new Bundle();
    	args.putString("title", title);
    	args.putString("oauthUrl", oauthUrl);
    	args.putString("apiRoot", apiRoot);
    	args.putString("securitySalt", securitySalt);
    	args.putString("oauthRequestURL", oauthRequestURL);
    	googleOAF.setArguments(args);
    	
    	return googleOAF;
    	
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Reads back what newInstance stored, so it needs those arguments; the host activity must
        // be a FragmentActivity, for the later tag lookups, and its application a
        // StudioKitApplication.
        mDialogTag = getArguments().getString("title");
        mOAuthURL = getArguments().getString("oauthUrl");
        mApiRoot = getArguments().getString("apiRoot");
        mSecuritySalt = getArguments().getString("securitySalt");
        mOAuthRequestURL = getArguments().getString("oauthRequestURL");
        mContext = getActivity();
        mApplication = (StudioKitApplication) getActivity().getApplication();
        
    }
    
	/**
	 * Bound to page scripts as OAuthLogin only in the login mode; the page passes the user's
	 * numeric id to StoreLogin.
	 */
	public class OAuthLoginJavascript {
		@JavascriptInterface
		public void StoreLogin(int pal_id) {
			// Only a page from the login site may sign a user in, not one reached through a link.
			if (mPageUrl == null || !TextUtils.equals(Uri.parse(mPageUrl).getHost(), Uri.parse(mOAuthURL).getHost())) {
				return;
			}
			// The dialog is looked up by its tag, the title, and dismissed before the login task
			// starts; if it is not found, the step is skipped.
			final DialogFragment dialog = ((DialogFragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(mDialogTag));
			if (dialog != null) {
				dialog.dismiss(); // Try to kill the dialog
			}
			
			// The key comes from the id and the security salt through StudioKitPerson.getKey and
			// is sent with the id under the API method GetUserByID.
			String key = StudioKitPerson.getKey(Integer.toString(pal_id), mSecuritySalt);
		
			HashMap<String, String> map = new HashMap<String, String>();
    		map.put("id", Integer.toString(pal_id));
    		map.put("key", key);
    		map.put("URL", "GetUserByID");
	    	StudioKitLoginTask task = StudioKitLoginTask.newInstance(mApplication, mContext, mApiRoot, mSecuritySalt);
	    	task.execute(map);			
		}
	}
    
	private class OAuthWebViewClient extends WebViewClient {
	    @Override
	    public void onPageStarted(WebView webview, String url, Bitmap favicon) {
	    	// Recorded when a page starts, so StoreLogin can check which host the calling page
	    	// came from.
	    	mPageUrl = url;
	    	super.onPageStarted(webview, url, favicon);
	    }

	    @Override
	    public boolean shouldOverrideUrlLoading(WebView webview, String url) {	    	
	    	// Every link loads inside this same WebView instead of leaving the app.
	    	webview.loadUrl(url);
	    	return true;
	    }
	}
	
	private class OAuth2WebViewClient extends WebViewClient  {
		@Override
	    public boolean shouldOverrideUrlLoading(WebView webview, String url) {
			// Once a token is held, returning false lets the WebView load the URL itself.
			if (mAccessToken != null) { // No more load, we are done
				return false;
			}
			
			webview.loadUrl(url);
			return true;
		}
		
		@Override
	    public void onPageFinished(WebView webview, String url) {
			
			checkForAccessToken(url);
			
			if ((mAccessToken != null) && (!mStartedLoginTask)) {// We have the access token
				mStartedLoginTask = true;
				
				HashMap<String, String> map = new HashMap<String, String>();
				map.put("access_token", mAccessToken);
				
	    		GoogleOAuthTokenTask oauthTask = null;
				
				final DialogFragment dialog = ((DialogFragment) ((FragmentActivity) mContext).getSupportFragmentManager().findFragmentByTag(mDialogTag));
				if (dialog != null) {
					dialog.dismiss(); // Try to kill the dialog
				}
				
		    	oauthTask = GoogleOAuthTokenTask.newInstance(mDialogTag, mApplication, mContext, mApiRoot, mSecuritySalt);
		    	oauthTask.execute(map);			
			}
		}
	}
	
	/**
	 * Needs an ampersand after the token: for a URL ending in #access_token=abc&expires_in=3600
	 * the token is abc, the text between the first access_token= and the next ampersand, while a
	 * URL ending in access_token=abc does not match and leaves the field unchanged.
	 */
	private void checkForAccessToken(String url) {
		if (url.matches(".*access_token=(.*)&.*")) {
			mAccessToken = url.split("access_token=")[1].split("&")[0];	
		}	
	}
	
	// Framework Entry
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        getDialog().setTitle(R.string.oauth_login_title);
        View v = inflater.inflate(R.layout.oauth, container, false);
        
        // Setup Close Button
        Button btnClose = (Button) v.findViewById(R.id.btnCloseOauth);
        btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				dismiss();
			}
        });

		// Setup WebView
        WebView wv = (WebView) v.findViewById(R.id.webViewOauth);
		wv.getSettings().setJavaScriptEnabled(true);
		
		// A null request URL selects the login page with the JavaScript bridge; any other value
		// selects the token flow, where no bridge is added.
		if (mOAuthRequestURL == null) { // PAL Login
	        wv.setWebViewClient(new OAuthWebViewClient());
	        wv.addJavascriptInterface(new OAuthLoginJavascript(), "OAuthLogin");
	        wv.loadUrl(mOAuthURL);
		} else { // Google OAuth Token Request
			wv.setWebViewClient(new OAuth2WebViewClient());
	        wv.loadUrl(mOAuthRequestURL);
		}
		
        return v;
    }
	
}

package edu.gallavan.passport;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import java.io.File;

import com.devspark.appmsg.AppMsg;

import edu.gallavan.caliper_manager.CaliperHelper;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.bll.BadgePrerequisite;
import edu.gallavan.passport.models.bll.BadgePrerequisites;
import edu.gallavan.passport.models.bll.Configuration;
import edu.gallavan.passport.models.bll.DropboxToken;
import edu.gallavan.passport.models.bll.Resource;
import edu.gallavan.passport.models.bll.Resources;
import edu.gallavan.passport.models.bll.Token;
import edu.gallavan.passport.models.bll.User;
import edu.gallavan.passport.util.DropboxAuthUpgrade;
import edu.gallavan.passport.util.DropboxClientFactory;
import edu.gallavan.passport.util.PassportCaliperInfo;
import edu.gallavan.passport.viewmodels.AvailableBadgesModel;
import edu.gallavan.passport.viewmodels.EarnedBadgesModel;
import edu.gallavan.passport.viewmodels.GroupsModel;
import edu.gallavan.passport.viewmodels.SettingsModel;
import edu.gallavan.passport.viewmodels.UnfinishedBadgesModel;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.studiokit.StudioKitApplication;
import edu.gallavan.studiokit.fragments.SkAlertDialogFragment;

/**
 * The badge app's application: fonts, server addresses, the Volley queues, the saved login and
 * the shared UI helpers.
 */
public class PassportApplication extends StudioKitApplication {

	public enum Account { Purdue, Passport, Google, Other }

	public enum Database { Passport }

	public static final AppMsg.Style STYLE_ALERT = AppMsg.STYLE_ALERT;

	private static final String LOGIN_ACCOUNT_KEY = "loginAccount";
	private static final String DROPBOX_SETTING_ID_KEY = "dropboxServerSettingsId";
	private static final String DROPBOX_TOKEN_KEY = "dropboxToken";

	/** The partner, session and access settings of the app's Kaltura account. */
	public static final int KALTURA_PARTNER_ID = 1234567;
	public static final String KALTURA_ADMIN_SECRET = "passport-kaltura-admin-secret";
	public static final int KALTURA_SESSION_EXPIRY = 86400;
	public static final int KALTURA_ACCESS_CONTROL_ID = 1;
	/** Kaltura's service, from the kaltura_endpoint setting. */
	public static String KALTURA_ENDPOINT;

	/** Dropbox's API and content host, from the dropbox_host setting. */
	public static String DROPBOX_HOST;

	/** Root of the API server, from the domain_root setting. */
	public static String DOMAIN_ROOT;
	public static String UNVERSIONED_API_ROOT;
	public static String API_ROOT;

	public static Typeface sUbuntuTypeFaceReg;
	public static Typeface sUbuntuTypeFaceBold;
	public static Typeface sUbuntuTypeFaceBoldItalic;

	public static User sUser;

	/** Closes the page that the prepend strings and getHtmlStringWebViewWrapper open. */
	public static final String sAppendWebView = "</body></html>";
	/** Opens a quiz or survey question page: light text on the dark question background. */
	public static final String sAssessmentPrependWebView = "<html><head><style>"
			+ "body{font-family:sans-serif;color:#FFFFFF;margin:8px;}</style></head><body>";
	private static final String WEB_VIEW_STYLE = "body{font-family:sans-serif;color:#333333;margin:8px;}"
			+ "h1{font-size:1.2em;}h2{font-size:1.1em;}a.resource{display:block;margin:4px 0;}"
			+ "a.resource span{display:block;color:#777777;}div.scored{background:#DCEFD5;padding:4px;}";

	private static PassportApplication sInstance;
	private static Account sLoginAccount;
	private static Token sUserToken;
	private static boolean sIsConnectedToGoogle;
	private static String sGoogleAccountName;

	@Override
	public void onCreate() {
		super.onCreate();
		sInstance = this;
		sUserToken = null;
		sUser = null;
		DOMAIN_ROOT = getString(R.string.domain_root);
		UNVERSIONED_API_ROOT = DOMAIN_ROOT + "/api/";
		API_ROOT = UNVERSIONED_API_ROOT + "v1";
		KALTURA_ENDPOINT = getString(R.string.kaltura_endpoint);
		DROPBOX_HOST = getString(R.string.dropbox_host);
		sUbuntuTypeFaceReg = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-R.ttf");
		sUbuntuTypeFaceBold = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-B.ttf");
		sUbuntuTypeFaceBoldItalic = Typeface.createFromAsset(getAssets(), "fonts/Ubuntu-BI.ttf");
		PassportVolley.init(this);
		loadLoginAccountFromPrefs();
		CaliperHelper.initialize(this, new PassportCaliperInfo(this));
		// Dropbox keys kept from the OAuth1 days become a token, which the user's settings keep as
		// a connect keeps it; a kept token starts the client.
		final String keptToken = getSettings().getString(DROPBOX_TOKEN_KEY, null);
		new DropboxAuthUpgrade(this, new DropboxAuthUpgrade.DropboxUpdateListener() {
			@Override
			public void onTokenUpdated() {
				String token = getSettings().getString(DROPBOX_TOKEN_KEY, null);
				if (token != null && !token.equals(keptToken)) {
					updateDropboxConnection(token);
				} else if (token != null) {
					DropboxClientFactory.init(token);
				}
			}
		}).upgradeToken(getSettings());
	}

	/**
	 * Keeps the Dropbox access token; null forgets it.
	 */
	public void storeDropboxToken(String token) {
		SharedPreferences.Editor editor = getSettings().edit();
		if (token == null) {
			editor.remove(DROPBOX_TOKEN_KEY);
		} else {
			editor.putString(DROPBOX_TOKEN_KEY, token);
		}
		editor.apply();
	}

	/**
	 * Connects Dropbox with the token, or with null disconnects it: the kept token, the client
	 * and the state that Settings shows.
	 */
	public void setDropboxConnection(String token) {
		storeDropboxToken(token);
		DropboxClientFactory.destroy();
		if (token != null) {
			DropboxClientFactory.init(token);
		}
		SettingsModel.getInstance().setDropboxConnected(token != null);
	}

	/** Connects Dropbox with the token, or with null disconnects it, here and in the user's settings. */
	public void updateDropboxConnection(String token) {
		setDropboxConnection(token);
		DropboxToken setting = new DropboxToken();
		setting.setValue(token == null ? "" : token);
		setting.updateOnServer(this);
	}

	public SharedPreferences getSettings() {
		return getSharedPreferences("Settings", Context.MODE_PRIVATE);
	}

	// ----------------------------------------------------------------
	// LOGIN
	// ----------------------------------------------------------------
	public static Account getLoginAccount() {
		return sLoginAccount;
	}

	public static void setLoginAccount(Account account) {
		sLoginAccount = account;
		SharedPreferences.Editor editor = sInstance.getSettings().edit();
		if (account == null) {
			editor.remove(LOGIN_ACCOUNT_KEY);
		} else {
			editor.putString(LOGIN_ACCOUNT_KEY, account.name());
		}
		editor.apply();
	}

	/**
	 * The signed-in user, restored from the preferences after a restart; null when nobody is.
	 */
	public User getLoggedInUser() {
		if (sUser == null && getUserToken() != null) {
			sUser = new User(this, getSettings());
		}
		return sUser;
	}

	public void setLoggedInPerson(User user) {
		sUser = user;
		user.saveUserDetailsToPrefs(this, getSettings());
	}

	/**
	 * Forgets the token, the account and the user, drops cached responses and, when asked,
	 * returns to the account choice.
	 */
	public void handleLogout(Context context, boolean returnToLogin) {
		CaliperHelper.caliperSessionEnd();
		saveUserToken(null);
		setLoginAccount(null);
		User.removeUserDetailsFromPrefs(this, getSettings());
		sUser = null;
		GroupsModel.getInstance().setGroups(null);
		AvailableBadgesModel.getInstance().setBadges(null);
		UnfinishedBadgesModel.getInstance().setBadges(null);
		EarnedBadgesModel.getInstance().setAssertions(null);
		// The next user has Dropbox of their own.
		setDropboxConnection(null);
		PassportVolley.clearCache();
		PassportVolley.finishedLoggingOut();
		if (returnToLogin) {
			context.startActivity(new Intent(context, HomeController.class)
					.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NEW_TASK));
		}
	}

	/** The server's configuration, as last loaded. */
	public Configuration getConfiguration() {
		return Configuration.loadFromPrefs(getSettings());
	}

	/**
	 * Keeps the id of the server's Dropbox account setting of this user.
	 */
	public void addDropboxServerSettingsIdToPrefs(Integer settingId) {
		getSettings().edit().putInt(DROPBOX_SETTING_ID_KEY, settingId).apply();
	}

	public void loadLoginAccountFromPrefs() {
		String account = getSettings().getString(LOGIN_ACCOUNT_KEY, null);
		sLoginAccount = account == null ? null : Account.valueOf(account);
	}

	/** Where submissions keep the files they copy before upload. */
	public File getSubmissionCacheDirectory() {
		File directory = new File(getCacheDir(), "submissions");
		directory.mkdirs();
		return directory;
	}

	public static void setIsConnectedToGoogle(boolean connected) {
		sIsConnectedToGoogle = connected;
	}

	public static void setGoogleAccountName(String name) {
		sGoogleAccountName = name;
	}

	/**
	 * The token in memory, else the one saved in preferences, else null.
	 */
	public static Token getUserToken() {
		if (sUserToken == null) {
			Token saved = Token.getFromPreferences(sInstance);
			if (!saved.getAccessToken().isEmpty()) {
				sUserToken = saved;
			}
		}
		return sUserToken;
	}

	public static void setUserToken(Token token) {
		saveUserToken(token);
	}

	public static void saveUserToken(Token token) {
		sUserToken = token;
		if (token == null) {
			Token.clearTokenFromPrefs(sInstance);
		} else {
			token.saveTokenToPrefs(sInstance);
		}
	}

	public static String getSecureHeaderValue() {
		return "Bearer " + getUserToken().getAccessToken();
	}

	// ----------------------------------------------------------------
	// HTML FOR WEB VIEWS
	// ----------------------------------------------------------------
	public static String getHtmlStringWebViewWrapper(String html) {
		return "<html><head><style>" + WEB_VIEW_STYLE + "</style></head><body>" + html + sAppendWebView;
	}

	public static String getGroupWebViewStyling(int fontSizePx) {
		return "<html><head><style>" + WEB_VIEW_STYLE + "body{font-size:" + fontSizePx + "px;}</style></head><body>";
	}

	/**
	 * The html followed by a Resources section with a link to each resource, if there are any.
	 */
	public static String getHtmlStringForResources(String html, Resources resources) {
		if (resources == null || resources.getValues().isEmpty()) {
			return html;
		}
		StringBuilder builder = new StringBuilder(html).append("<h1>Resources</h1>");
		for (Resource resource : resources.getValues()) {
			builder.append(resource.getHtmlString());
		}
		return builder.toString();
	}

	public static String getHtmlStringForResources(Resources resources) {
		return getHtmlStringForResources("", resources);
	}

	/**
	 * The html followed by a Prerequisites section with a link to each required badge, if any.
	 */
	public static String getHtmlStringForBadgePrerequisites(String html, BadgePrerequisites prerequisites) {
		if (prerequisites == null || prerequisites.getValues().isEmpty()) {
			return html;
		}
		StringBuilder builder = new StringBuilder(html).append("<h1>Prerequisites</h1>");
		for (BadgePrerequisite prerequisite : prerequisites.getValues()) {
			builder.append(prerequisite.getHtmlString());
		}
		return builder.toString();
	}

	// ----------------------------------------------------------------
	// UI HELPERS
	// ----------------------------------------------------------------
	public static void hideKeyboard(View view) {
		InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
	}

	public static void setSupportActionBarTitle(Activity activity, String title) {
		ActionBar actionBar = activity instanceof AppCompatActivity ? ((AppCompatActivity) activity).getSupportActionBar() : null;
		if (actionBar != null) {
			actionBar.setTitle(title);
		}
	}

	public static void showAlertDialogFragment(CharSequence message, CharSequence title, Activity activity,
			FragmentManager fragmentManager, CharSequence tag) {
		SkAlertDialogFragment.newInstance(message, title, activity).show(fragmentManager, tag.toString());
	}
}

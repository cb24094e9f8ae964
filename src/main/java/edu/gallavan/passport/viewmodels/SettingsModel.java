/*
 * Shares the signed-in user, the app version string and whether a Dropbox account is connected,
 * through one lazily created instance. Each setter stores its value before dispatching its event,
 * so listeners read the new state.
 */
package edu.gallavan.passport.viewmodels;

import edu.gallavan.passport.models.bll.User;
import edu.gallavan.studiokit.events.BaseEvent;
import edu.gallavan.studiokit.events.EventDispatcher;

public class SettingsModel extends EventDispatcher {
	
	public static class ChangeEvent extends BaseEvent {
		public static final String USER_SET = "userSet";
		public static final String APP_VERSION_SET = "appVersionSet";
		public static final String DROPBOX_CONNECT_COMPLETED = "dropboxConnectCompleted";
		
		public ChangeEvent(String name) {
			super(name);
		}
	}
	private boolean isDropboxConnected;
	
	public boolean isDropboxConnected() {
		return isDropboxConnected;
	}

	/**
	 * DROPBOX_CONNECT_COMPLETED fires for both true and false, so listeners must check
	 * isDropboxConnected.
	 */
	public void setDropboxConnected(boolean isDropboxConnected) {
		this.isDropboxConnected = isDropboxConnected;
		notifyChange(ChangeEvent.DROPBOX_CONNECT_COMPLETED);
	}


	private static SettingsModel mInstance;
	
	public static SettingsModel getInstance() {
		if (mInstance == null)
			mInstance = new SettingsModel();
		return mInstance;
	}
	
	
	
	
	private void notifyChange(String eventName) {
		dispatchEvent(new ChangeEvent(eventName));
	}
	
	
	
	private User mUser;
	
	public User getUser() {return mUser;}
	
	/**
	 * A null user is still stored, replacing the old one, but no USER_SET event fires.
	 */
	public void setUser(User user) {
		this.mUser = user;
		if (user == null)
			return;
		
		notifyChange(ChangeEvent.USER_SET);
	}





	private String mAppVersion;
	
	/**
	 * Fires APP_VERSION_SET even for null or an unchanged version.
	 */
	public void setAppVersion(String version) {
		this.mAppVersion = version;
		notifyChange(ChangeEvent.APP_VERSION_SET);
	}
	
	public String getAppVersion() {
		return mAppVersion;
	}
	
}

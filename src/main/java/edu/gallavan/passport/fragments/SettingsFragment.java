/*
 * Settings screen that inflates a SettingsView, passes its Dropbox and logout clicks to a listener
 * set by the host, and fills a SettingsModel with the app version and logged-in user. onCreateView
 * builds the view, then onActivityCreated casts the host to HomeController and prepares the model
 * before onResume calls that activity. setListener must be called before any click, since the
 * clicks reach mListener with no null check.
 */
package edu.gallavan.passport.fragments;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.viewmodels.SettingsModel;
import edu.gallavan.passport.views.SettingsView;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

public class SettingsFragment extends StudioKitFragment {

	public static final String TAG = SettingsFragment.class.getSimpleName();

	private HomeController mActivity;
	protected PassportApplication mApplication;

	private SettingsModel mModel;
	private SettingsView mView;

	private SettingsListener mListener;

	public interface SettingsListener {
		void onDropboxClick();

		void onLogoutClick();
	}

	public void setListener(SettingsListener listener) {
		this.mListener = listener;
	}

	/**
	 * Relays the view's two button clicks unchanged to the host's listener.
	 */
	private final SettingsView.ViewListener mViewListener = new SettingsView.ViewListener() {

		@Override
		public void onDropboxClick() {
			mListener.onDropboxClick();
		}

		@Override
		public void onLogoutClick() {
			mListener.onLogoutClick();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		mView = (SettingsView) View.inflate(getActivity(), R.layout.settings_fragment, null);
		mView.setViewListener(mViewListener);
		return mView;
	}

	@Override
	public void onResume() {
		super.onResume();

		// Asks the host activity to refresh the user's settings from the server each time the
		// screen returns.
		mActivity.getUserSettingsFromServer();

		PassportApplication.setSupportActionBarTitle(getActivity(), "Settings");
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		mActivity = (HomeController) getActivity();
		mView.setActivity(mActivity);
		mApplication = (PassportApplication) mActivity.getApplication();

		// A fresh start uses the shared model; a restore prefers a model stored in the saved state
		// and falls back to the shared one if none was stored.
		if (savedInstanceState == null) {
			mModel = SettingsModel.getInstance();
		} else {
			// If we have a saved instance, grab the settings model
			Object m = savedInstanceState.get("edu.gallavan.passport.MODEL_KEY");
			if (m != null)
				mModel = (SettingsModel) m;
			else
				mModel = SettingsModel.getInstance();
		}

		mModel.setDropboxConnected(mModel.isDropboxConnected());

		try {
			// Reads versionName from this app's own package info; if the lookup fails it is logged
			// and the model's version is left unchanged.
			mModel.setAppVersion(mApplication.getPackageManager().getPackageInfo(mApplication.getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			StudioKit.debugLog(TAG, "Retrieve App Version", e);
		}

		mModel.setUser(mApplication.getLoggedInUser());

	}


	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Releases the view's listeners on the shared model when the view goes, so the next
		// Settings view, as after Back from another screen, gets them.
		if (mView != null) {
			mView.destroy();
		}
	}

}

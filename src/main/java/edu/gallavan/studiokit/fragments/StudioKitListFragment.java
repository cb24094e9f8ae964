package edu.gallavan.studiokit.fragments;

import android.os.Bundle;
import android.support.v4.app.ListFragment;

import edu.gallavan.studiokit.StudioKitApplication;

/**
 * All StudioKit fragment classes should extend StudioKitFragment. Provides references and methods
 * to the parent Activity and the StudioKitApplication object.
 */
public class StudioKitListFragment extends ListFragment {

	protected boolean mMenuOrDialogOpen;
	protected StudioKitApplication mApplication;


	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// mApplication is null until onActivityCreated has run.
		mApplication = (StudioKitApplication) getActivity().getApplication();
	}
}

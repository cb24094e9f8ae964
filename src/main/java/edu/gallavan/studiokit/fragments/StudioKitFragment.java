package edu.gallavan.studiokit.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import edu.gallavan.studiokit.StudioKitApplication;

/**
 * All StudioKit fragment classes should extend this. Provides references and methods to the parent Activity and the
 * StudioKitApplication object.
 */
public class StudioKitFragment extends Fragment {

    protected boolean                mMenuOrDialogOpen;
    protected StudioKitApplication  mApplication;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // mApplication is null until onActivityCreated has run.
        mApplication = (StudioKitApplication) getActivity().getApplication();
    }
}

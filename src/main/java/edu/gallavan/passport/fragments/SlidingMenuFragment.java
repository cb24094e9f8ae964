package edu.gallavan.passport.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.SlidingMenuItem;
import edu.gallavan.passport.models.bll.User;
import edu.gallavan.passport.models.dal.SlidingMenuItemDao;
import edu.gallavan.passport.viewmodels.SlidingMenuViewModel;
import edu.gallavan.passport.views.SlidingMenuView;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

/** Shows the list of menu items for the sliding menu */

public class SlidingMenuFragment extends StudioKitFragment {
	public static final String TAG = SlidingMenuFragment.class.getName();

	private SlidingMenuViewModel mModel;
	private SlidingMenuView mView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		mView = (SlidingMenuView) View.inflate(getActivity(), R.layout.sliding_menu_fragment, null);
		mView.setViewListener(viewListener);
		mModel = SlidingMenuViewModel.getInstance();
		return mView;
	}

	private final SlidingMenuView.ViewListener viewListener = new SlidingMenuView.ViewListener() {

		@Override
		public void onMenuItemClick(String action, Integer notifications) {
			Intent intent = new Intent(action);
			startActivity(intent);

		}
	};

	@Override
	public void onResume() {
		// Reload the menu items any time this fragment is shown
		reloadMenu();
		super.onResume();
	}

	/** Reloads the menu item list from the database */
	public void reloadMenu() {
		// While mApplication is null, the menu is left as it is.
		if (mApplication != null) {
			User user = ((PassportApplication) mApplication).getLoggedInUser();
			if (user != null) {
				mModel.setUser(user);
			}

			SlidingMenuView.MenuAdapter adapter = ((SlidingMenuView.MenuAdapter) mView.getListView().getAdapter());
			if (adapter == null) {
				adapter = mView.new MenuAdapter(getActivity());
				mView.getListView().setAdapter(adapter);
			}
			// The list is cleared before adding so that reloading does not pile up duplicate
			// items.
			adapter.clear();
			for (SlidingMenuItem item : SlidingMenuItemDao.getInstance(getActivity()).getAllSlidingMenuItems()) {
				adapter.add(item);
			}

		}
	}

	/**
	 * Sets the count of unread notifications shown in the menu.
	 * 
	 * @param count The number of unread notifications
	 */
	public void setNotificationCount(Integer count) {
		mModel.setNotificationCount(count);
	}
}

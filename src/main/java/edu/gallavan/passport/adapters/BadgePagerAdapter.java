package edu.gallavan.passport.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pages through a list of fragments in order: for a badge, its detail page and then one page per
 * challenge.
 */
public class BadgePagerAdapter extends FragmentStatePagerAdapter {

	private final List<? extends Fragment> mFragments;

	public BadgePagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
		super(fragmentManager);
		mFragments = fragments;
	}

	@Override
	public Fragment getItem(int position) {
		return mFragments.get(position);
	}

	@Override
	public int getCount() {
		return mFragments.size();
	}

	/**
	 * A pager that comes back from the back stack restores the pages it showed before; each gives
	 * way to the list's own page, so a badge loaded again shows its new state.
	 */
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Object item = super.instantiateItem(container, position);
		if (item != getItem(position)) {
			destroyItem(container, position, item);
			item = super.instantiateItem(container, position);
		}
		return item;
	}
}

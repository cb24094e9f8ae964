package edu.gallavan.passport.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages through a quiz or survey, one question a page.
 */
public class AssessmentPagerAdapter extends BadgePagerAdapter {

	public AssessmentPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
		super(fragmentManager, fragments);
	}
}

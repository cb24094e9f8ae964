package edu.gallavan.passport.adapters;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;

import java.util.List;

/**
 * Pages through a content submission's tabs: documents, links and videos, as the challenge
 * accepts them.
 */
public class ContentSubmissionPagerAdapter extends BadgePagerAdapter {

	public ContentSubmissionPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
		super(fragmentManager, fragments);
	}
}

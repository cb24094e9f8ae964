/*
 * Builds a horizontal strip of tabs from the pager's adapter and picks each tab's icon and label
 * from the fragment class of its page. It then listens to the pager and keeps the selection on the
 * tab at the current position. The tabs exist only after setViewPager runs. getTabViews hands out
 * the list so callers can set badge text, show or hide badges and reach each icon button.
 */
package edu.gallavan.passport.pagerindicator;

import android.content.Context;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.fragments.DocumentSubmissionFragment;
import edu.gallavan.passport.fragments.LinkSubmissionFragment;

/**
 * A row of tabs over the content submission pager: one TabView per page, in page order, each
 * with the page's icon, its label and a badge for its item count. The shown page's tab is
 * selected.
 */
public class ContentSubmissionPageIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

	/**
	 * Index i holds the tab for adapter page i; onPageSelected relies on this to match positions.
	 */
	private final List<TabView> mTabViews = new ArrayList<>();

	public ContentSubmissionPageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(HORIZONTAL);
	}

	public void setViewPager(ViewPager pager) {
		// The adapter must be a FragmentStatePagerAdapter, or the cast throws ClassCastException.
		FragmentStatePagerAdapter adapter = (FragmentStatePagerAdapter) pager.getAdapter();
		// Clearing first lets a repeat call rebuild the strip instead of appending a second set of
		// tabs.
		removeAllViews();
		mTabViews.clear();
		for (int i = 0; i < adapter.getCount(); i++) {
			Object page = adapter.getItem(i);
			// Any page that is neither a document nor a link fragment gets the video icon and
			// label.
			TabView tab = page instanceof DocumentSubmissionFragment ? new TabView(getContext(), R.drawable.ic_doc, R.string.attachFilesLabel)
					: page instanceof LinkSubmissionFragment ? new TabView(getContext(), R.drawable.ic_forward_arrow, R.string.attachLinksLabel)
					: new TabView(getContext(), R.drawable.ic_video, R.string.attachVideosLabel);
			mTabViews.add(tab);
			// Zero width with weight 1 gives every tab an equal share of the row.
			addView(tab, new LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
		}
		pager.addOnPageChangeListener(this);
		// The listener reports only later changes, so the current page is selected by hand once
		// here.
		onPageSelected(pager.getCurrentItem());
	}

	public List<TabView> getTabViews() {
		return mTabViews;
	}

	@Override
	public void onPageSelected(int position) {
		for (int i = 0; i < mTabViews.size(); i++) {
			// Exactly one tab is selected when the position is in range; a position past the end
			// of the list selects none.
			mTabViews.get(i).setSelected(i == position);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	/**
	 * One tab: the icon button that opens its page, its label, and a badge with its count.
	 */
	public static class TabView extends LinearLayout {

		private final ImageButton mIconButton;
		private final TextView mBadge;

		TabView(Context context, int iconRes, int labelRes) {
			super(context);
			setOrientation(VERTICAL);
			setGravity(Gravity.CENTER_HORIZONTAL);
			setBackgroundResource(R.drawable.list_item_selector);
			mIconButton = new ImageButton(context);
			mIconButton.setImageResource(iconRes);
			// Color 0 is transparent, so the tab's selector background shows behind the icon.
			mIconButton.setBackgroundColor(0);
			addView(mIconButton);
			TextView label = new TextView(context);
			label.setText(labelRes);
			label.setTextColor(getResources().getColor(R.color.white));
			label.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
			addView(label);
			mBadge = new TextView(context);
			mBadge.setTextColor(getResources().getColor(R.color.white));
			mBadge.setBackgroundColor(getResources().getColor(R.color.PPBlue));
			// The badge starts hidden; callers set its text and then call showBadge.
			mBadge.setVisibility(GONE);
			addView(mBadge);
		}

		public View getIconButton() {
			return mIconButton;
		}

		/** The position names the tab's page, for the badge's description. */
		public void setBadgeText(String text, int position) {
			mBadge.setText(text);
			// For text "3" at position 0 the description reads "3 on page 1", so pages are
			// numbered from one.
			mBadge.setContentDescription(text + " on page " + (position + 1));
		}

		public void showBadge() {
			mBadge.setVisibility(VISIBLE);
		}

		public void hideBadge() {
			mBadge.setVisibility(GONE);
		}

		@Override
		public void setEnabled(boolean enabled) {
			super.setEnabled(enabled);
			// The icon button is a separate child view, so it is disabled along with the tab.
			mIconButton.setEnabled(enabled);
		}
	}
}

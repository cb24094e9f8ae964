package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.views.LinkSubmissionView;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.util.Collection;
import java.util.HashSet;

/**
 * Fragment to allow user to add and remove links
 */
public class LinkSubmissionFragment extends StudioKitListFragment {

    // ----------------------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------------------
    /** view for this fragment */
    private LinkSubmissionView mView;

    /** says whether or not links are allowed */
    private Boolean mLinksAllowed;

    /** adapter for the list of links */
    private LinkSubmissionView.LinkAdapter mLinkAdapter;

    /** listener on this fragment */
    private LinkSubmissionListener mLinkSubmissionListener;

    // ----------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------------------
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout root must be a LinkSubmissionView.
        mView = (LinkSubmissionView) View.inflate(getActivity(), R.layout.link_submission_fragment, null);
        mApplication = (PassportApplication) getActivity().getApplication();
        mLinkAdapter = mView.new LinkAdapter(getActivity());
        setListAdapter(mLinkAdapter);
        mView.setViewListener(new LinkSubmissionView.ViewListener() {
            @Override
            public void onLinkAdd(String link) {
                // The listener must be set before the user can add links, otherwise this call
                // throws on null.
                mLinkAdapter.add(link);
                mLinkSubmissionListener.onLinkCountChange(mLinkAdapter.getCount());
            }

            @Override
            public void onLinkCloseClick(Integer i) {
                // The link is looked up by its index and then removed by value. If the same link
                // appears twice, the first match is removed.
                mLinkAdapter.remove(mLinkAdapter.getItem(i));
                mLinkSubmissionListener.onLinkCountChange(mLinkAdapter.getCount());
            }

            @Override
            public void onLinkPress(String link) {
                mLinkSubmissionListener.onLinkPress(link);
            }

            @Override
            public void showDialogAlert(CharSequence message) {
                // The message is passed both as the dialog content and as the last argument.
                PassportApplication.showAlertDialogFragment(message, null, getActivity(), getChildFragmentManager(),
                        message);
            }
        });
        return mView;
    }

    // ----------------------------------------------------------------
    // SETTERS
    // ----------------------------------------------------------------
    /**
     * Set The Listener on this fragment
     * @param listener object implementing the {@link LinkSubmissionListener}
     */
    public void setLinkSubmissionListener(LinkSubmissionListener listener) {
        mLinkSubmissionListener = listener;
    }

    /**
     * Set Allowance For Links
     * @param isLinksAllowed true if links are allowed, false otherwise
     */
    public void setLinksAllowed(Boolean isLinksAllowed) {
        mLinksAllowed = isLinksAllowed;
    }

    // ----------------------------------------------------------------
    // METHODS: Public
    // ----------------------------------------------------------------

    /**
     * Get A Collection of Links
     * @return a collection of the links that the adapter has stored
     */
    public Collection<String> getLinkCollection () {
        // Duplicate links collapse to one, and the order is not kept.
        Collection<String> links = new HashSet<>();
        if(!mLinkAdapter.isEmpty()) {
            for(int i = 0; i < mLinkAdapter.getCount(); i++) {
                links.add(mLinkAdapter.getItem(i));
            }
        }
        return links;
    }

    /**
     * This does not notify the listener, so any count the listener holds will be stale after
     * clearing.
     */
    public void clearAdapter() {
        mLinkAdapter.clear();
    }

    // ----------------------------------------------------------------
    // INTERFACE
    // ----------------------------------------------------------------
    /**
     * Listener for events by the user on this fragment
     */
    public interface LinkSubmissionListener {
        void onLinkCountChange(Integer linkCount);
        void onLinkPress(String link);
    }
}

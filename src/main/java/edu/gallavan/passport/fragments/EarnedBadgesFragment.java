/*
 * Shows the user's earned badge assertions in a list and lets the user answer pending or denied
 * ones. onResume takes the assertions cached in the EarnedBadgesModel singleton, and only when
 * there are none does it send a GET to the assertions endpoint; the answer is stored back in the
 * model, sorted and loaded into the adapter. Accept and deny answers change the assertion in place
 * and PUT it to the server, and a failed PUT reloads the whole list. onCreateView must inflate the
 * view before onActivityCreated builds the adapter and keeps the fragment manager that the answer
 * dialog needs.
 */
package edu.gallavan.passport.fragments;

import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.models.bll.Assertion;
import edu.gallavan.passport.models.bll.Assertions;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.viewmodels.EarnedBadgesModel;
import edu.gallavan.passport.views.EarnedBadgesView;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.studiokit.StudioKit;
import edu.gallavan.studiokit.fragments.StudioKitListFragment;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

//list fragment showing the badges the user has earned
public class EarnedBadgesFragment extends StudioKitListFragment {

    public static final String TAG = EarnedBadgesFragment.class.getSimpleName();


    /**
     * Assigned in onResume, so doGetMyBadges, which calls into the model, relies on onResume
     * having run first.
     */
    private EarnedBadgesModel mModel;
    private EarnedBadgesView mView;
    /**
     * Null means nothing is loaded yet; doGetMyBadges with pullToRefresh false sends a request
     * only in that case.
     */
    private List<Assertion> mList;
    private EarnedBadgesView.EarnedBadgesAdapter mAdapter;
    /**
     * Must be set through setListener before a badge is clicked, since the click handler calls it
     * without a null check.
     */
    private MyBadgesListener mListener;

    private FragmentManager mSupportFragmentManager;

    public EarnedBadgesFragment() {
        // Required empty public constructor
    }

    public interface MyBadgesListener {
        void onBadgeItemClick(Badge item);
    }

    /**
     * acceptOrDenyBadge is true when a pending badge was clicked and false for a denied one, and
     * is passed to the dialog unchanged. Either choice sets all three flags, so afterwards pending
     * is false and exactly one of accepted and denied is true.
     */
    private void doAlertForAcceptance(final Assertion assertion, final Boolean acceptOrDenyBadge) {
        OfferAcceptanceFragment dialog =
                OfferAcceptanceFragment.newInstance(
                        getString(R.string.acceptBadgeLabel),
                        acceptOrDenyBadge);
        dialog.setConfirmListener(new OfferAcceptanceFragment.ConfirmListener() {
            @Override
            public void doAcceptClick() {
                assertion.setAccepted(true);
                assertion.setPending(false);
                assertion.setDenied(false);
                notifyServerOfResponse(assertion);
            }
            @Override
            public void doDenyClick() {
                assertion.setAccepted(false);
                assertion.setPending(false);
                assertion.setDenied(true);
                notifyServerOfResponse(assertion);
            }
        });
        // Uses the manager kept in onActivityCreated, so the dialog can only be shown after that
        // call.
        dialog.show(mSupportFragmentManager, getString(R.string.acceptBadgeLabel));
    }

    private void notifyServerOfResponse(Assertion assertion) {
        // send the updated assertion to the server
        GsonRequest gsonRequest = new GsonRequest<>(
                Request.Method.PUT,
                PassportApplication.API_ROOT + "/assertions",
                Assertion.class,
                putRequestSuccessListener(),
                putRequestErrorListener(),
                assertion);
        // The loader is shown only when the secure queue takes the request; the PUT listeners
        // below dismiss it.
        if (PassportVolley.addToSecureQueue(gsonRequest)) {
            mApplication.showCustomProgressLoader(getActivity(), R.drawable.ic_logo);
        }
    }

    private Response.Listener<Assertion> putRequestSuccessListener() {
        return new Response.Listener<Assertion>() {
            @Override
            public void onResponse(Assertion response) {
                // The response body is not used; the adapter just redraws the assertion that was
                // already changed in place.
                mAdapter.notifyDataSetChanged();
                mApplication.dismissProgressLoader();
            }
        };
    }

    private Response.ErrorListener putRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                mApplication.dismissProgressLoader();
                // The assertion was already changed in place; the server's list puts back the
                // status that it stored.
                doGetMyBadges(true);
            }
        };
    }

    public void setListener(MyBadgesListener listener) {
        mListener = listener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mView = (EarnedBadgesView) View.inflate(getActivity(), R.layout.mybadges_fragment, null);
        mView.setViewListener(mViewListener);

        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        setAdapter();

        mSupportFragmentManager = getActivity().getSupportFragmentManager();
    }

    @Override
    public void onResume() {
        super.onResume();

        mModel = EarnedBadgesModel.getInstance();
        PassportApplication.setSupportActionBarTitle(getActivity(), "Earned Badges");


        // A cached list skips the network entirely; only a pull-to-refresh fetches again while the
        // model holds assertions.
        mList = mModel.getAssertions();

        if (mList == null) {
            doGetMyBadges(false);
        } else {
            setDefaults();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mView != null) {
            mView.destroy();
        }
        mList = null;
        mAdapter = null;
    }

    private void setDefaults() {
        mAdapter.clear();

        // Sorts in place by Assertion's natural order, so mList must be non-null here.
        Collections.sort(mList);

        // Both branches fill the adapter in the same sorted order; the loop covers platforms
        // without addAll.
        if (StudioKit.IS_HONEYCOMB) {
            mAdapter.addAll(mList);
        } else {
            for (Assertion assertion : mList) {
                mAdapter.add(assertion);

            }
        }
    }

    private void doGetMyBadges(Boolean pullToRefresh) {
        mModel.setRefreshStarted();

        // pullToRefresh true always sends the request, even when a list is cached; false sends it
        // only when nothing is loaded.
        if ((pullToRefresh || mList == null)) {
                GsonRequest gsonRequest = new GsonRequest<>(
                        Request.Method.GET,
                        PassportApplication.API_ROOT + "/assertions",
                        Assertions.class,
                        getRequestSuccessListener(),
                        getRequestErrorListener());
            // When the queue refuses the request no loader is shown, and the model's refresh is
            // closed at once so it does not stay started.
            if (PassportVolley.addToSecureQueue(gsonRequest)) {
                    mApplication.showCustomProgressLoader(getActivity(), R.drawable.ic_logo);
            } else {
                mModel.setRefreshComplete();
            }
        }
    }

    private Response.Listener<Assertions> getRequestSuccessListener() {
        return new Response.Listener<Assertions>() {
            @Override
            public void onResponse(Assertions response) {

                // Copies the response values into a new list, which is what the model keeps and
                // what setDefaults sorts.
                mList = new ArrayList<>(response.getValues());

                mModel.setAssertions(mList);

                // The screen may have gone before the answer came; the model still takes it.
                if (mAdapter != null) {
                    setDefaults();
                }
                mModel.setRefreshComplete();
                mApplication.dismissProgressLoader();
            }
        };
    }

    private Response.ErrorListener getRequestErrorListener() {
        return new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure the current list and adapter are left as they were; only the refresh
                // state and loader are cleared.
                mModel.setRefreshComplete();
                mApplication.dismissProgressLoader();
            }
        };
    }

    private final EarnedBadgesView.ViewListener mViewListener = new EarnedBadgesView.ViewListener() {

        @Override
        public void onListViewRefresh() {
            doGetMyBadges(true);
        }

        @Override
        public void onBadgeItemClick(Badge badge) {
            // Forwards the badge straight to the outside listener.
            mListener.onBadgeItemClick(badge);
        }

        @Override
        public void onPendingClick(Assertion assertion) {
            doAlertForAcceptance(assertion, true);
        }

        @Override
        public void onDeniedClick(Assertion assertion) {
            doAlertForAcceptance(assertion, false);

        }
    };

    /**
     * Creates the adapter once; onDestroy clears it, so a later call builds a new one and attaches
     * it with setListAdapter.
     */
    public void setAdapter() {
        if (mAdapter == null) {
            mAdapter = mView.new EarnedBadgesAdapter(getActivity());
            setListAdapter(mAdapter);
        }
    }
}

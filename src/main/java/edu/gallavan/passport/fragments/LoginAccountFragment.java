/*
 * Shows an account-choice view and reports the chosen account to the host activity. onAttach casts
 * the activity to LoginAccountListener and throws a ClassCastException naming the activity if it
 * does not implement it. The view listener then forwards each of its two clicks as a
 * PassportApplication.Account value. The cast has to happen before any click, because the view
 * listener calls the stored listener without a null check.
 */
package edu.gallavan.passport.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.views.LoginAccountView;
import edu.gallavan.studiokit.fragments.StudioKitFragment;

/**
 * Fragment for allowing the user to choose the account that they want to use to log in.
 */
public class LoginAccountFragment extends StudioKitFragment {
    public static final String TAG = LoginAccountFragment.class.getSimpleName();

    // ----------------------------------------------------------------
    // MEMBERS
    // ----------------------------------------------------------------
    /** interface that is implemented by host activity */
    private LoginAccountListener loginAccountListener;

    /** view listener for login account view */
    private final LoginAccountView.ViewListener viewListener = new LoginAccountView.ViewListener() {
        // Each button maps to one Account constant; the host decides what happens next.
        @Override
        public void onPurdueClick() { loginAccountListener.onLoginAccountClick(PassportApplication.Account.Purdue); }

        @Override
        public void onOtherClick() { loginAccountListener.onLoginAccountClick(PassportApplication.Account.Other); }
    };

    // ----------------------------------------------------------------
    // OVERRIDDEN METHODS
    // ----------------------------------------------------------------
    @Override
    public void onAttach(Activity activity) {
        try {
            loginAccountListener = (LoginAccountListener) activity;
        } catch (ClassCastException e) {
            throw new ClassCastException(activity.toString() + " must implement LoginAccountListener");
        }
        super.onAttach(activity);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The view is inflated without a parent and returned for the framework to attach.
        final LoginAccountView loginAccountView = (LoginAccountView) View.inflate(getActivity(), R.layout.login_account_fragment, null);

        loginAccountView.setViewListener(viewListener);

        return loginAccountView;
    }

    /**
     * Interface implemented by activity that hosts the login fragment
     */
    public interface LoginAccountListener {
        void onLoginAccountClick(PassportApplication.Account account);
    }
}

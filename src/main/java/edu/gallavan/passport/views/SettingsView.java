/*
 * Shows the signed-in user's name, email and app version, a Dropbox connect toggle, a logout
 * button and a link to the user agreement. Text is filled by events: onFinishInflate subscribes
 * listeners on the shared SettingsModel for userSet, appVersionSet and dropboxConnectCompleted.
 * Each listener reads the current values from the model when its event fires. Dropbox and logout
 * presses go out through ViewListener, while the agreement link calls the HomeController passed to
 * setActivity. destroy removes the three subscriptions by event name.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.viewmodels.SettingsModel;
import edu.gallavan.studiokit.bll.EmailAddress;
import edu.gallavan.studiokit.bll.EmailAddresses;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;

import java.util.ArrayList;
import java.util.List;

public class SettingsView extends LinearLayout {

    private Button mDropboxButton;
    private ViewListener mViewListener;
    private TextView mUsernameTV;
    private TextView mEmailTV;
    private TextView mVersionTV;
    private Button mAgreementTV;


    private SettingsModel mModel;
    /**
     * Used only by the agreement link; setActivity must be called before that button is tapped.
     */
    private HomeController mActivity;


    /**
     * Refreshes the Dropbox button's label and selected state when a connect or disconnect
     * finishes.
     */
    private final EventListener dropboxConnectCompletedListener = new EventListener() {
        @Override
        public void onEvent(Event e) {
            setupDropboxButton();
        }
    };


    private final EventListener userSetListener = new EventListener() {
        @Override
        public void onEvent(Event event) {

            mUsernameTV.setText(mModel.getUser().getFullNameDisplay());

            EmailAddresses emailAddresses = mModel.getUser().getEmailAddresses();
            // N/A stays when the user has no address list or an empty one.
            String defaultEmail = "N/A";
            // if there are emails
            if (emailAddresses != null) {

                List<EmailAddress> emails = new ArrayList<EmailAddress>(mModel.getUser().getEmailAddresses().getValues());


                if (!emails.isEmpty()) {
                    // Try to find the default
                    for (EmailAddress address : emails) {
                        // Every address is checked, so if more than one is marked default, the
                        // last one in the list wins.
                        if (address.isDefault) {
                            defaultEmail = address.getAddress();
                        }
                    }

                    // If not set, just use the first
                    if (defaultEmail.equals("N/A")) {
                        // When no address is marked default, the first one in list order is shown.
                        defaultEmail = emails.get(0).getAddress();
                    }
                }
            }

            mEmailTV.setText(defaultEmail);

        }
    };

    private final EventListener appVersionSetListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // The version label resource is a format string that receives the model's app version.
            mVersionTV.setText(String.format(getContext().getString(R.string.settingsVersionLabel), mModel.getAppVersion()));

        }
    };

    public SettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);

        mModel = SettingsModel.getInstance();
    }

    public void setViewListener(ViewListener listener) {
        mViewListener = listener;
    }

    public void setActivity(HomeController home) {
        mActivity = home;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        TextView tv = (TextView) findViewById(R.id.userDetailsHeaderText);
        tv.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        tv = (TextView) findViewById(R.id.nameLabelText);
        tv.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        mUsernameTV = (TextView) findViewById(R.id.nameText);
        mUsernameTV.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        tv = (TextView) findViewById(R.id.emailLabelText);
        tv.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        mEmailTV = (TextView) findViewById(R.id.emailText);
        mEmailTV.setTypeface(PassportApplication.sUbuntuTypeFaceBold);

        tv = (TextView) findViewById(R.id.externalServicesHeaderText);
        tv.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        // Registered only when nothing is listening under this name yet, so inflating the view
        // again does not add a second copy to the shared model. The other two listeners are added
        // without this check.
        if (!mModel.hasListeners("dropboxConnectCompleted")) {
            mModel.addListener("dropboxConnectCompleted", dropboxConnectCompletedListener);
        }
        mDropboxButton = (Button) findViewById(R.id.connectDropboxButton);
        mDropboxButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        // Sets the initial label from the model's current state; later changes arrive through
        // dropboxConnectCompletedListener.
        setupDropboxButton();
        mDropboxButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewListener.onDropboxClick();
            }
        });

        Button logoutButton = (Button) findViewById(R.id.logoutButton);
        logoutButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        logoutButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                mViewListener.onLogoutClick();
            }
        });

        mVersionTV = (TextView) findViewById(R.id.versionText);
        mVersionTV.setTypeface(PassportApplication.sUbuntuTypeFaceReg);


        mAgreementTV = (Button) findViewById(R.id.agreementLinkButton);
        mAgreementTV.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
        mAgreementTV.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                mActivity.getUserAgreement(true);
            }
        });


        mModel.addListener("appVersionSet", appVersionSetListener);
        mModel.addListener("userSet", userSetListener);

    }

    /**
     * When connected, the button shows the disconnect label and the selected state; otherwise it
     * shows the connect label, unselected. The selected flag lets a state-based background reflect
     * the connection, and invalidate requests a redraw.
     */
    private void setupDropboxButton() {
        if (mModel.isDropboxConnected()) {
            mDropboxButton.setText(getContext().getString(R.string.disconnectDropboxLabel));
            mDropboxButton.setSelected(true);
            mDropboxButton.invalidate();
        } else {
            mDropboxButton.setText(getContext().getString(R.string.connectDropboxLabel));
            mDropboxButton.setSelected(false);
            mDropboxButton.invalidate();
        }
    }

    /**
     * Unsubscribes by event name from the three events subscribed in onFinishInflate.
     */
    public void destroy() {
        mModel.removeListeners("dropboxConnectCompleted");
        mModel.removeListeners("appVersionSet");
        mModel.removeListeners("userSet");
    }

    /**
     * Callbacks for the Dropbox and logout buttons. setViewListener must be called before either
     * is tapped, since the handlers call it without a null check.
     */
    public interface ViewListener {
        void onDropboxClick();

        void onLogoutClick();
    }

}

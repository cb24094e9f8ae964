/*
 * Collects a username and password and hands them to a ViewListener only when both are non-empty;
 * otherwise it broadcasts an alert message. It also subscribes to the shared LoginDetailModel's
 * "accountSet" event and rewrites the "login with" label and the username hint from the model's
 * current account. Widgets are bound in onFinishInflate, which then registers that subscription.
 * setViewListener must be called before any button or editor action fires, since the handlers call
 * the listener directly. destroy() removes the subscription and empties both fields.
 */
package edu.gallavan.passport.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.R;
import edu.gallavan.passport.viewmodels.LoginDetailModel;
import edu.gallavan.studiokit.events.Event;
import edu.gallavan.studiokit.events.EventListener;
import edu.gallavan.studiokit.util.validator.SimpleValidator;
import edu.gallavan.studiokit.widgets.ValidEditText;

/**
 * LoginDetailView is the view that contains widgets used to obtain a username
 * and password credential used to log into Passport.
 *
 */
public class LoginDetailView extends LinearLayout {

    private ValidEditText usernameVET;
    private ValidEditText mPasswordVET;
    private TextView loginWithTV;

    private ViewListener viewListener;
    /**
     * Obtained from LoginDetailModel.getInstance(), so the account it reports and the "accountSet"
     * listeners are held by that instance rather than by this view.
     */
    private final LoginDetailModel model;

    /**
     * Reads the account afresh on each event. For the Purdue account the label shows "Boiler Key
     * Two-Factor Authentication". For any other account it shows the account name plus " account",
     * so Passport becomes "Passport account". Only the Passport account gets the email-as-username
     * hint.
     */
    private final EventListener accountSetListener = new EventListener() {
        @Override
        public void onEvent(Event event) {
            // Change login with text
            String account =
                    model.getAccount().name().equals("Purdue") ? "Boiler Key Two-Factor Authentication"
                            : model.getAccount().name().concat(" account");
            loginWithTV.setText(String.format(
                    getResources().getString(R.string.loginWithAccountText), account));

            // Change username hint
            usernameVET.setHint(model.getAccount() == PassportApplication.Account.Passport ? getContext()
                    .getString(R.string.emailAsUsernameLabel) : getContext().getString(
                    R.string.sklogin_username));
        }
    };

    public LoginDetailView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Fetched in the constructor so the model exists before onFinishInflate registers
        // accountSetListener.
        model = LoginDetailModel.getInstance();
    }

    public void setViewListener(ViewListener viewListener) {
        this.viewListener = viewListener;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();

        // Set text to fonts width specific style
        loginWithTV = (TextView)findViewById(R.id.loginDetailText);
        loginWithTV.setTypeface(PassportApplication.sUbuntuTypeFaceReg);

        TextView forgotPasswordTV = (TextView)findViewById(R.id.forgotPasswordText);
        forgotPasswordTV.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        forgotPasswordTV.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                viewListener.onForgotPasswordClick();
            }
        });

        final Button loginButton = (Button)findViewById(R.id.loginBtn);
        loginButton.setTypeface(PassportApplication.sUbuntuTypeFaceBold);
        // Blank username or password never reaches the listener; an alert is broadcast instead.
        loginButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Validate fields and authenticate.
                if (SimpleValidator.isNotEmpty(usernameVET.getText()) &&
                        SimpleValidator.isNotEmpty(mPasswordVET.getText())) {
                    viewListener.onLoginClick(usernameVET.getText().toString(), mPasswordVET
                            .getText().toString());
                } else {
                    // Display crouton error message.
                    PassportApplication.sendCroutonBroadcast(getContext().getString(
                            R.string.usernamePasswordEmpty), PassportApplication.STYLE_ALERT,
                            getContext());
                }
            }
        });

        usernameVET = (ValidEditText)findViewById(R.id.username);
        usernameVET.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
        usernameVET.setEms(1);

        mPasswordVET = (ValidEditText)findViewById(R.id.password);
        mPasswordVET.setTypeface(PassportApplication.sUbuntuTypeFaceReg);
        // Pressing Done on the keyboard while in the password field runs the login button's click,
        // so the same empty-field check applies.
        mPasswordVET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    loginButton.performClick();
                    return true;
                }
                // Returning false for other actions leaves them to the default editor handling.
                return false;
            }
        });

        // Registered last because accountSetListener writes to loginWithTV and usernameVET, which
        // are assigned above.
        model.addListener("accountSet", accountSetListener);
    }

    public void destroy() {
        // Removes every "accountSet" listener on the model by event name, not just this view's own
        // listener.
        model.removeListeners("accountSet");
        clearUsername();
        clearPassword();
    }

    public void clearUsername() {
        usernameVET.setText("");
    }

    public void clearPassword() {
        mPasswordVET.setText("");
    }

    /**
     * Listener to be used by the parent view or fragment to react
     * to events originating from this view.
     */
    public interface ViewListener {

        /**
         * Both strings are non-empty when called from the login button or the Done action.
         */
        public void onLoginClick(String username, String password);

        public void onForgotPasswordClick();

    }
}

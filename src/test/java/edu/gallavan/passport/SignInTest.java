/*
 * Drives the home screen through sign-in, the agreement dialog, sign-out and Google sign-in, with
 * a fresh StandInServer for each test. openAccountChoice registers a local broadcast receiver that
 * records crouton texts into messages before it builds HomeController, so texts broadcast at any
 * later point are kept in order. Tests type credentials with logIn and then poll with waitFor,
 * because the app's results arrive later and only show after the main looper is idled. Outcomes
 * are read from the UI, from what the server stored and from PassportApplication's static account,
 * token and user.
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.EditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import edu.gallavan.passport.controllers.HomeController;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import edu.gallavan.passport.fragments.GroupsFragment;
import edu.gallavan.passport.util.GoogleLoginHelper;
import edu.gallavan.passport.fragments.LoginAccountFragment;
import edu.gallavan.passport.fragments.LogoutConfirmFragment;
import org.robolectric.android.controller.ActivityController;
import edu.gallavan.passport.fragments.UserAgreementFragment;
import edu.gallavan.standin.StandInServer;
import edu.gallavan.studiokit.StudioKit;

@RunWith(RobolectricTestRunner.class)
public class SignInTest {

    /**
     * Started anew before each test; contractFor reads back what the app posted to it.
     */
    private StandInServer server;
    private HomeController home;
    /**
     * Crouton texts in the order they were broadcast; assertions index into it, so in the failure
     * test the empty-fields text must be at 0 and the bad-password text at 1.
     */
    private final List<String> messages = new ArrayList<>();

    @Before
    public void openAccountChoice() throws Exception {
        server = StandInServer.start();
        // Registered before the activity is built so that texts broadcast while it starts are not
        // missed.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // Each crouton broadcast is expected to carry its text in a bundle under
                // CROUTON_KEY; without that bundle getString is called on null and throws.
                messages.add(intent.getBundleExtra(StudioKit.CROUTON_KEY).getString(StudioKit.CROUTON_MESSAGE));
            }
        }, new IntentFilter(StudioKit.ACTION_CROUTON));
        // setup() runs create, start and resume, so the first screen is laid out before any test
        // clicks it.
        home = Robolectric.buildActivity(HomeController.class).setup().get();
    }

    /**
     * Polls up to 500 rounds, idling the main looper and sleeping 10 ms each, which gives a
     * condition about five seconds; the condition is read once more after the loop, so a success
     * on the last round still passes.
     */
    private void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /**
     * Only clicks; callers wait for the outcome themselves.
     */
    private void logIn(String username, String password) {
        home.findViewById(R.id.otherWrapper).performClick();
        // Idling lets the otherWrapper click take effect before the username, password and login
        // views are looked up.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        ((EditText) home.findViewById(R.id.username)).setText(username);
        ((EditText) home.findViewById(R.id.password)).setText(password);
        home.findViewById(R.id.loginBtn).performClick();
    }

    @Test
    public void signingInReachesTheMainScreenAndAcceptingTheAgreementIsStored() throws Exception {
        // Credentials that the server accepts; the wrong-password test uses the same username.
        logIn("student@example.edu", "badges1");
        // GroupsFragment under its tag marks the main screen.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(GroupsFragment.TAG) != null);
        // sUser is the user loaded after sign-in; the seeded account has this first name.
        assertEquals("Ada", PassportApplication.sUser.getFirstName());
        // The agreement dialog comes up after the main screen, so it is awaited separately.
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(UserAgreementFragment.class.getSimpleName()) != null);

        DialogFragment agreement = (DialogFragment) home.getSupportFragmentManager()
                .findFragmentByTag(UserAgreementFragment.class.getSimpleName());
        // Before acceptance the server holds no contract.
        assertNull(server.contractFor(1, 1));
        // Offline, the post cannot go: the agreement stays to be accepted again.
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) home.getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        // The current network info is kept so the second click can run online again.
        android.net.NetworkInfo online = network.getActiveNetworkInfo();
        // With no active network the app sees the device as offline.
        Shadows.shadowOf(network).setActiveNetworkInfo(null);
        android.widget.Button accept = ((android.app.AlertDialog) agreement.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE);
        accept.performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // The dialog is still showing after the offline click, which lets the same button be
        // clicked again.
        assertTrue(agreement.getDialog().isShowing());

        Shadows.shadowOf(network).setActiveNetworkInfo(online);
        accept.performClick();
        // Polls, since the contract reaches the server only after the asynchronous post.
        waitFor(() -> server.contractFor(1, 1) != null);
        // getDialog may be null once the fragment is dismissed, so null and hidden both count as
        // closed.
        waitFor(() -> agreement.getDialog() == null || !agreement.getDialog().isShowing());
    }

    @Test
    public void wrongPasswordAndEmptyFieldsShowTheirMessages() throws Exception {
        logIn("", "");
        // The test relies on the empty-fields text being broadcast within one idle, with no server
        // reply to wait for.
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        assertEquals(home.getString(R.string.usernamePasswordEmpty), messages.get(0));

        ((EditText) home.findViewById(R.id.username)).setText("student@example.edu");
        ((EditText) home.findViewById(R.id.password)).setText("wrong");
        // The fields are still on screen after the refused attempt, so the button is pressed
        // directly instead of through logIn, which would click otherWrapper again.
        home.findViewById(R.id.loginBtn).performClick();
        // The second text comes from the server's refusal, so it is polled for.
        waitFor(() -> messages.size() == 2);
        assertEquals(home.getString(R.string.invalidGrantMessage), messages.get(1));
        // A refused sign-in leaves no login account recorded.
        assertNull(PassportApplication.getLoginAccount());
    }

    @Test
    public void signedInUserStartsOnTheMainScreenAndSignsOutFromSettings() throws Exception {
        logIn("student@example.edu", "badges1");
        // Waiting for sUser ensures the token and account are saved before the app is restarted.
        waitFor(() -> PassportApplication.sUser != null);

        // Start the app again: the saved token and account lead straight to the main screen.
        RuntimeEnvironment.getApplication().onCreate();
        // Only the new controller is kept; home now points at its activity.
        ActivityController<HomeController> controller = Robolectric.buildActivity(HomeController.class).setup();
        home = controller.get();
        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(GroupsFragment.TAG));

        // newIntent delivers the settings action to the running activity instead of starting
        // another one.
        controller.newIntent(new Intent("edu.gallavan.passport.SETTINGS"));
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.logoutButton).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        DialogFragment confirm = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(LogoutConfirmFragment.TAG);
        ((android.app.AlertDialog) confirm.getDialog()).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick();
        Shadows.shadowOf(Looper.getMainLooper()).idle();
        // Signing out starts an activity that Robolectric only records; feeding that intent back
        // into the same controller shows where it leads.
        controller.newIntent(Shadows.shadowOf(home).getNextStartedActivity());
        Shadows.shadowOf(Looper.getMainLooper()).idle();

        assertNotNull(home.getSupportFragmentManager().findFragmentByTag(LoginAccountFragment.TAG));
        // Both the static token and the user are cleared by sign-out.
        assertNull(PassportApplication.getUserToken());
        assertNull(PassportApplication.sUser);
    }

    @Test
    public void googleSignInExchangesTheCodeForAToken() throws Exception {
        // receiveResult matches the result to this started intent and hands it to the activity
        // with the request code GOOGLE_SIGN_IN_INTENT.
        Intent signIn = new Intent("google.signin");
        home.startActivityForResult(signIn, GoogleLoginHelper.GOOGLE_SIGN_IN_INTENT);
        // The extras give a display name and a server auth code, from which sign-in goes on to the
        // main screen.
        Shadows.shadowOf(home).receiveResult(signIn, android.app.Activity.RESULT_OK, new Intent()
                .putExtra(GoogleSignInResult.EXTRA_DISPLAY_NAME, "Ada Lovelace")
                .putExtra(GoogleSignInResult.EXTRA_SERVER_AUTH_CODE, "ada-google-code"));
        waitFor(() -> home.getSupportFragmentManager().findFragmentByTag(GroupsFragment.TAG) != null);
        // The account is recorded as Google, not Other.
        assertEquals(PassportApplication.Account.Google, PassportApplication.getLoginAccount());
        assertEquals("Ada", PassportApplication.sUser.getFirstName());
    }
}

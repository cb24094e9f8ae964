package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.ListView;

import com.google.gson.Gson;

import org.robolectric.Robolectric;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import java.util.function.BooleanSupplier;

import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.bll.Token;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.standin.StandInServer;

/** Test helper: the app signed in as a seeded user, driven as its user drives it. */
class Screens {

    final StandInServer server;
    final ActivityController<HomeController> controller;
    final HomeController home;
    /** The app that the previous test drove, closed before the next one starts. */
    private static ActivityController<HomeController> sLast;

    Screens(int userId, PassportApplication.Account account) throws Exception {
        this(userId, account, null);
    }

    /** Signs in as the user after the stand-in is set up by the given step, if any. */
    Screens(int userId, PassportApplication.Account account, java.util.function.Consumer<StandInServer> setUp) throws Exception {
        server = StandInServer.start();
        if (setUp != null) {
            setUp.accept(server);
        }
        // Only one app stays alive across tests: the previous test's activity is paused, stopped
        // and destroyed first, unless it was already destroyed.
        if (sLast != null && !sLast.get().isDestroyed()) {
            sLast.pause().stop().destroy();
        }
        // Lists that an earlier test cached in this JVM go, as they do when a user signs out.
        PassportApplication application = (PassportApplication) org.robolectric.RuntimeEnvironment.getApplication();
        application.handleLogout(application, false);
        PassportApplication.setLoginAccount(account);
        // The account and token are set before the activity is built, so setup() starts the app
        // already signed in as this user.
        PassportApplication.setUserToken(new Gson().fromJson(server.issueToken(userId), Token.class));
        controller = Robolectric.buildActivity(HomeController.class).setup();
        home = controller.get();
        sLast = controller;
    }

    /**
     * Runs only the tasks queued on the main looper; work on other threads is not waited for,
     * which is why waitFor polls.
     */
    static void idle() {
        Shadows.shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Up to 500 rounds of idling and a 10 ms sleep, so about 5 seconds plus the time the checks
     * take; fails the test if the condition is still false after that.
     */
    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    /** Starts a sliding-menu action as the menu does. */
    void open(String action) {
        // The running activity gets the action through onNewIntent; no new activity is started.
        controller.newIntent(new Intent(action));
        idle();
    }

    /** The list on screen once it holds at least the given number of rows. */
    ListView list(int rows) throws InterruptedException {
        // The adapter count and the laid-out children are both checked, since callers reach rows
        // through getChildAt.
        waitFor(() -> {
            ListView list = (ListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list);
            return list != null && list.getAdapter() != null && list.getAdapter().getCount() >= rows && list.getChildCount() >= rows;
        });
        return (ListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list);
    }

    /** Presses a button of the dialog fragment shown under the tag. */
    void answerDialog(String tag, int button) {
        // With no fragment under the tag this is null and the next line throws, failing the test.
        DialogFragment dialog = (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
        ((android.app.AlertDialog) dialog.getDialog()).getButton(button).performClick();
        idle();
    }

    /** The challenge of the badge that the badge screen has loaded. */
    static edu.gallavan.passport.models.bll.Challenge challenge(int id) {
        // Needs the model to hold a badge; returns null when none of its challenges has the id.
        for (edu.gallavan.passport.models.bll.Challenge challenge : BadgeModel.getInstance().getBadge().getChallenges().getValues()) {
            if (challenge.getIdInteger() == id) {
                return challenge;
            }
        }
        return null;
    }

    /**
     * Waits until the badge screen is back with the user's newest submission to the challenge,
     * then checks that the challenge's page shows it waiting for review, with its submission and
     * without the submit button.
     */
    void assertPendingOnTheBadgeScreen(int challengeId, int userId) throws InterruptedException {
        // The server must already hold the submission here; its id is what the screen has to show
        // as the newest.
        int submissionId = server.submissionOf(challengeId, userId).get("Id").getAsInt();
        // Waits until the pager exists and the reloaded badge names this submission as the user's
        // newest for the challenge.
        waitFor(() -> home.findViewById(R.id.viewPager) != null && BadgeModel.getInstance().getBadge() != null
                && challenge(challengeId).getNewestSubmissionForCurrentUser() != null
                && challenge(challengeId).getNewestSubmissionForCurrentUser().getIdInteger() == submissionId);
        // One more idle, so the pager lays out pages for the reloaded badge before they are
        // searched.
        idle();
        android.view.ViewGroup pager = (android.view.ViewGroup) home.findViewById(R.id.viewPager);
        View page = null;
        // The pager keeps more than the current page as children, so the page is found by
        // challenge name, not by position; the last match wins.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View name = pager.getChildAt(i).findViewById(R.id.challengeName);
            page = name != null && challenge(challengeId).getName().equals(text(pager.getChildAt(i), R.id.challengeName)) ? pager.getChildAt(i) : page;
        }
        // With no matching page, page is still null here and the test fails.
        assertEquals(home.getString(R.string.challengePending), text(page, R.id.submissionStatusText));
        java.util.ArrayList<View> submission = new java.util.ArrayList<>();
        page.findViewsWithText(submission, home.getString(R.string.submission), View.FIND_VIEWS_WITH_TEXT);
        assertFalse(submission.isEmpty());
        View submit = page.findViewById(R.id.submitButton);
        // Passes whether the button is absent or just hidden.
        assertFalse(submit != null && submit.isShown());
    }

    /**
     * Throws if the row has no view with the id or it is not a TextView.
     */
    static String text(View row, int id) {
        return ((android.widget.TextView) row.findViewById(id)).getText().toString();
    }
}

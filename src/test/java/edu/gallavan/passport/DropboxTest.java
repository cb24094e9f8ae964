/*
 * Robolectric tests of linking Dropbox from Settings, browsing its folders to attach a file to a
 * challenge submission, disconnecting, and turning stored OAuth1 keys into a token at start.
 * connect() signs in and counts each finished GET of /usersettings in mSettingsApplied. It then
 * opens Settings and answers the Dropbox sign-in activity with a token and uid as if it had
 * succeeded. openDropbox() goes from badge 20 to challenge 200's submission and picks the Dropbox
 * entry of the add-document dialog, and browser() polls until the file list shows the expected
 * rows. Assertions read both the local "Settings" preferences and what the server recorded:
 * submissions, uploaded files and user settings.
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.EditText;
import android.widget.ListView;

import com.dropbox.core.android.Auth;
import com.dropbox.core.v2.files.Metadata;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import edu.gallavan.passport.fragments.DisconnectConfirmationFragment;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.util.DropboxClientFactory;
import edu.gallavan.passport.viewmodels.BadgeModel;

@RunWith(RobolectricTestRunner.class)
public class DropboxTest {

    /**
     * The Dropbox state these tests check, such as dropboxToken, dropboxServerSettingsId and the
     * OAuth1 keys, lives in this private preferences file.
     */
    private static SharedPreferences settings() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("Settings", 0);
    }

    /** The user's settings that the app has loaded from the server and applied. */
    private final java.util.concurrent.atomic.AtomicInteger mSettingsApplied = new java.util.concurrent.atomic.AtomicInteger();

    /**
     * Reads the connect button's text, which switches between the connect and disconnect labels as
     * the link changes.
     */
    private static String label(Screens screens) {
        return ((android.widget.Button) screens.home.findViewById(R.id.connectDropboxButton)).getText().toString();
    }

    /** Connects Dropbox from Settings; the sign-in screen answers with the seeded account. */
    private Screens connect() throws Exception {
        return connect(1, PassportApplication.Account.Other);
    }

    /**
     * Signs in the given user, e.g. user 2 on the Purdue account, then runs the same connect steps
     * as the no-argument form.
     */
    private Screens connect(int userId, PassportApplication.Account account) throws Exception {
        Screens screens = new Screens(userId, account);
        // A request is finished once its answer has been delivered to the app.
        edu.gallavan.passport.volley.PassportVolley.getRequestQueue().addRequestFinishedListener((com.android.volley.RequestQueue.RequestFinishedListener<Object>) request -> {
            // Matching on both the method and the URL suffix keeps other traffic out of the count,
            // including any non-GET request to the same path.
            if (request.getMethod() == com.android.volley.Request.Method.GET && request.getUrl().endsWith("/usersettings")) {
                mSettingsApplied.incrementAndGet();
            }
        });
        screens.open("edu.gallavan.passport.SETTINGS");
        // Waiting for the first settings answer keeps the label check below from racing the load.
        Screens.waitFor(() -> mSettingsApplied.get() == 1);
        assertEquals(screens.home.getString(R.string.connectDropboxLabel), label(screens));
        screens.home.findViewById(R.id.connectDropboxButton).performClick();
        // The click must start the Dropbox authentication activity for a result; the shadow
        // returns that intent so the test can answer it.
        Intent signIn = Shadows.shadowOf(screens.home).getNextStartedActivityForResult().intent;
        assertEquals(Auth.ACTION_AUTHENTICATE, signIn.getAction());
        Shadows.shadowOf(screens.home).receiveResult(signIn, Activity.RESULT_OK, new Intent()
                .putExtra(Auth.EXTRA_ACCESS_TOKEN, "ada-dropbox-token").putExtra(Auth.EXTRA_UID, "dbid:AAAda"));
        // Local preferences gain dropboxServerSettingsId only at the end of the connect flow, so
        // its presence marks the link as complete.
        Screens.waitFor(() -> settings().contains("dropboxServerSettingsId"));
        return screens;
    }

    /**
     * Polls until the adapter has the given count and the list has laid out that many child views,
     * so getChildAt works for every row index below rows.
     */
    private static ListView browser(Screens screens, int rows) throws InterruptedException {
        ListView list = (ListView) screens.home.findViewById(R.id.pull_to_refresh_listview).findViewById(android.R.id.list);
        Screens.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == rows && list.getChildCount() == rows);
        return list;
    }

    private static String name(ListView list, int row) {
        // Rows hold Dropbox Metadata entries; the name is the last path part, e.g. notes.txt for
        // the entry later stored as /notes.txt.
        return ((Metadata) list.getAdapter().getItem(row)).getName();
    }

    /** Opens Dropbox from the documents of challenge 200's submission. */
    private static void openDropbox(Screens screens) throws Exception {
        // Only the id is set, and the click loads the full badge. That is why the next line waits
        // for BadgeModel to hold badge 20 before its challenges are read.
        Badge badge = new Badge();
        badge.setId(20);
        screens.home.onBadgeItemClick(badge);
        Screens.waitFor(() -> BadgeModel.getInstance().getBadge() != null && BadgeModel.getInstance().getBadge().getIdInteger() == 20);
        // If badge 20 has no challenge 200, no submission screen opens and the later lookups of
        // documents and addButton find nothing.
        for (Challenge challenge : BadgeModel.getInstance().getBadge().getChallenges().getValues()) {
            if (challenge.getIdInteger() == 200) {
                screens.home.onSubmissionPress(challenge);
            }
        }
        Screens.idle();
        ListView documents = (ListView) screens.home.findViewById(R.id.contentPager).findViewById(android.R.id.list);
        ((android.view.View) documents.getParent()).findViewById(R.id.addButton).performClick();
        // Index 2 of the add-document dialog is the Dropbox choice; Screens.idle lets the browser
        // screen open.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(2);
        Screens.idle();
    }

    @Test
    public void browsesFoldersAndAttachesAFileToTheSubmission() throws Exception {
        Screens screens = connect();
        assertEquals("ada-dropbox-token", settings().getString("dropboxToken", null));
        openDropbox(screens);

        // The root folder lists two entries in this order: the essays folder, then notes.txt.
        ListView root = browser(screens, 2);
        assertEquals("essays", name(root, 0));
        assertEquals("notes.txt", name(root, 1));
        // Clicking a folder row goes down into it. Back then returns to the root listing rather
        // than closing the browser.
        root.getChildAt(0).performClick();
        ListView essays = browser(screens, 1);
        assertEquals("draft.txt", name(essays, 0));
        screens.home.onBackPressed();
        ListView again = browser(screens, 2);
        // Clicking a file row picks it for the submission, and the following Back leaves the
        // browser for the submission form.
        again.getChildAt(1).performClick();
        screens.home.onBackPressed();
        Screens.idle();

        ((EditText) screens.home.findViewById(R.id.responseField)).setText("My reading list.");
        screens.home.findViewById(R.id.submitButton).performClick();
        // Polls the submission the server stored for challenge 200 by user 1 until it carries
        // Resources.
        Screens.waitFor(() -> screens.server.submissionOf(200, 1).has("Resources"));
        JsonObject file = screens.server.submissionOf(200, 1).getAsJsonObject("Resources").getAsJsonArray("$values").get(0).getAsJsonObject();
        // For this Account.Other user, the resource records the Dropbox path with a leading slash
        // and a text/plain type. The Purdue test checks uploaded bytes instead.
        assertEquals("/notes.txt", file.get("Filename").getAsString());
        assertEquals("text/plain", file.get("ContentType").getAsString());
        screens.assertPendingOnTheBadgeScreen(200, 1);
    }

    @Test
    public void purdueUserAttachesADownloadedCopy() throws Exception {
        // User 2 on the Purdue account takes the download path: the chosen file is copied into the
        // submission's documents, and its bytes are sent on submit.
        Screens screens = connect(2, PassportApplication.Account.Purdue);
        openDropbox(screens);
        browser(screens, 2).getChildAt(1).performClick();
        edu.gallavan.passport.viewmodels.DocumentSubmissionModel documents = edu.gallavan.passport.viewmodels.DocumentSubmissionModel.getInstance();
        // The download has finished once the document collection holds exactly one entry.
        Screens.waitFor(() -> documents.getDocumentCollection().size() == 1);
        // The copy keeps the file's extension.
        assertTrue(documents.getDocumentCollection().iterator().next().getUri().getPath().endsWith(".txt"));
        screens.home.onBackPressed();
        Screens.idle();

        ((EditText) screens.home.findViewById(R.id.responseField)).setText("My reading list.");
        screens.home.findViewById(R.id.submitButton).performClick();
        // The server keys uploaded files by name, and the bytes must equal the seeded contents of
        // notes.txt.
        Screens.waitFor(() -> screens.server.files.containsKey("notes.txt"));
        assertEquals("Reading list\n1. Primary sources\n", new String(screens.server.files.get("notes.txt")));
        screens.assertPendingOnTheBadgeScreen(200, 2);
    }

    @Test
    public void disconnectForgetsTheToken() throws Exception {
        Screens screens = connect();
        // Notifications, then Back: Settings comes back and still follows the connection.
        screens.home.onOptionsItemSelected(new org.robolectric.fakes.RoboMenuItem(R.id.menu_notifications));
        // list(2) waits until the notifications list shows its two rows before Back is pressed.
        screens.list(2);
        screens.home.onBackPressed();
        // A second finished settings load shows that Settings was rebuilt and read the user's
        // settings again, so the label reflects the stored connection.
        Screens.waitFor(() -> mSettingsApplied.get() == 2);
        assertEquals(screens.home.getString(R.string.disconnectDropboxLabel), label(screens));
        screens.home.findViewById(R.id.connectDropboxButton).performClick();
        Screens.idle();
        // Only the positive button of the dialog tagged DisconnectConfirmationFragment.TAG starts
        // the disconnect.
        screens.answerDialog(DisconnectConfirmationFragment.TAG, AlertDialog.BUTTON_POSITIVE);

        // The local token and the Dropbox client are dropped within the click handling, so these
        // checks need no wait.
        assertNull(settings().getString("dropboxToken", null));
        assertFalse(DropboxClientFactory.isInitialized());
        assertEquals(screens.home.getString(R.string.connectDropboxLabel), label(screens));
        // The server copy changes later and ends up as an empty string rather than disappearing,
        // so a null from tokenOnServer keeps the wait going.
        Screens.waitFor(() -> "".equals(tokenOnServer(screens)));
    }

    /** The Dropbox token that the user's settings on the server keep, or null. */
    private static String tokenOnServer(Screens screens) {
        // The user id is fixed at 1, so this helper fits only tests that sign in as user 1.
        for (JsonElement setting : screens.server.settingsOf(1)) {
            if (setting.getAsJsonObject().get("SettingsType").getAsString().equals("DropboxToken")) {
                return setting.getAsJsonObject().get("Value").getAsString();
            }
        }
        // Null means there is no DropboxToken entry at all, which differs from the empty value
        // left after a disconnect.
        return null;
    }

    @Test
    public void storedOAuth1KeysBecomeATokenAtStart() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        // destroy() drops the client made during sign-in, and the OAuth1 pair is seeded. Running
        // onCreate again lets start-up see the keys and convert them.
        DropboxClientFactory.destroy();
        settings().edit().putString("ACCESS_KEY", "ada-oauth1-key").putString("ACCESS_SECRET", "ada-oauth1-secret").commit();
        RuntimeEnvironment.getApplication().onCreate();
        Screens.waitFor(DropboxClientFactory::isInitialized);
        // After the conversion, the token is stored under dropboxToken and the old ACCESS_KEY is
        // removed.
        assertEquals("ada-dropbox-token", settings().getString("dropboxToken", null));
        assertFalse(settings().contains("ACCESS_KEY"));
        assertTrue(settings().getAll().containsKey("dropboxToken"));
        // The user's settings keep the token, so Settings shows Dropbox connected.
        Screens.waitFor(() -> "ada-dropbox-token".equals(tokenOnServer(screens)));
        screens.open("edu.gallavan.passport.SETTINGS");
        Screens.waitFor(() -> screens.home.getString(R.string.disconnectDropboxLabel).equals(label(screens)));
    }
}

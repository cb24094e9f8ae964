/*
 * Robolectric tests that drive studiokit's login, registration, Google OAuth dialog, alert dialog,
 * web view menu and repository from inside the passport HomeController, much as an app that uses
 * the library would. @Config installs CallerApplication, so the login and registration callbacks
 * land in its fields, where the tests poll for them. Before each test, start() launches a fresh
 * StandInServer and a HomeController. Each screen test mounts a fragment in content_frame through
 * show(), types into its fields and clicks. It then uses waitFor, which idles the main looper
 * until results from network threads have been delivered.
 */
package edu.gallavan.studiokit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.Menu;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.j256.ormlite.table.TableUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import edu.gallavan.passport.PassportApplication;
import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.dal.PassportDBHelper;
import edu.gallavan.standin.StandInServer;
import edu.gallavan.studiokit.bll.BaseModel;
import edu.gallavan.studiokit.bll.StudioKitPerson;
import edu.gallavan.studiokit.dal.BaseRepo;
import edu.gallavan.studiokit.fragments.StudioKitWebViewFragment;
import edu.gallavan.studiokit.util.login.GoogleOAuthDialogFragment;
import edu.gallavan.studiokit.util.login.StudioKitAccountLoginFragment;
import edu.gallavan.studiokit.util.login.StudioKitAccountRegisterFragment;

/** The studiokit screens and calls, used by an app as a library's caller uses them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = StudioKitTest.CallerApplication.class)
public class StudioKitTest {

    /**
     * Goes into every fragment's arguments. The login test also uses it to work out the expected
     * stored key with StudioKitPerson.getKey("1", SALT).
     */
    private static final String SALT = "standin-salt";
    /**
     * Root given to the register screen and the OAuth dialogs. The login test uses its own http
     * root on port 8089, and one register step uses port 1 so that no server answers.
     */
    private static final String API_ROOT = "https://localhost/studiokit/";

    /** The app that uses studiokit's login: it keeps what comes back. */
    public static class CallerApplication extends PassportApplication {
        /**
         * Stays null until a login succeeds. Tests set it back to null between steps so that the
         * next waitFor sees only a new login.
         */
        StudioKitPerson finishedLogin;
        /**
         * Null until registration finishes. The register test clears it so that its last
         * assertNull covers only the failing attempts.
         */
        String finishedRegistration;

        @Override
        public void didFinishLogin(Context context, StudioKitPerson person) {
            finishedLogin = person;
        }

        @Override
        public void didFinishRegistration(Context context, String message) {
            finishedRegistration = message;
            // Unlike didFinishLogin, this override also passes the message on to
            // PassportApplication's own handling after recording it.
            super.didFinishRegistration(context, message);
        }
    }

    private StandInServer server;
    private HomeController home;
    private CallerApplication app;

    @Before
    public void start() throws Exception {
        // A new server for each test, so server.requestCounts starts over every time.
        server = StandInServer.start();
        // The cast works only because @Config on the class names CallerApplication as the
        // application.
        app = (CallerApplication) RuntimeEnvironment.getApplication();
        // setup() takes the activity through create, start and resume, so its fragment manager can
        // commit at once and content_frame exists.
        home = Robolectric.buildActivity(HomeController.class).setup().get();
    }

    /**
     * Polls up to 500 times with a 10 ms sleep, about 5 seconds in all. Each round idles the main
     * looper so that callbacks posted from background requests run. The final assertTrue fails the
     * test if the condition never came true.
     */
    private static void waitFor(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(condition.getAsBoolean());
    }

    private View show(Fragment fragment, String apiRoot, String method) {
        Bundle arguments = new Bundle();
        // The fragments read these three argument keys: the API root, the method name appended to
        // it ("Login", "Register") and the salt.
        arguments.putString("API_ROOT", apiRoot);
        arguments.putString("URL", method);
        arguments.putString("SALT", SALT);
        fragment.setArguments(arguments);
        // commitNow runs the transaction synchronously, so getView() is non-null on return.
        // replace drops whatever fragment content_frame held before, which the second show in the
        // register test relies on.
        home.getSupportFragmentManager().beginTransaction().replace(edu.gallavan.passport.R.id.content_frame, fragment).commitNow();
        return fragment.getView();
    }

    /**
     * Sets the text directly, with no key events. The screens are expected to read the field
     * contents only when their button is clicked.
     */
    private static void type(View screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void loginScreenSignsInThroughTheServer() throws Exception {
        View screen = show(new StudioKitAccountLoginFragment(), "http://localhost:8089/studiokit", "Login");
        type(screen, R.id.username, "student@example.edu");
        type(screen, R.id.password, "wrong");
        screen.findViewById(R.id.loginButton).performClick();
        // A wrong password gets the server's refusal, shown as a toast.
        waitFor(() -> "The user name or password is incorrect.".equals(ShadowToast.getTextOfLatestToast()));
        // A refused login must not reach didFinishLogin.
        assertNull(app.finishedLogin);

        type(screen, R.id.password, "badges1");
        screen.findViewById(R.id.loginButton).performClick();
        waitFor(() -> app.finishedLogin != null);
        assertEquals("Ada Lovelace", app.finishedLogin.getFullNameDisplay());
        // After a successful login, the salted key of person id "1" is saved under "personKey" in
        // the "Settings" preferences.
        assertEquals(StudioKitPerson.getKey("1", SALT), app.getSharedPreferences("Settings", 0).getString("personKey", null));
    }

    @Test
    public void registerScreenCreatesTheAccount() throws Exception {
        View screen = show(new StudioKitAccountRegisterFragment(), API_ROOT, "Register");
        type(screen, R.id.username, "linus");
        type(screen, R.id.password, "secret1");
        type(screen, R.id.passwordReentry, "secret2");
        type(screen, R.id.firstName, "Linus");
        type(screen, R.id.lastName, "Pauling");
        type(screen, R.id.email, "linus@example.edu");
        screen.findViewById(R.id.submitButton).performClick();
        // Checked without waitFor: the password mismatch is caught synchronously, before any
        // request goes out.
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());

        type(screen, R.id.passwordReentry, "secret1");
        screen.findViewById(R.id.submitButton).performClick();
        waitFor(() -> app.finishedRegistration != null);
        assertEquals("Welcome, Linus Pauling. Your account is ready.", app.finishedRegistration);
        // Exactly one request reached Register. This shows the mismatched first attempt sent
        // nothing.
        assertEquals(1, server.requestCounts.get("/studiokit/Register").intValue());

        // The same name again is refused, and so is a call that reaches no server.
        app.finishedRegistration = null;
        screen.findViewById(R.id.submitButton).performClick();
        // The server's refusal comes back as a JSON string and is shown with its quotes, as the
        // expected text shows.
        waitFor(() -> "\"The user name is taken.\"".equals(ShadowToast.getTextOfLatestToast()));
        // Port 1 has no listener, so the request fails to connect and the screen shows its generic
        // problem text, also quoted.
        screen = show(new StudioKitAccountRegisterFragment(), "https://localhost:1/studiokit/", "Register");
        type(screen, R.id.username, "grace");
        screen.findViewById(R.id.submitButton).performClick();
        waitFor(() -> "\"There was problem with your request. Please try later.\"".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(app.finishedRegistration);
    }

    @Test
    public void googleSignInFindsThePersonAndTheCallbackSignsInById() throws Exception {
        String request = StudioKit.generateGoogleOAuthRequestUrl("standin-client");
        // Arguments: the fragment tag, app, activity, no account page URL, the API root, the salt
        // and the Google request URL.
        GoogleOAuthDialogFragment dialog = GoogleOAuthDialogFragment.newInstance("oauth", app, home, null, API_ROOT, SALT, request);
        dialog.show(home.getSupportFragmentManager(), "oauth");
        shadowOf(Looper.getMainLooper()).idle();
        WebView web = dialog.getView().findViewById(R.id.webViewOauth);
        // With a request URL given, the dialog loads it in its web view.
        assertEquals(request, shadowOf(web).getLastLoadedUrl());

        // Google's page signs the user in and redirects with the token.
        HttpURLConnection page = (HttpURLConnection) new URL("https://localhost/google/o/oauth2/auth?"
                + new URL(request).getQuery()).openConnection();
        page.setInstanceFollowRedirects(false);
        String redirect = page.getHeaderField("Location");
        // Handing the redirect URL to onPageFinished stands for the web view arriving there. The
        // dialog then takes the token from it and signs in.
        shadowOf(web).getWebViewClient().onPageFinished(web, redirect);
        waitFor(() -> app.finishedLogin != null);
        assertEquals("Grace Hopper", app.finishedLogin.getFullNameDisplay());
        // After a successful sign-in the dialog is dismissed and its tag is gone from the fragment
        // manager.
        assertNull(home.getSupportFragmentManager().findFragmentByTag("oauth"));

        // The account page's callback signs in by id.
        app.finishedLogin = null;
        // Given an account page URL and no request URL, the dialog loads the account page instead.
        dialog = GoogleOAuthDialogFragment.newInstance("pal", app, home, "https://localhost/account", API_ROOT, SALT, null);
        dialog.show(home.getSupportFragmentManager(), "pal");
        shadowOf(Looper.getMainLooper()).idle();
        web = dialog.getView().findViewById(R.id.webViewOauth);
        assertEquals("https://localhost/account", shadowOf(web).getLastLoadedUrl());
        // The JavaScript bridge named "OAuthLogin" is looked up only after this page start.
        shadowOf(web).getWebViewClient().onPageStarted(web, "https://localhost/account", null);
        Object callback = shadowOf(web).getJavascriptInterface("OAuthLogin");
        // On current Android, a page script can call only methods marked @JavascriptInterface, so
        // StoreLogin must carry the annotation to be reachable from the account page.
        assertTrue(callback.getClass().getMethod("StoreLogin", int.class).isAnnotationPresent(android.webkit.JavascriptInterface.class));
        ((GoogleOAuthDialogFragment.OAuthLoginJavascript) callback).StoreLogin(2);
        waitFor(() -> app.finishedLogin != null);
        assertEquals("Pete Purdue", app.finishedLogin.getFullNameDisplay());

        // A token that Google does not know brings no profile: the user hears of it.
        dialog = GoogleOAuthDialogFragment.newInstance("unknown", app, home, null, API_ROOT, SALT, request);
        dialog.show(home.getSupportFragmentManager(), "unknown");
        shadowOf(Looper.getMainLooper()).idle();
        web = dialog.getView().findViewById(R.id.webViewOauth);
        shadowOf(web).getWebViewClient().onPageFinished(web, "https://localhost/done#access_token=unknown&token_type=Bearer");
        waitFor(() -> app.getString(R.string.problem_with_request).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void alertComesBackOnTheRecreatedScreen() {
        org.robolectric.android.controller.ActivityController<HomeController> screen = Robolectric.buildActivity(HomeController.class).setup();
        // Shown on a second HomeController, separate from the one built in start().
        PassportApplication.showAlertDialogFragment("Text is required.", null, screen.get(), screen.get().getSupportFragmentManager(), "alert");
        shadowOf(Looper.getMainLooper()).idle();
        // recreate() destroys the activity and builds a new instance. After it, screen.get()
        // returns the new one.
        screen.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        // The alert must have come back on its own after recreation.
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(alert.isShowing());
        Context context = alert.getContext();
        // A dialog's context is usually a ContextThemeWrapper around the activity, so the loop
        // unwraps base contexts until it reaches the Activity.
        while (!(context instanceof android.app.Activity)) {
            context = ((android.content.ContextWrapper) context).getBaseContext();
        }
        // The restored alert belongs to the new activity, not to the destroyed one.
        assertEquals(screen.get(), context);
    }

    @Test
    public void webViewMenuGoesBackAndForward() {
        List<String> calls = new ArrayList<>();
        StudioKitWebViewFragment fragment = new StudioKitWebViewFragment();
        // The activity, URL and listener are set before the fragment is committed.
        fragment.setActivity(home);
        fragment.setUrl("https://localhost/page1");
        fragment.setWebViewListener(new StudioKitWebViewFragment.WebViewListener() {
            public Boolean shouldShowResponse(String url) { return false; }
            public void onResponse(String message) { }
            public void onPause() { calls.add("pause"); }
            public void onResume() { calls.add("resume"); }
        });
        home.getSupportFragmentManager().beginTransaction().replace(edu.gallavan.passport.R.id.content_frame, fragment).commitNow();
        WebView web = fragment.getView().findViewById(R.id.webViewContent);
        // ShadowWebView keeps history only as the test pushes it, and it never calls the client.
        // So each load is simulated with pushEntryToHistory followed by the loaded runnable.
        ShadowWebView shadow = shadowOf(web);
        // Each page that loads goes into the web view's history, and its client hears of it.
        Runnable loaded = () -> {
            shadow.getWebViewClient().onPageFinished(web, web.getUrl());
            shadowOf(Looper.getMainLooper()).idle();
        };
        shadow.pushEntryToHistory("https://localhost/page1");
        loaded.run();
        web.loadUrl("https://localhost/page2");
        shadow.pushEntryToHistory("https://localhost/page2");
        loaded.run();

        Menu menu = shadowOf(home).getOptionsMenu();
        // Two entries with the current one last: back is possible and forward is not, so only
        // previous is enabled.
        assertTrue(menu.findItem(R.id.menu_previous).isEnabled());
        assertFalse(menu.findItem(R.id.menu_next).isEnabled());
        // The menu item drives the web view's goBack, which moves getUrl back to page1.
        shadowOf(home).clickMenuItem(R.id.menu_previous);
        assertEquals("https://localhost/page1", web.getUrl());
        // The menu state is rechecked only after a page-finished call, so the test reports the
        // load again before checking it.
        loaded.run();
        assertFalse(menu.findItem(R.id.menu_previous).isEnabled());
        assertTrue(menu.findItem(R.id.menu_next).isEnabled());
        shadowOf(home).clickMenuItem(R.id.menu_next);
        assertEquals("https://localhost/page2", web.getUrl());
        assertEquals(Arrays.asList("resume"), calls);

        // Leaving while a page loads takes its loading dialog away too.
        shadow.getWebViewClient().onPageStarted(web, "https://localhost/page3", null);
        assertTrue(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
        // Removing the fragment must dismiss that dialog, or it would outlive the screen.
        home.getSupportFragmentManager().beginTransaction().remove(fragment).commitNow();
        assertFalse(org.robolectric.shadows.ShadowDialog.getLatestDialog().isShowing());
    }

    /**
     * The table is created by the test itself before use. The id field comes from BaseModel.
     */
    @DatabaseTable(tableName = "Notes")
    public static class Note extends BaseModel {
        @DatabaseField
        String text;

        /**
         * ORMLite needs a no-argument constructor to build the objects it reads back from rows.
         */
        public Note() {
        }

        Note(int id, String text) {
            this.id = id;
            this.text = text;
        }
    }

    /** The app's repository of notes, in the app's database. */
    class NoteRepo extends BaseRepo<Note> {
        /**
         * BaseRepo asks this method for its DAO. Routing it to the passport database helper makes
         * the notes live in the app's own database. It reads the test's app field, which is why
         * NoteRepo is an inner class.
         */
        @Override
        public <T, ID> com.j256.ormlite.dao.RuntimeExceptionDao<T, ID> getRuntimeExceptionDao(Class<T> clazz) {
            return PassportDBHelper.getInstance(app).getStudioKitDao(clazz);
        }
    }

    @Test
    public void repositoryRoundTrip() throws Exception {
        NoteRepo repo = new NoteRepo();
        // The Notes table must exist before the repository can write to it.
        TableUtils.createTableIfNotExists(PassportDBHelper.getInstance(app).getConnectionSource(), Note.class);
        assertTrue(repo.saveCollection(Arrays.asList(new Note(1, "first"), new Note(2, "second"))));
        assertEquals("second", repo.getById(2).text);
        // A missing id gives null rather than an exception.
        assertNull(repo.getById(3));

        Note changed = new Note(1, "changed");
        // Id 1 already exists, so this replaces its text and adds no row: the count is still 2.
        assertTrue(repo.saveOrUpdateById(changed));
        assertEquals("changed", repo.getById(1).text);
        assertEquals(2, repo.count().intValue());
        // Deletes by column name and value, here the note that was just changed.
        assertTrue(repo.deleteItemsFromCollectionByMatchingValue("text", "changed"));
        assertFalse(repo.existsById(1));
        assertTrue(repo.deleteEntireCollection());
        assertEquals(0, repo.count().intValue());
    }
}

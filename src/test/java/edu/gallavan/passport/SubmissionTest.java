/*
 * Drives the challenge submission screen end to end: each test signs in through Screens, opens a
 * badge by id, presses one of its challenges, attaches text, links, documents, a camera photo, a
 * video or a quiz answer, submits, and checks the JSON and file bytes the StandInServer stored.
 * The document picker and the camera are answered by reading the intent the activity started for a
 * result and returning a result with receiveResult. MediaStoreProvider is registered under the
 * media store authority, keeping rows in memory and their bytes in cache files, and provided fills
 * it. Most tests end with assertPendingOnTheBadgeScreen, which waits until the badge screen shows
 * the new submission awaiting review.
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.ListView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.Challenge;
import edu.gallavan.passport.models.bll.FileResource;
import edu.gallavan.passport.models.bll.VideoResource;
import edu.gallavan.passport.viewmodels.BadgeModel;

@RunWith(RobolectricTestRunner.class)
public class SubmissionTest {

    /** Opens badge 20 and the submission screen of one of its challenges. */
    private Screens openSubmission(int challengeId) throws Exception {
        // Defaults to user 1 on the Other account; the video tests pass user 2 and another account
        // type.
        return openSubmission(challengeId, 1, PassportApplication.Account.Other);
    }

    private Screens openSubmission(int challengeId, int userId, PassportApplication.Account account) throws Exception {
        // Only the id is set on the badge passed to onBadgeItemClick; the full badge, with its
        // challenges, is read back from BadgeModel after it loads.
        Screens screens = new Screens(userId, account);
        Badge badge = new Badge();
        badge.setId(20);
        screens.home.onBadgeItemClick(badge);
        // Checking the id and not only non-null means nothing but badge 20 ends the wait.
        Screens.waitFor(() -> BadgeModel.getInstance().getBadge() != null && BadgeModel.getInstance().getBadge().getIdInteger() == 20);
        // With no challenge of that id nothing is pressed, and the caller's later lookups of the
        // submission views fail.
        for (Challenge challenge : BadgeModel.getInstance().getBadge().getChallenges().getValues()) {
            if (challenge.getIdInteger() == challengeId) {
                screens.home.onSubmissionPress(challenge);
            }
        }
        // Lets the submission screen lay out before the caller looks up its fields.
        Screens.idle();
        return screens;
    }

    @Test
    public void textAndLinkReachTheServerAndTheChallengeTurnsPending() throws Exception {
        Screens screens = openSubmission(200);
        ((EditText) screens.home.findViewById(R.id.responseField)).setText("Two sources.\nBoth cited.");
        EditText linkEntry = (EditText) screens.home.findViewById(R.id.linkEntry);
        linkEntry.setText("example.org/source");
        ((android.view.View) linkEntry.getParent()).findViewById(R.id.addButton).performClick();
        // The link row is added before submitting so the link is sent with the text.
        screens.home.findViewById(R.id.submitButton).performClick();

        // Waits for Resources and not merely a record, since the link assertion reads that field.
        Screens.waitFor(() -> screens.server.submissionOf(200, 1).has("Resources"));
        JsonObject submission = screens.server.submissionOf(200, 1);
        // The line break typed in the response reaches the server as an HTML break, so "Two
        // sources.\nBoth cited." arrives as "Two sources.<br />Both cited.".
        assertEquals("Two sources.<br />Both cited.", submission.get("Text").getAsString());
        // Resources is serialized as an object holding a $values array, and the only link is its
        // first element.
        JsonObject link = submission.getAsJsonObject("Resources").getAsJsonArray("$values").get(0).getAsJsonObject();
        assertEquals("http://example.org/source", link.get("UrlString").getAsString());
        screens.assertPendingOnTheBadgeScreen(200, 1);
    }

    @Test
    public void pickedDocumentsAreUploadedWithTheirNamesAndTypes() throws Exception {
        // Both files live in the app's cache directory and reach the app as file URIs through
        // pick.
        File document = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        Files.write(document.toPath(), "%PDF-1.4 notes".getBytes());
        File essay = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "essay.txt");
        Files.write(essay.toPath(), "An essay.".getBytes());
        Screens screens = openSubmission(200);
        ((EditText) screens.home.findViewById(R.id.responseField)).setText("See the notes.");

        // Documents is the first tab; Add offers the document picker first.
        ListView documents = (ListView) screens.home.findViewById(R.id.contentPager).findViewById(android.R.id.list);
        // Each pick waits for the list to grow by exactly one row before the next starts.
        pick(screens, documents, document);
        pick(screens, documents, essay);

        screens.home.findViewById(R.id.submitButton).performClick();
        // Waits until the server holds the bytes stored for essay.txt before the submission is
        // read.
        Screens.waitFor(() -> screens.server.files.containsKey("essay.txt"));
        // Keyed by file name so the checks below do not depend on the order of $values.
        java.util.Map<String, String> types = new java.util.HashMap<>();
        for (com.google.gson.JsonElement file : screens.server.submissionOf(200, 1).getAsJsonObject("Resources").getAsJsonArray("$values")) {
            types.put(file.getAsJsonObject().get("Filename").getAsString(), file.getAsJsonObject().get("ContentType").getAsString());
        }
        assertEquals("application/pdf", types.get("notes.pdf"));
        assertEquals("text/plain", types.get("essay.txt"));
        // The uploaded bytes must equal what was written to each file.
        assertEquals("%PDF-1.4 notes", new String(screens.server.files.get("notes.pdf")));
        assertEquals("An essay.", new String(screens.server.files.get("essay.txt")));
        screens.assertPendingOnTheBadgeScreen(200, 1);
    }

    /** The device's media store, as the camera app fills it: a row and a file per capture. */
    public static class MediaStoreProvider extends android.content.ContentProvider {
        /**
         * Rows by the id that insert handed out.
         */
        private final java.util.Map<Long, android.content.ContentValues> mRows = new java.util.HashMap<>();

        @Override
        public boolean onCreate() {
            // Nothing to set up; rows start empty.
            return true;
        }

        /**
         * A row's bytes are kept in the cache file named media- followed by its id, so id 1 maps
         * to media-1; provided writes that file and openFile opens it.
         */
        private File file(Uri uri) {
            return new File(getContext().getCacheDir(), "media-" + android.content.ContentUris.parseId(uri));
        }

        @Override
        public Uri insert(Uri uri, android.content.ContentValues values) {
            // Ids run 1, 2, 3 from the row count; delete removes nothing, so a count-derived id is
            // not handed out twice.
            long id = mRows.size() + 1;
            mRows.put(id, values);
            // The id is appended to the given URI, so parseId recovers it in the other methods.
            return android.content.ContentUris.withAppendedId(uri, id);
        }

        @Override
        public android.database.Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // An id with no row gives null, and the loop then throws on any column other than
            // SIZE.
            android.content.ContentValues row = mRows.get(android.content.ContentUris.parseId(uri));
            // The cursor has exactly the requested columns, in order, and a single row.
            android.database.MatrixCursor cursor = new android.database.MatrixCursor(projection);
            Object[] values = new Object[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // SIZE is the backing file's length, 0 while it has not been written; any other
                // column is taken from the inserted values, null if absent.
                values[i] = projection[i].equals(android.provider.OpenableColumns.SIZE) ? file(uri).length() : row.get(projection[i]);
            }
            cursor.addRow(values);
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            // The type is the MIME_TYPE value stored with the row.
            return mRows.get(android.content.ContentUris.parseId(uri)).getAsString(android.provider.MediaStore.MediaColumns.MIME_TYPE);
        }

        @Override
        public android.os.ParcelFileDescriptor openFile(Uri uri, String mode) throws java.io.FileNotFoundException {
            // Opens the row's backing file with the access the mode string asks for.
            return android.os.ParcelFileDescriptor.open(file(uri), android.os.ParcelFileDescriptor.parseMode(mode));
        }

        @Override
        public int update(Uri uri, android.content.ContentValues values, String selection, String[] args) {
            // Updates change nothing and report no rows affected.
            return 0;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            // Deletes remove nothing, which keeps the count-based ids in insert unique.
            return 0;
        }
    }

    @Test
    public void cameraPhotoIsUploadedWithTheSubmission() throws Exception {
        // Inserts, reads and file opens on media store URIs go to this provider.
        org.robolectric.Robolectric.buildContentProvider(MediaStoreProvider.class).create(android.provider.MediaStore.AUTHORITY);
        // Gives the package manager one activity that answers ACTION_IMAGE_CAPTURE, so the capture
        // intent resolves.
        android.content.pm.ResolveInfo camera = new android.content.pm.ResolveInfo();
        camera.activityInfo = new android.content.pm.ActivityInfo();
        camera.activityInfo.packageName = "com.example.camera";
        camera.activityInfo.name = "com.example.camera.Capture";
        Shadows.shadowOf(org.robolectric.RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(android.provider.MediaStore.ACTION_IMAGE_CAPTURE), camera);
        Screens screens = openSubmission(200);
        ((EditText) screens.home.findViewById(R.id.responseField)).setText("A photo of the poster.");
        ListView items = (ListView) screens.home.findViewById(R.id.contentPager).findViewById(android.R.id.list);
        ((android.view.View) items.getParent()).findViewById(R.id.addButton).performClick();
        // Item 1 of the Add dialog starts the camera; pick uses item 0 for the document picker.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(1);

        // The camera app writes the photo where the capture intent says.
        Intent capture = Shadows.shadowOf(screens.home).getNextStartedActivityForResult().intent;
        // The activity must have asked for an image capture.
        assertEquals(android.provider.MediaStore.ACTION_IMAGE_CAPTURE, capture.getAction());
        // EXTRA_OUTPUT is the URI the app chose for the photo before starting the camera.
        Uri output = capture.getParcelableExtra(android.provider.MediaStore.EXTRA_OUTPUT);
        try (java.io.OutputStream photo = screens.home.getContentResolver().openOutputStream(output)) {
            photo.write("PNG photo".getBytes());
        }
        // No data comes back with the result, because the photo is already at the output URI.
        Shadows.shadowOf(screens.home).receiveResult(capture, Activity.RESULT_OK, null);
        // One row in the list shows the capture was accepted.
        Screens.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == 1);

        screens.home.findViewById(R.id.submitButton).performClick();
        Screens.waitFor(() -> screens.server.submissionOf(200, 1).has("Resources"));
        JsonObject file = screens.server.submissionOf(200, 1).getAsJsonObject("Resources").getAsJsonArray("$values").get(0).getAsJsonObject();
        // The photo is sent as PNG content.
        assertEquals("image/png", file.get("ContentType").getAsString());
        String name = file.get("Filename").getAsString();
        // The name is IMG_, eight digits, an underscore, six digits and .png; the actual name is
        // the failure message.
        assertTrue(name, name.matches("IMG_\\d{8}_\\d{6}\\.png"));
        // The bytes written to the output URI are uploaded under that name.
        assertEquals("PNG photo", new String(screens.server.files.get(name)));
        screens.assertPendingOnTheBadgeScreen(200, 1);
    }

    /** Picks the file in the tab whose list is given, through Add and the document picker. */
    private static void pick(Screens screens, ListView items, File file) throws Exception {
        // Rows already listed are counted so the wait ends on exactly one more; an adapter not yet
        // set counts as 0.
        int before = items.getAdapter() == null ? 0 : items.getAdapter().getCount();
        ((android.view.View) items.getParent()).findViewById(R.id.addButton).performClick();
        // Item 0 of the Add dialog starts the document picker.
        Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        Intent picker = Shadows.shadowOf(screens.home).getNextStartedActivityForResult().intent;
        // The picker must be an ACTION_OPEN_DOCUMENT request.
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, picker.getAction());
        // The chosen file is returned as the result's data URI.
        Shadows.shadowOf(screens.home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file)));
        Screens.waitFor(() -> items.getAdapter() != null && items.getAdapter().getCount() == before + 1);
    }

    /** The view is laid out with a width and lies within the screen's width. */
    private static void assertOnScreen(Screens screens, android.view.View view) {
        // Receives x then y within the window; only x is checked.
        int[] at = new int[2];
        view.getLocationInWindow(at);
        // The decor view's width is taken as the screen's width.
        int screen = screens.home.getWindow().getDecorView().getWidth();
        // Passes when the view has a positive width, starts at x 0 or more and ends within the
        // screen; on 360dp at xhdpi the decor is 720 px wide, so a 200 px view at x 530 ends at
        // 730 and fails.
        assertTrue(view + " at " + at[0], view.getWidth() > 0 && at[0] >= 0 && at[0] + view.getWidth() <= screen);
    }

    @Test
    @org.robolectric.annotation.Config(qualifiers = "w360dp-h640dp-xhdpi")
    public void menuNamesBadgeTilesAndAttachedItemsShowWithinTheScreen() throws Exception {
        File first = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "notes.pdf");
        File second = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "essay.docx");
        Files.write(first.toPath(), "%PDF-1.4 notes".getBytes());
        Files.write(second.toPath(), "essay".getBytes());
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        ((android.support.v4.widget.DrawerLayout) screens.home.findViewById(R.id.drawer_layout)).openDrawer(android.view.Gravity.START, false);
        // Lets the opened drawer lay out its rows before they are measured.
        Screens.idle();
        ListView menu = (ListView) screens.home.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        // Every menu row's title must lie within the screen.
        for (int i = 0; i < menu.getChildCount(); i++) {
            assertOnScreen(screens, menu.getChildAt(i).findViewById(R.id.activity_title));
        }
        ((android.support.v4.widget.DrawerLayout) screens.home.findViewById(R.id.drawer_layout)).closeDrawers();

        Badge badge = new Badge();
        badge.setId(20);
        screens.home.onBadgeItemClick(badge);
        // The wait ends once badge 20's tile holder is present with all four tiles.
        Screens.waitFor(() -> screens.home.findViewById(R.id.challengeTileHolder) != null
                && ((android.view.ViewGroup) screens.home.findViewById(R.id.challengeTileHolder)).getChildCount() == 4);
        // One more idle lets the tiles finish laying out before their positions are read.
        Screens.idle();
        assertOnScreen(screens, screens.home.findViewById(R.id.badgePostCount));
        android.view.ViewGroup tiles = (android.view.ViewGroup) screens.home.findViewById(R.id.challengeTileHolder);
        for (int i = 0; i < tiles.getChildCount(); i++) {
            assertOnScreen(screens, tiles.getChildAt(i));
        }

        // Screens.challenge reads challenge 200 from the badge just loaded.
        screens.home.onSubmissionPress(Screens.challenge(200));
        Screens.idle();
        ListView documents = (ListView) screens.home.findViewById(R.id.contentPager).findViewById(android.R.id.list);
        pick(screens, documents, first);
        pick(screens, documents, second);
        // Waits for two child row views, not only two adapter items, since the names are measured
        // on laid-out rows.
        Screens.waitFor(() -> documents.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            assertOnScreen(screens, documents.getChildAt(i).findViewById(R.id.nameText));
        }
    }

    @Test
    public void videoOfAPurdueUserGoesToKalturaAndTheSubmissionCarriesItsEntry() throws Exception {
        File video = new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "clip.mp4");
        Files.write(video.toPath(), "not really a movie".getBytes());
        // User 2 on an account type that none of the document tests use.
        Screens screens = openSubmission(200, 2, PassportApplication.Account.Purdue);
        ((EditText) screens.home.findViewById(R.id.responseField)).setText("My joint.");
        android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screens.home.findViewById(R.id.contentPager);
        // Page 2 of the content pager holds the video list; idling lets that page be created
        // before it is read.
        pager.setCurrentItem(2);
        Screens.idle();
        pick(screens, (ListView) pager.getChildAt(2).findViewById(android.R.id.list), video);

        screens.home.findViewById(R.id.submitButton).performClick();
        // Waits for any submission of user 2, since the video resource is read right after.
        Screens.waitFor(() -> screens.server.submissionOf(200, 2) != null);
        JsonObject resource = screens.server.submissionOf(200, 2).getAsJsonObject("Resources").getAsJsonArray("$values").get(0).getAsJsonObject();
        // The resource carries an entry id instead of a file name, and the server stores the video
        // bytes under that id.
        String entryId = resource.get("KalturaEntryId").getAsString();
        assertEquals("not really a movie", new String(screens.server.files.get(entryId)));
        screens.assertPendingOnTheBadgeScreen(200, 2);
    }

    /** A picked document as a provider gives it: a row with its name and type, and its bytes. */
    private static Uri provided(String name, String type, byte[] bytes) throws Exception {
        // Builds a row with the name and type a picker provider would report.
        android.content.ContentValues row = new android.content.ContentValues();
        row.put(android.provider.OpenableColumns.DISPLAY_NAME, name);
        row.put(android.provider.MediaStore.MediaColumns.MIME_TYPE, type);
        // The insert goes through the content resolver, so MediaStoreProvider must already be
        // registered.
        Uri uri = org.robolectric.RuntimeEnvironment.getApplication().getContentResolver()
                .insert(android.provider.MediaStore.Files.getContentUri("external"), row);
        // The file name must match MediaStoreProvider's: media- plus the row id.
        Files.write(new File(org.robolectric.RuntimeEnvironment.getApplication().getCacheDir(), "media-" + android.content.ContentUris.parseId(uri)).toPath(), bytes);
        return uri;
    }

    @Test
    public void pickedFilesAreCheckedAndListedInAnyLocale() throws Exception {
        // The default locale is saved and switched to German for the picking; finally restores it
        // so later tests keep theirs.
        java.util.Locale locale = java.util.Locale.getDefault();
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            org.robolectric.Robolectric.buildContentProvider(MediaStoreProvider.class).create(android.provider.MediaStore.AUTHORITY);
            // Both name and extension are upper case.
            Uri setup = provided("SETUP.EXE", "application/octet-stream", "MZ".getBytes());
            // 1600 bytes, so the clip has a non-zero size to list.
            Uri clip = provided("ab.mp4", "video/mp4", new byte[1600]);
            Screens screens = openSubmission(200, 2, PassportApplication.Account.Purdue);
            java.util.List<String> messages = new java.util.ArrayList<>();
            // Registered after the screen opens, so only texts raised by picking are collected.
            android.support.v4.content.LocalBroadcastManager.getInstance(screens.home).registerReceiver(new android.content.BroadcastReceiver() {
                @Override
                public void onReceive(android.content.Context context, Intent intent) {
                    messages.add(intent.getBundleExtra(edu.gallavan.studiokit.StudioKit.CROUTON_KEY).getString(edu.gallavan.studiokit.StudioKit.CROUTON_MESSAGE));
                }
            }, new android.content.IntentFilter(edu.gallavan.studiokit.StudioKit.ACTION_CROUTON));

            // A blocked type is refused whatever its case.
            ListView documents = (ListView) screens.home.findViewById(R.id.contentPager).findViewById(android.R.id.list);
            ((android.view.View) documents.getParent()).findViewById(R.id.addButton).performClick();
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            Intent picker = Shadows.shadowOf(screens.home).getNextStartedActivityForResult().intent;
            // The result points at the row inserted for SETUP.EXE, typed application/octet-stream.
            Shadows.shadowOf(screens.home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(setup));
            Screens.waitFor(() -> !messages.isEmpty());
            // The text fills the string's placeholder with the extension exactly as written, .EXE.
            assertEquals(String.format(screens.home.getString(R.string.invalidFileExtension), ".EXE"), messages.get(0));

            // A video with a two-letter name is copied and listed with its size.
            android.support.v4.view.ViewPager pager = (android.support.v4.view.ViewPager) screens.home.findViewById(R.id.contentPager);
            // Page 2 is the video list, as in the video upload test.
            pager.setCurrentItem(2);
            Screens.idle();
            ListView videos = (ListView) pager.getChildAt(2).findViewById(android.R.id.list);
            ((android.view.View) videos.getParent()).findViewById(R.id.addButton).performClick();
            Shadows.shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
            picker = Shadows.shadowOf(screens.home).getNextStartedActivityForResult().intent;
            Shadows.shadowOf(screens.home).receiveResult(picker, Activity.RESULT_OK, new Intent().setData(clip));
            // One laid-out row shows the clip was accepted.
            Screens.waitFor(() -> videos.getChildCount() == 1);
            // The refused file left the document list empty.
            assertTrue(documents.getAdapter() == null || documents.getAdapter().isEmpty());
        } finally {
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void attachedItemsAreEqualByTheFieldsTheyCompare() {
        // Items with different URIs and names but the same type and size compare equal.
        FileResource notes = new FileResource(Uri.parse("content://docs/1"), "text/plain", 10L, "notes.txt");
        FileResource essay = new FileResource(Uri.parse("content://docs/2"), "text/plain", 10L, "essay.txt");
        assertEquals(notes, essay);
        // Equal items must also give equal hash codes.
        assertEquals(notes.hashCode(), essay.hashCode());
        // A size that the server never sends leaves the content types to decide.
        assertEquals(new FileResource(null, "text/plain", null, "a.txt"), new FileResource(null, "text/plain", null, "b.txt"));
        // Video items differing in file and name are equal both with equal types and no size and
        // with equal sizes and no type.
        assertEquals(new VideoResource(new File("a.mp4"), "video/mp4", null, "a.mp4"), new VideoResource(new File("b.mp4"), "video/mp4", null, "b.mp4"));
        assertEquals(new VideoResource(new File("a.mp4"), null, 10L, "a.mp4"), new VideoResource(new File("b.mp4"), null, 10L, "b.mp4"));
        // A stored item that has no name.
        String json = "{\"Id\":5,\"$type\":\"ResourceDTO\"}";
        // Two separate parses of one JSON must compare equal even with no name to compare.
        assertEquals(new com.google.gson.Gson().fromJson(json, edu.gallavan.passport.models.bll.Resource.class),
                new com.google.gson.Gson().fromJson(json, edu.gallavan.passport.models.bll.Resource.class));
    }

    @Test
    public void missingRequiredTextIsRefusedWithItsMessage() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        Badge badge = new Badge();
        // Badge 24's challenge is used because it requires text.
        badge.setId(24);
        screens.home.onBadgeItemClick(badge);
        Screens.waitFor(() -> BadgeModel.getInstance().getBadge() != null && BadgeModel.getInstance().getBadge().getIdInteger() == 24);
        // Nothing is typed, so the submission goes with the required text empty.
        screens.home.onSubmissionPress(BadgeModel.getInstance().getBadge().getChallenges().getValues().iterator().next());
        Screens.idle();
        screens.home.findViewById(R.id.submitButton).performClick();
        Screens.idle();
        // The refusal shows a fragment inside the current content fragment, tagged with the
        // message text itself.
        assertNotNull(screens.home.getSupportFragmentManager().findFragmentById(R.id.content_frame)
                .getChildFragmentManager().findFragmentByTag(screens.home.getString(R.string.textRequiredMessage)));
        // The refused submission never reaches the server.
        assertNull(screens.server.submissionOf(240, 1));
    }

    @Test
    public void quizAnswerIsSent() throws Exception {
        Screens screens = openSubmission(201);
        // The quiz's question loads later, so its holder is awaited.
        Screens.waitFor(() -> screens.home.findViewById(R.id.assessmentQuestionHolder) != null);
        ListView options = (ListView) ((android.view.View) screens.home.findViewById(R.id.assessmentQuestionHolder).getParent()).findViewById(android.R.id.list);
        // The question shows two options.
        Screens.waitFor(() -> options.getChildCount() == 2);
        assertEquals("A diary", ((CheckedTextView) options.getChildAt(0)).getText().toString());
        android.view.View submit = screens.home.findViewById(R.id.submitButton);
        // Submit stays hidden until an option is chosen.
        assertFalse(submit.isShown());
        List<Throwable> thrown = new CopyOnWriteArrayList<>();
        // Swaps the default handler so exceptions thrown on any thread, the timer's included, are
        // collected; finally puts the old one back.
        Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> thrown.add(e));
        try {
            // Chooses the first option as a tap would, with its position and adapter id.
            options.performItemClick(options.getChildAt(0), 0, options.getAdapter().getItemId(0));
            assertTrue(submit.isShown());
            submit.performClick();
            // The quiz's only question has no next page for its half-second timer to move to.
            long second = System.currentTimeMillis() + 1000;
            // Passing one second while idling gives the half-second timer time to fire.
            Screens.waitFor(() -> System.currentTimeMillis() > second);
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // No exception reached the handler during the wait.
        assertEquals(List.of(), thrown);

        Screens.waitFor(() -> screens.server.submissionOf(201, 1) != null);
        JsonObject choice = screens.server.submissionOf(201, 1).getAsJsonObject("AssessmentChoices").getAsJsonArray("$values").get(0).getAsJsonObject();
        // The first option is sent with option id 401.
        assertEquals(401, choice.get("AssessmentOptionId").getAsInt());
        screens.assertPendingOnTheBadgeScreen(201, 1);
    }
}

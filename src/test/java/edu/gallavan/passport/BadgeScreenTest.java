package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import edu.gallavan.passport.fragments.BadgeDiscussionFragment;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.viewmodels.BadgeModel;
import edu.gallavan.studiokit.pulltorefresh.library.PullToRefreshListView;
import edu.gallavan.studiokit.util.webkit.StudioKitWebView;

@RunWith(RobolectricTestRunner.class)
public class BadgeScreenTest {

    private static Badge badge(int id) {
        Badge badge = new Badge();
        badge.setId(id);
        return badge;
    }

    private Screens openBadge(int id) throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        screens.home.onBadgeItemClick(badge(id));
        Screens.waitFor(() -> BadgeModel.getInstance().getBadge() != null
                && BadgeModel.getInstance().getBadge().getIdInteger() == id
                && screens.home.findViewById(R.id.challengeTileHolder) != null);
        return screens;
    }

    @Test
    public void badgeOpensWithItsChallenges() throws Exception {
        Screens screens = openBadge(20);
        assertEquals("Research Basics", BadgeModel.getInstance().getBadge().getName());
        // The detail page, then one page per challenge.
        assertEquals(4, BadgeModel.getInstance().getFragmentList().size());
        // A tile for the badge, then one per challenge.
        assertEquals(4, ((LinearLayout) screens.home.findViewById(R.id.challengeTileHolder)).getChildCount());
        // A tile shows the state of the submission it is given, then none for a challenge without one.
        edu.gallavan.passport.widgets.SubmissionStateChallengeControl tile = (edu.gallavan.passport.widgets.SubmissionStateChallengeControl)
                ((LinearLayout) screens.home.findViewById(R.id.challengeTileHolder)).getChildAt(1);
        edu.gallavan.passport.models.bll.Challenge challenge = new edu.gallavan.passport.models.bll.Challenge();
        edu.gallavan.passport.models.bll.Submission rejected = new edu.gallavan.passport.models.bll.ContentSubmission();
        rejected.setSubmissionStatus(edu.gallavan.passport.models.SubmissionStatus.Rejected);
        challenge.setNewestSubmissionForCurrentUser(rejected);
        tile.setSubmissionState(challenge);
        assertTrue(java.util.Arrays.stream(tile.getDrawableState()).anyMatch(state -> state == R.attr.state_rejected));
        challenge.setNewestSubmissionForCurrentUser(null);
        tile.setSubmissionState(challenge);
        assertFalse(java.util.Arrays.stream(tile.getDrawableState()).anyMatch(state -> state == R.attr.state_rejected));
        // The first challenge's page, beside the detail page, names its type.
        Screens.waitFor(() -> screens.home.findViewById(R.id.challengeType) != null);
        assertEquals(screens.home.getString(R.string.challengeTypeContent), Screens.text(screens.home.getWindow().getDecorView(), R.id.challengeType));
    }

    @Test
    public void prerequisiteLinkOpensTheOtherBadge() throws Exception {
        Screens screens = openBadge(21);
        StudioKitWebView description = (StudioKitWebView) ((LinearLayout) screens.home.findViewById(R.id.badgeDescriptionHolder)).getChildAt(0);
        Shadows.shadowOf(description).getWebViewClient().shouldOverrideUrlLoading(description, "passport://badge/20");
        Screens.waitFor(() -> BadgeModel.getInstance().getBadge().getIdInteger() == 20);
        assertEquals("Research Basics", BadgeModel.getInstance().getBadge().getName());

        // A challenge's info, then Hide: the badge screen loads the badge it showed last.
        screens.home.onChallengeInfoPress("<p>Describe one source.</p>", 200, null, null);
        Screens.idle();
        screens.home.findViewById(R.id.hideButton).performClick();
        Screens.idle();
        Screens.waitFor(() -> BadgeModel.getInstance().getBadge() != null);
        assertEquals(20, (int) BadgeModel.getInstance().getBadge().getIdInteger());

        // Recreated, as on rotation, a challenge's info still opens its links in the browser.
        screens.home.onChallengeInfoPress("<p>See <a href=\"https://example.org/guide\">the guide</a>.</p>", 200, null, null);
        Screens.idle();
        screens.controller.recreate();
        Screens.idle();
        android.content.pm.ResolveInfo browser = new android.content.pm.ResolveInfo();
        browser.activityInfo = new android.content.pm.ActivityInfo();
        browser.activityInfo.packageName = "com.example.browser";
        browser.activityInfo.name = "com.example.browser.Browse";
        Shadows.shadowOf(screens.controller.get().getPackageManager())
                .addResolveInfoForIntent(new android.content.Intent(android.content.Intent.ACTION_VIEW, android.net.Uri.parse("https://example.org/guide")), browser);
        android.webkit.WebView info = (android.webkit.WebView) screens.controller.get().findViewById(R.id.webView);
        Shadows.shadowOf(info).getWebViewClient().shouldOverrideUrlLoading(info, "https://example.org/guide");
        assertEquals("https://example.org/guide", Shadows.shadowOf(screens.controller.get()).getNextStartedActivity().getDataString());
    }

    @Test
    public void rubricShowsItsLevels() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        screens.home.onRubricPress(200L, false, false);
        Screens.waitFor(() -> {
            View levels = screens.home.findViewById(R.id.levelList);
            return levels != null && ((ListView) levels).getAdapter() != null;
        });
        assertEquals(2, ((ListView) screens.home.findViewById(R.id.levelList)).getAdapter().getCount());

        // Back from a challenge's info, the rubric shows its levels again.
        screens.home.onChallengeInfoPress("<p>Describe one source.</p>", 200, null, null);
        Screens.idle();
        screens.home.findViewById(R.id.hideButton).performClick();
        Screens.waitFor(() -> {
            View levels = screens.home.findViewById(R.id.levelList);
            return levels != null && ((ListView) levels).getAdapter() != null;
        });
    }

    @Test
    public void postedCommentIsListedAfterRefresh() throws Exception {
        Screens screens = openBadge(20);
        screens.home.onDiscussionPress(BadgeModel.getInstance().getBadge());
        Screens.idle();
        View dialog = ((BadgeDiscussionFragment) screens.home.getSupportFragmentManager()
                .findFragmentByTag(BadgeDiscussionFragment.TAG)).getDialog().getWindow().getDecorView();
        PullToRefreshListView posts = (PullToRefreshListView) dialog.findViewById(R.id.pull_to_refresh_listview);
        Screens.waitFor(() -> posts.getRefreshableView().getAdapter() != null && posts.getRefreshableView().getAdapter().getCount() == 1);

        ((EditText) dialog.findViewById(R.id.createPostText)).setText("The archive has a finding aid.");
        dialog.findViewById(R.id.createPostButton).performClick();
        Screens.waitFor(() -> screens.server.requestCounts.getOrDefault("/api/v1/badges/20/posts", 0) == 2);

        // Pull the list down to refresh it from the server.
        long now = SystemClock.uptimeMillis();
        posts.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 10, 0));
        posts.dispatchTouchEvent(MotionEvent.obtain(now, now + 300, MotionEvent.ACTION_UP, 100, 400, 0));
        Screens.waitFor(() -> posts.getRefreshableView().getAdapter().getCount() == 2 && !posts.isRefreshing());
        assertEquals(3, (int) screens.server.requestCounts.get("/api/v1/badges/20/posts"));

        // Recreated, as on rotation, the dialog loads the badge's posts again.
        screens.controller.recreate();
        Screens.waitFor(() -> screens.server.requestCounts.get("/api/v1/badges/20/posts") == 4);
        Screens.waitFor(() -> {
            BadgeDiscussionFragment again = (BadgeDiscussionFragment) screens.controller.get().getSupportFragmentManager().findFragmentByTag(BadgeDiscussionFragment.TAG);
            android.widget.ListView list = ((PullToRefreshListView) again.getDialog().findViewById(R.id.pull_to_refresh_listview)).getRefreshableView();
            return list.getAdapter() != null && list.getAdapter().getCount() == 2;
        });
    }
}

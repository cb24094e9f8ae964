/*
 * Robolectric tests of the list screens: groups with invites, a group's badges, badges in
 * progress, earned badges, the empty state and notifications. Each test signs in a seeded user
 * through Screens and opens a screen by its action string or a menu item. screens.list(n) waits
 * until n rows show, and Screens.text reads a row's text. After each answer to a join or accept
 * dialog, a waitFor polls the changed model or row, because the server's answer arrives later.
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(RobolectricTestRunner.class)
public class ListsTest {

    @Test
    public void acceptingAGroupInviteMakesItsBadgesAvailable() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        // With no screen opened, list(2) reads the screen shown right after sign-in, the groups
        // list.
        ListView groups = screens.list(2);
        // A pending invite comes first.
        assertEquals("Digital Literacy", Screens.text(groups.getChildAt(1), R.id.groupNameText));
        View makers = groups.getChildAt(0);
        assertEquals("Makers Club", Screens.text(makers, R.id.groupNameText));

        // Clicking an invite row opens a dialog titled joinGroupLabel; the positive button accepts
        // the invite.
        makers.performClick();
        Screens.idle();
        screens.answerDialog(screens.home.getString(R.string.joinGroupLabel), AlertDialog.BUTTON_POSITIVE);
        // The answer has arrived once the row no longer holds an invite.
        Screens.waitFor(() -> ((edu.gallavan.passport.models.bll.Group) groups.getItemAtPosition(0)).getInviteForCurrentUser() == null);

        screens.open("edu.gallavan.passport.AVAILABLE_BADGES");
        // Joining Makers Club adds its badges, so Soldering is now among the two available badges.
        ListView available = screens.list(2);
        assertEquals("Soldering", Screens.text(available.getChildAt(1), R.id.nameText));
    }

    @Test
    public void decliningAGroupInviteRemovesItsRow() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        ListView groups = screens.list(2);
        groups.getChildAt(0).performClick();
        Screens.idle();
        // The negative button declines the invite on row 0.
        screens.answerDialog(screens.home.getString(R.string.joinGroupLabel), AlertDialog.BUTTON_NEGATIVE);
        // The row leaves once the server has stored the decline.
        Screens.waitFor(() -> groups.getAdapter().getCount() == 1);
        assertEquals("Digital Literacy", ((edu.gallavan.passport.models.bll.Group) groups.getAdapter().getItem(0)).getName());

        // Back on the groups screen later, it stays gone.
        screens.open("edu.gallavan.passport.MYBADGES");
        // Leaving and coming back builds the groups list again, so a single row shows that the
        // decline was stored and not only removed from the adapter.
        screens.open("edu.gallavan.passport.GROUPS");
        assertEquals(1, screens.list(1).getAdapter().getCount());
    }

    @Test
    public void groupListsItsBadgesWithTheirCompletionAndOpensOne() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        // Row 1 is Digital Literacy, and clicking it opens that group's badge list.
        screens.list(2).getChildAt(1).performClick();
        // Group rows use groupNameText while badge rows use nameText, so this wait ensures the
        // badge list has replaced the groups list before rows are counted.
        Screens.waitFor(() -> screens.home.findViewById(R.id.content_frame).findViewById(R.id.nameText) != null);
        ListView badges = screens.list(4);
        // The group's description heads the list.
        View citation = badges.getChildAt(2);
        assertEquals("Citation Pro", Screens.text(citation, R.id.nameText));
        // Completion text puts challenge and prerequisite tallies on two lines; Citation Pro has
        // one of each, with none done.
        assertEquals("0/1 Challenges Complete\n0/1 Prerequisites Complete", Screens.text(citation, R.id.completionText));
        // Resumed, the list keeps one description.
        screens.controller.pause().resume();
        Screens.idle();
        // A resume that added the header again would make this count 2.
        assertEquals(1, badges.getHeaderViewsCount());

        citation.performClick();
        // Badge 21 opens. The wait needs both the model and the challenge tiles, because the model
        // can hold the badge before its view exists.
        Screens.waitFor(() -> edu.gallavan.passport.viewmodels.BadgeModel.getInstance().getBadge() != null
                && edu.gallavan.passport.viewmodels.BadgeModel.getInstance().getBadge().getIdInteger() == 21
                && screens.home.findViewById(R.id.challengeTileHolder) != null);
    }

    @Test
    public void badgesInProgressListTheStartedBadge() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        // For user 1, this list holds only Research Basics, whose completion text has just the
        // challenge line.
        screens.open("edu.gallavan.passport.UNFINISHED_BADGES");
        Screens.waitFor(() -> screens.home.findViewById(R.id.content_frame).findViewById(R.id.nameText) != null);
        View research = screens.list(1).getChildAt(0);
        assertEquals("Research Basics", Screens.text(research, R.id.nameText));
        assertEquals("0/3 Challenges Complete", Screens.text(research, R.id.completionText));
    }

    @Test
    public void acceptingAnEarnedBadgeShowsItAccepted() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        screens.open("edu.gallavan.passport.MYBADGES");
        ListView earned = screens.list(2);
        View pending = earned.getChildAt(0);
        assertEquals("Citation Pro", Screens.text(pending, R.id.nameText));
        // An earned badge not yet accepted shows pendingLabel in place of a completion count.
        assertEquals(screens.home.getString(R.string.pendingLabel), Screens.text(pending, R.id.completionText));

        pending.performClick();
        Screens.idle();
        screens.answerDialog(screens.home.getString(R.string.acceptBadgeLabel), AlertDialog.BUTTON_POSITIVE);
        // The wait reads row 0 of whichever list is current, so it still holds if the screen has
        // swapped its ListView after the accept.
        Screens.waitFor(() -> screens.home.getString(R.string.acceptedLabel)
                .equals(Screens.text(((ListView) screens.home.findViewById(android.R.id.list)).getChildAt(0), R.id.completionText)));
    }

    @Test
    public void emptyListShowsItsEmptyText() throws Exception {
        Screens screens = new Screens(2, PassportApplication.Account.Purdue);
        screens.open("edu.gallavan.passport.UNFINISHED_BADGES");
        // isShown also needs every ancestor to be visible, so an empty view that is attached but
        // hidden does not pass.
        Screens.waitFor(() -> {
            View empty = screens.home.findViewById(R.id.content_frame).findViewById(android.R.id.empty);
            return empty != null && empty.isShown();
        });
        assertEquals(screens.home.getString(R.string.noBadgesLabel),
                Screens.text(screens.home.findViewById(R.id.content_frame), android.R.id.empty));
    }

    @Test
    public void notificationsOpenFromTheActionBarAndCountReachesTheMenu() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        // The menu item is passed straight to onOptionsItemSelected, which is what a tap on the
        // action bar item leads to.
        screens.home.onOptionsItemSelected(new RoboMenuItem(R.id.menu_notifications));
        Screens.waitFor(() -> screens.home.findViewById(R.id.notificationText) != null);
        ListView notifications = screens.list(2);
        assertEquals("Citation Pro is waiting for you to accept it.", Screens.text(notifications.getChildAt(0), R.id.notificationText));
        // The sliding menu model's count matches the two notifications listed.
        assertEquals(Integer.valueOf(2), edu.gallavan.passport.viewmodels.SlidingMenuViewModel.getInstance().getNotificationCount());
    }
}

/*
 * Checks, on a home screen already signed in through Screens, that the sliding menu greets the
 * user, shows counts set on SlidingMenuViewModel, and that its badges item starts an action that
 * lists a badge loaded from the server.
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import edu.gallavan.passport.models.bll.Badge;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    @Test
    public void menuItemOpensAvailableBadgesFromTheServer() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        ListView menu = (ListView) screens.home.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        assertEquals("Welcome, Ada", ((android.widget.TextView) screens.home.findViewById(R.id.welcomeText)).getText().toString());

        // New counts reach the menu's rows.
        edu.gallavan.passport.viewmodels.SlidingMenuViewModel model = edu.gallavan.passport.viewmodels.SlidingMenuViewModel.getInstance();
        // Setting counts on the model and idling is enough for the menu rows to redraw; row 2
        // shows the unfinished badge count.
        model.getUser().setUnfinishedBadgeCount(7);
        model.setNotificationCount(2);
        Screens.idle();
        assertEquals("7", Screens.text(menu.getChildAt(2), R.id.menuItemCountText));

        menu.getChildAt(1).performClick();
        // The click only starts an activity, which Robolectric records; the test hands that intent
        // back through newIntent to show the list.
        Intent started = Shadows.shadowOf(screens.home).getNextStartedActivity();
        assertEquals("edu.gallavan.passport.AVAILABLE_BADGES", started.getAction());
        screens.controller.newIntent(started);
        Screens.idle();

        ListView badges = screens.list(1);
        assertEquals("Data Ethics", ((Badge) badges.getAdapter().getItem(0)).getName());
    }
}

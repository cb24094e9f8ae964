package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.Token;
import edu.gallavan.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class SlidingMenuTest {

    @Test
    public void menuItemOpensAvailableBadgesFromTheServer() throws Exception {
        StandInServer server = StandInServer.start();
        PassportApplication.setLoginAccount(PassportApplication.Account.Other);
        PassportApplication.setUserToken(new Gson().fromJson(server.issueToken(1), Token.class));
        ActivityController<HomeController> controller = Robolectric.buildActivity(HomeController.class).setup();
        HomeController home = controller.get();

        ListView menu = (ListView) home.findViewById(R.id.menu_frame).findViewById(android.R.id.list);
        menu.getChildAt(1).performClick();
        Intent started = Shadows.shadowOf(home).getNextStartedActivity();
        assertEquals("edu.gallavan.passport.AVAILABLE_BADGES", started.getAction());
        controller.newIntent(started);

        ListView badges = null;
        for (int i = 0; i < 500; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            badges = (ListView) home.findViewById(R.id.content_frame).findViewById(android.R.id.list);
            if (badges != null && badges.getAdapter() != null && badges.getAdapter().getCount() > 0) {
                break;
            }
            Thread.sleep(10);
        }
        assertTrue(badges.getAdapter().getCount() > 0);
        assertEquals("Data Ethics", ((Badge) badges.getAdapter().getItem(0)).getName());
    }
}

/*
 * Robolectric tests that check the app's analytics events reach the server's collector and then
 * leave the local queue. Each test signs in through Screens and uses waitFor to poll actions()
 * until the expected action names show up among the events the server recorded. It then polls
 * queueEmpty() until the string set the app keeps in shared preferences is empty. The second test
 * sets the server's collectorDown flag so that events are held back, and later clears it so the
 * queued events go out.
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;

import com.google.gson.JsonElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import edu.gallavan.caliper_manager.CaliperHelper;

@RunWith(RobolectricTestRunner.class)
public class CaliperTest {

    /**
     * Iterates while holding the server object's monitor and copies each event's action name into
     * a new list, so callers can test the result after the lock is released.
     */
    private static List<String> actions(Screens screens) {
        List<String> actions = new ArrayList<>();
        synchronized (screens.server) {
            for (JsonElement event : screens.server.caliperEvents) {
                actions.add(event.getAsJsonObject().get("action").getAsString());
            }
        }
        return actions;
    }

    /**
     * Returns true when the caliper_event_array set in the CaliperHelper preferences file is
     * empty; the empty default makes a missing key count as an empty queue too.
     */
    private static boolean queueEmpty() {
        return RuntimeEnvironment.getApplication().getSharedPreferences(CaliperHelper.CALIPER_EVENT_PREFS_FILE, 0)
                .getStringSet("caliper_event_array", new java.util.HashSet<String>()).isEmpty();
    }

    @Test
    public void signingInAndOutDeliversSessionStartAndEnd() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other);
        Screens.waitFor(() -> actions(screens).contains("LoggedIn"));
        String person = screens.server.caliperEvents.get(0).getAsJsonObject().getAsJsonObject("actor").get("id").getAsString();
        assertEquals("https://badges.example/person/0012345", person);

        ((PassportApplication) RuntimeEnvironment.getApplication()).handleLogout(screens.home, true);
        Screens.waitFor(() -> actions(screens).contains("LoggedOut"));
        // Draining the queue shows that delivered events were also removed from local storage, not
        // only sent.
        Screens.waitFor(CaliperTest::queueEmpty);
    }

    @Test
    public void eventsQueuedWhileTheCollectorIsDownAreSentLater() throws Exception {
        Screens screens = new Screens(1, PassportApplication.Account.Other, server -> server.collectorDown = true);
        // The collector has been called at least once, so sending was attempted. The short sleep
        // then gives any attempt time to finish, and with the collector down nothing may be
        // recorded.
        Screens.waitFor(() -> screens.server.requestCounts.getOrDefault("/collector", 0) > 0);
        Thread.sleep(200);
        assertEquals(0, screens.server.caliperEvents.size());

        // Bringing the collector back and then logging out must deliver both the held LoggedIn
        // event and the new LoggedOut event.
        screens.server.collectorDown = false;
        ((PassportApplication) RuntimeEnvironment.getApplication()).handleLogout(screens.home, true);
        Screens.waitFor(() -> actions(screens).contains("LoggedIn") && actions(screens).contains("LoggedOut"));
        Screens.waitFor(CaliperTest::queueEmpty);
    }
}

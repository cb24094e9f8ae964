/*
 * A cold start of HomeController, built and taken through setup with no Screens session, must show
 * the account choice: the Purdue wrapper view exists and the other option reads "Other".
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import edu.gallavan.passport.controllers.HomeController;

@RunWith(RobolectricTestRunner.class)
public class HomeControllerTest {

    @Test
    public void startsOnTheAccountChoice() {
        HomeController home = Robolectric.buildActivity(HomeController.class).setup().get();
        assertNotNull(home.findViewById(R.id.purdueWrapper));
        assertEquals("Other", ((TextView) home.findViewById(R.id.otherText)).getText().toString());
    }
}

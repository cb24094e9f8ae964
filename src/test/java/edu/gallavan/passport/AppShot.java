package edu.gallavan.passport;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowLooper;

import java.io.FileOutputStream;

import edu.gallavan.passport.controllers.HomeController;
import edu.gallavan.standin.StandInServer;

/**
 * The start command (see README): starts the stand-in server, boots HomeController as its user
 * would and writes what the screen shows to target/app.png. With -Dpassport.user=ID it starts
 * signed in as that seeded user, with -Dpassport.action=ACTION it opens that menu action, and
 * with -Dpassport.badge=ID that badge's screen.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppShot {

    @Test
    public void start() throws Exception {
        StandInServer server = StandInServer.start();
        String user = System.getProperty("passport.user");
        if (user != null) {
            PassportApplication.setLoginAccount(PassportApplication.Account.Other);
            PassportApplication.setUserToken(new com.google.gson.Gson().fromJson(
                    server.issueToken(Integer.parseInt(user)), edu.gallavan.passport.models.bll.Token.class));
        }
        ActivityController<HomeController> controller = Robolectric.buildActivity(HomeController.class).setup();
        String action = System.getProperty("passport.action");
        if (action != null) {
            controller.newIntent(new Intent(action));
        }
        String badge = System.getProperty("passport.badge");
        if (badge != null) {
            edu.gallavan.passport.models.bll.Badge opened = new edu.gallavan.passport.models.bll.Badge();
            opened.setId(Integer.parseInt(badge));
            controller.get().onBadgeItemClick(opened);
        }
        for (int i = 0; i < 100; i++) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(20);
        }
        View screen = controller.get().getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/app.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}

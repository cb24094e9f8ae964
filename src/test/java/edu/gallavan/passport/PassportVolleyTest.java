/*
 * Robolectric tests of the app's Volley layer against a StandInServer started before each test,
 * with signIn() storing a token the server issued for user 1. fetchUnfinishedBadges() queues a
 * GsonRequest for /badges/?unfinished=true on the secure queue, with or without custom
 * deserializers. It then idles the main looper and sleeps 10 ms per round, for up to 500 rounds,
 * until the listener stores a result, and returns null if none arrives. The tests cover parsing,
 * per-request deserializers, priority and body, and the refresh of an expired token.
 */
package edu.gallavan.passport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.os.Looper;

import com.android.volley.Request;
import com.android.volley.Response;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonObject;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import edu.gallavan.passport.models.bll.Badge;
import edu.gallavan.passport.models.bll.Badges;
import edu.gallavan.passport.models.bll.Token;
import edu.gallavan.passport.volley.PassportVolley;
import edu.gallavan.passport.volley.toolbox.GsonRequest;
import edu.gallavan.standin.StandInServer;

@RunWith(RobolectricTestRunner.class)
public class PassportVolleyTest {

    /**
     * Started in signIn(); its requestCounts map is read to count calls by path.
     */
    private StandInServer server;

    @Before
    public void signIn() throws Exception {
        server = StandInServer.start();
        PassportApplication.setLoginAccount(PassportApplication.Account.Other);
        // The token JSON the server issued is parsed into a Token and made the current user token,
        // so secure requests run as user 1.
        PassportApplication.setUserToken(new Gson().fromJson(server.issueToken(1), Token.class));
    }

    /** Queues a secure request for the badges in progress and waits for its answer. */
    private Badges fetchUnfinishedBadges() throws InterruptedException {
        return fetchUnfinishedBadges(null);
    }

    private Badges fetchUnfinishedBadges(Map<Object, JsonDeserializer> deserializers) throws InterruptedException {
        AtomicReference<Badges> result = new AtomicReference<>();
        // The listener only records the result. The error listener is null in both forms, so a
        // failed request leaves result null and the loop runs to its limit.
        Response.Listener<Badges> listener = new Response.Listener<Badges>() {
            @Override
            public void onResponse(Badges badges) {
                result.set(badges);
            }
        };
        String url = PassportApplication.API_ROOT + "/badges/?unfinished=true";
        PassportVolley.addToSecureQueue(deserializers == null ? new GsonRequest<Badges>(Request.Method.GET, url, Badges.class, listener, null)
                : new GsonRequest<Badges>(Request.Method.GET, url, Badges.class, listener, null, deserializers));
        // idle() runs the main looper's queued tasks, which includes delivering the response to
        // the listener.
        for (int i = 0; i < 500 && result.get() == null; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        return result.get();
    }

    @Test
    public void secureRequestGetsParsedBadges() throws Exception {
        Badges badges = fetchUnfinishedBadges();
        assertNotNull(badges);
        assertEquals(1, badges.getValues().size());
        Badge badge = badges.getValues().iterator().next();
        assertEquals("Research Basics", badge.getName());
        assertEquals(3, badge.getChallenges().getValues().size());
    }

    @Test
    public void eachRequestKeepsItsOwnPriorityParserAndBody() throws Exception {
        Map<Object, JsonDeserializer> deserializers = new HashMap<>();
        // This deserializer ignores the JSON and returns an empty Badges, so a count of zero shows
        // that this request used it instead of the default parsing.
        deserializers.put(Badges.class, (JsonDeserializer<Badges>) (json, type, context) -> new Badges());
        Badges badges = fetchUnfinishedBadges(deserializers);
        assertNotNull(badges);
        assertEquals(0, badges.getValues().size());

        // These two requests are built but never queued; only their accessors and body are
        // checked.
        GsonRequest<Token> image = new GsonRequest<>(Request.Method.GET, "https://localhost/a", Token.class, null, null);
        image.setPriority(Request.Priority.LOW);
        Token body = new Token();
        body.setAccessToken("abc");
        // The cast to Object selects the constructor overload that takes a body object rather than
        // the deserializer map.
        GsonRequest<Badge> post = new GsonRequest<>(Request.Method.POST, "https://localhost/b", Badge.class, null, null, (Object) body);
        // Setting LOW on the first request must leave the second at the NORMAL default.
        assertEquals(Request.Priority.NORMAL, post.getPriority());
        // The body serializes accessToken under the JSON name access_token.
        assertEquals("abc", new Gson().fromJson(new String(post.getBody()), JsonObject.class).get("access_token").getAsString());
    }

    @Test
    public void expiredTokenIsRefreshedAndRequestSentAgain() throws Exception {
        Token token = PassportApplication.getUserToken();
        // The server refuses the string "expired" as an access token, which forces a refresh.
        token.setAccessToken("expired");
        PassportApplication.setUserToken(token);
        // The baseline is taken because earlier traffic may already have hit /oauth/token.
        int refreshes = server.requestCounts.getOrDefault("/oauth/token", 0);

        Badges badges = fetchUnfinishedBadges();

        assertNotNull(badges);
        assertEquals(1, badges.getValues().size());
        // Exactly one refresh happens, however many tries were refused.
        assertEquals(refreshes + 1, (int) server.requestCounts.get("/oauth/token"));
        String refreshed = PassportApplication.getUserToken().getAccessToken();
        assertEquals(false, "expired".equals(refreshed));
        // Refused with the old token on each of its three tries, the request that waited for the
        // refresh then went out once, not twice.
        for (int i = 0; i < 30; i++) {
            Shadows.shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertEquals(4, (int) server.requestCounts.get("/api/v1/badges/"));
    }
}

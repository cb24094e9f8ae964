/*
 * Queues Caliper events and entities as JSON strings in a SharedPreferences string set, then sends
 * them to a configured endpoint through a Caliper sensor. initialize must run first: it resets
 * session state, builds the client with a stored OAuth token and registers that client with the
 * sensor. Session start and end build login and logout events, and while a session stays current a
 * timer saves a refreshed copy of it every fifteen minutes. Every save writes under a shared lock
 * and then calls sendEvents. sendEvents skips starting a batch while isSending is set, refreshes
 * the token if needed, posts on a background thread and removes sent or unparseable entries from
 * storage.
 */
package edu.gallavan.caliper_manager;

import android.content.Context;
import android.content.SharedPreferences;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.JsonNodeFactory;
import com.google.common.base.Strings;

import edu.gallavan.caliper_manager.model.OauthToken;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;
import java.util.UUID;

import org.imsglobal.caliper.Client;
import org.imsglobal.caliper.Options;
import org.imsglobal.caliper.Sensor;
import org.imsglobal.caliper.actions.Action;
import org.imsglobal.caliper.databind.JsonObjectMapper;
import org.imsglobal.caliper.entities.Entity;
import org.imsglobal.caliper.entities.agent.Person;
import org.imsglobal.caliper.entities.agent.SoftwareApplication;
import org.imsglobal.caliper.entities.session.Session;
import org.imsglobal.caliper.events.Event;
import org.imsglobal.caliper.events.SessionEvent;
import org.imsglobal.caliper.request.Requestor;
import org.joda.time.DateTime;
import org.json.JSONArray;
import org.json.JSONException;

public class CaliperHelper {
    private static final String CALIPER_EVENT_PREFS_ARRAY = "caliper_event_array";
    public static final String CALIPER_EVENT_PREFS_FILE = "caliper_events";
    /**
     * 900,000 ms is both the first delay and the period of SessionUpdateTask, so the first refresh
     * comes 15 minutes after login.
     */
    private static final long SESSION_KEEP_ALIVE_TIME = 1000 * 60 * 15; // Refresh the session every 15 minutes

    private static final String CALIPER_CLIENT_KEY = "caliper_client";

    /**
     * Guards every read-copy-write of the stored set, in saveItem and after a send, so an item
     * saved while a batch is in flight is not overwritten by the batch's removal.
     */
    private static final Object LOCK = new Object();
    private static Client sClient;
    private static Sensor<String> sSensor;
    private static SoftwareApplication softwareApp;
    private static Session sSession;
    private static Timer sSessionUpdateTimer;

    /**
     * Marks a batch in progress; sendEvents clears it on each early return and after the send
     * thread ends, and a failed token refresh also clears it.
     */
    private static volatile boolean isSending = false;
    private static OauthToken caliperToken;

    private static Context sApp;
    private static CaliperInfo sInfo;

    /**
     * Any later call replaces the client and sensor and cancels a running session timer;
     * checkIfInitialized makes the session and send methods throw until this has run.
     */
    public static void initialize(Context app, CaliperInfo info) {
        sApp = app.getApplicationContext();
        sInfo = info;
        // A new start has no session and no batch in flight.
        isSending = false;
        sSession = null;
        if (sSessionUpdateTimer != null) {
            sSessionUpdateTimer.cancel();
            sSessionUpdateTimer = null;
        }

        caliperToken = OauthToken.getTokenFromPrefs(sApp);

        softwareApp = SoftwareApplication.builder()
                .id(sInfo.getAppId())
                .name(sInfo.getAppName())
                .build();

        // With no stored access token the literal placeholder key is used, the same value
        // setCaliperToken(null) restores.
        String apiKey = "apiKey";
        if (caliperToken.getAccessToken() != null) {
            apiKey = "Bearer " + caliperToken.getAccessToken();
        }
        // The "host" value is a placeholder: sendEvents sets the real host from getDataStoreUrl
        // before each batch.
        Options options = new Options("host", apiKey, 10000, 10000, 10000, null);

        // Create a Caliper client and register it with the sensor:
        sClient = new Client("AndroidClient", options, Requestor.RequestorImpl.HTTP_URL);

        // create a sensor for sending caliper events to the right endpoints
        String sensorId = sInfo.getSensorName();
        sSensor = new Sensor<>(sensorId);
        sSensor.registerClient(CALIPER_CLIENT_KEY, sClient);
    }

    private static void checkIfInitialized(){
        if (sApp == null || sInfo == null){
            throw new IllegalStateException("You must call initialize() first.");
        }
    }

    /**
     * Updates the auth header on the live client options and persists or clears the token, so the
     * next initialize reads the same state from prefs.
     */
    public static void setCaliperToken(OauthToken token){
        caliperToken = token;
        if (caliperToken != null){
            sClient.getOptions().setApiKey("Bearer " + caliperToken.getAccessToken());
            OauthToken.saveTokenToPrefs(token, sApp);
        } else {
            sClient.getOptions().setApiKey("apiKey");
            OauthToken.clearTokenFromPrefs(sApp);
        }
    }

    /**
     * A token counts as expired when its expiration in epoch milliseconds is below the current
     * time. A valid token calls the listener at once on the caller's thread; otherwise the
     * listener is called later from sInfo.refreshToken. A null new token clears the stored token
     * and isSending without calling the listener, so that batch is dropped and its events stay
     * stored.
     */
    private static void checkAndRefreshToken(final tokenRefreshListener listener){
        if (caliperToken == null || caliperToken.getExpirationTimeLong() < System.currentTimeMillis()){
            // Missing or expired token, ask for a new one

            sInfo.refreshToken(new tokenRefreshListener(){
                @Override
                public void onTokenRefresh(OauthToken newToken) {
                    if (newToken != null){
                        setCaliperToken(newToken);
                        if (listener != null){
                            listener.onTokenRefresh(newToken);
                        }
                    } else {
                        // A token error occurred
                        isSending = false;
                        setCaliperToken(null);
                    }
                }
            });
        } else {
            if (listener != null){
                listener.onTokenRefresh(caliperToken);
            }
        }
    }



    /**
     * Does nothing when a session is already open, Caliper is disabled or there is no user. The
     * session id is the base URL plus "/session/" plus a random UUID, and the name is "session-"
     * plus the same UUID.
     */
    public static void caliperSessionStart() {
        checkIfInitialized();

        if (sSession != null){
            return;
        }

        if (!sInfo.isEnabled()){
            return;
        }

        Person user = sInfo.getUser();
        if (user == null){
            return;
        }

        DateTime now = DateTime.now();

        // sessions should be given a unique identifier
        String sessionId = UUID.randomUUID().toString();
        String sessionUrl = sInfo.getBaseUrl() + "/session/" + sessionId;

        sSession = Session.builder()
                .id(sessionUrl)
                .name("session-" + sessionId)
                .actor(user)
                .startedAtTime(now)
                .dateCreated(now)
                .dateModified(now)
                .extensions(sInfo.getExtensions(Session.class))
                .build();

        SessionEvent loginEvent  = SessionEvent.builder()
                .actor(user)
                .action(Action.LOGGED_IN.getValue())
                .generated(sSession)
                .object(softwareApp)
                .eventTime(now)
                .edApp(softwareApp)
                .build();

        // A timer left from an earlier session is cancelled first, so two refresh tasks never run
        // side by side.
        if (sSessionUpdateTimer != null){
            sSessionUpdateTimer.cancel();
            sSessionUpdateTimer.purge();
        }

        sSessionUpdateTimer = new Timer();
        // The task keeps the session id so it can tell when this session has ended or been
        // replaced.
        sSessionUpdateTimer.schedule(new SessionUpdateTask(sSession.getId()),
                SESSION_KEEP_ALIVE_TIME, SESSION_KEEP_ALIVE_TIME);

        saveEvent(loginEvent);
    }

    /**
     * The session is rebuilt, not changed, with its original fields copied and dateModified and
     * endedAtTime both set to one shared time.
     */
    public static void caliperSessionEnd() {
        checkIfInitialized();

        if (!sInfo.isEnabled()){
            return;
        }

        if (sSession == null){
            return;
        }

        if (sSessionUpdateTimer != null){
            sSessionUpdateTimer.cancel();
            sSessionUpdateTimer.purge();
            sSessionUpdateTimer = null;
        }

        DateTime now = new DateTime(System.currentTimeMillis());

        Session sessionLog = Session.builder()
                .id(sSession.getId())
                .name(sSession.getName())
                .actor(sSession.getActor())
                .startedAtTime(sSession.getStartedAtTime())
                .dateCreated(sSession.getDateCreated())
                .dateModified(now)
                .endedAtTime(now)
                .extensions(sSession.getExtensions())
                .build();

        SessionEvent logoutEvent = SessionEvent.builder()
                .actor(sSession.getActor())
                .action(Action.LOGGED_OUT.getValue())
                .object(sessionLog)
                .eventTime(now)
                .edApp(softwareApp)
                .build();

        // Clearing sSession lets a later caliperSessionStart open a new session; a timer task that
        // still fires sees null and cancels the timer.
        sSession = null;
        saveEvent(logoutEvent);
    }

    public static void saveEvent(Event event) {
        saveItem(event);
    }

    public static void saveEntity(Entity entity) {
        saveItem(entity);
    }

    /**
     * Does not call checkIfInitialized, so sApp must already be set. When serialization fails the
     * item is dropped without a write or a send.
     */
    private static void saveItem(Object item){
        SharedPreferences prefs = sApp.getSharedPreferences(CALIPER_EVENT_PREFS_FILE, Context.MODE_PRIVATE);
        synchronized (LOCK){
            // The set returned by getStringSet must not be modified in place. Android only detects
            // changes when putStringSet gets a set that is not equal to the stored one, so a copy
            // is changed and written back.
            Set<String> stringSet = new HashSet<>(prefs.getStringSet(CALIPER_EVENT_PREFS_ARRAY, new HashSet<String>(1)));
            try {
                // Because storage is a set, an item whose JSON text equals a stored entry exactly
                // is kept once.
                stringSet.add(JsonObjectMapper.create(JsonInclude.Include.ALWAYS).writeValueAsString(item));
            } catch (JsonProcessingException jpe){
                return;
            }
            SharedPreferences.Editor saver = prefs.edit();
            saver.putStringSet(CALIPER_EVENT_PREFS_ARRAY, stringSet);
            saver.apply();
        }
        sendEvents();
    }

    public static void sendEvents(){
        checkIfInitialized();

        if (!isSending) {
            isSending = true;
            String endPointUrl = sInfo.getDataStoreUrl();
            if (Strings.isNullOrEmpty(endPointUrl)) { // No Caliper endpoint defined
                isSending = false;
                return;// Do nothing, endpoint is not defined
            } else {
                // Set on each call, so a changed data store URL applies to the next batch.
                sClient.getOptions().setHost(endPointUrl);
            }

            final SharedPreferences sharedPreferences = sApp.getSharedPreferences(CALIPER_EVENT_PREFS_FILE, Context.MODE_PRIVATE);
            final Set<String> savedEvents = sharedPreferences.getStringSet(CALIPER_EVENT_PREFS_ARRAY, null);
            if (savedEvents == null || savedEvents.size() == 0) {
                isSending = false;
                return;
            }

            // A snapshot: items saved after this point are not in the batch and stay in storage
            // for a later send.
            final Set<String> eventQueue = new HashSet<>(savedEvents);

            checkAndRefreshToken(new tokenRefreshListener() {
                @Override
                public void onTokenRefresh(OauthToken refreshedToken) {
                    final ObjectMapper caliperObjectMapper = JsonObjectMapper.create(JsonInclude.Include.ALWAYS);

                    // The token callback may arrive on any thread, so parsing and the network call
                    // run on a new thread.
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            List<JsonNode> nodes = new ArrayList<>(eventQueue.size());
                            final Set<String> removeQueue = new HashSet<>();
                            // A copy is iterated, so entries can leave eventQueue on the way.
                            for (String str : new ArrayList<>(eventQueue)) {
                                try {
                                    JsonNode node = caliperObjectMapper.readTree(str);
                                    nodes.add(node);
                                } catch (IOException e) {
                                    // Unparseable entries are also recorded in removeQueue so they
                                    // are deleted from storage.
                                    eventQueue.remove(str);
                                    removeQueue.add(str);
                                    e.printStackTrace();
                                    sInfo.tokenSerializationError(e);
                                }
                            }

                            if (nodes.size() > 0) {
                                try {
                                    // All parsed nodes go out in one call, so one failure fails
                                    // the whole batch.
                                    sSensor.sendJson(sSensor, nodes);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    // Clearing eventQueue makes the removal below keep every event
                                    // of the failed batch in storage for a retry; only entries in
                                    // removeQueue are deleted.
                                    eventQueue.clear();

                                    if (e instanceof RuntimeException) {
                                        // A 401 is detected by splitting the exception message on
                                        // ':' and checking the third part; a null message reads as "null".
                                        String[] split = String.valueOf(e.getMessage()).split(":");
                                        // For example, a message "a:b: 401 Unauthorized" splits
                                        // into three parts and the third contains "401", so the
                                        // token is cleared; a message with any other number of
                                        // colons goes to tokenSendError.
                                        if (split.length == 3 && split[2].contains("401")){
                                            // Invalid oauth token
                                            setCaliperToken(null);
                                        } else {
                                            try {
                                                // This error is handled by the implementation app
                                                ArrayNode array = new ArrayNode(JsonNodeFactory.instance, nodes);
                                                // The Jackson nodes are turned into an org.json
                                                // JSONArray by writing them to text and parsing that
                                                // text again.
                                                sInfo.tokenSendError((RuntimeException)e, new JSONArray(array.toString()));
                                            } catch (JSONException je){
                                                sInfo.tokenSerializationError(e);
                                            }
                                        }
                                    }
                                }
                            }

                            final boolean savedMeanwhile;
                            synchronized (LOCK){
                                // Works on the current stored set, not the snapshot, so items
                                // saved during the send survive while sent and unparseable entries
                                // are removed.
                                Set<String> stringSet = new HashSet<>(sharedPreferences.getStringSet(CALIPER_EVENT_PREFS_ARRAY, new HashSet<String>(1)));
                                stringSet.removeAll(eventQueue);
                                stringSet.removeAll(removeQueue);
                                SharedPreferences.Editor saver = sharedPreferences.edit();
                                saver.putStringSet(CALIPER_EVENT_PREFS_ARRAY, stringSet);
                                saver.apply();
                                // After a sent batch, what is left was saved while it was in flight.
                                savedMeanwhile = !eventQueue.isEmpty() && !stringSet.isEmpty();
                            }

                            // The flag is cleared before the follow-up call, otherwise that call
                            // would return without sending. When every entry failed to parse,
                            // eventQueue is empty and no follow-up runs.
                            isSending = false;
                            if (savedMeanwhile) {
                                sendEvents();
                            }
                        }
                    }).start();
                }
            });
        }
    }

    public interface tokenRefreshListener {
        public void onTokenRefresh(OauthToken refreshedToken);
    }

    /**
     * While its session is current, each run saves a Session entity with a fresh dateModified,
     * which also triggers a send; once the session has ended or changed, it cancels the timer.
     */
    private static class SessionUpdateTask extends TimerTask {
        private String sessionId;
        SessionUpdateTask(String sessionId){
            this.sessionId = sessionId;
        }
        @Override
        public void run() {
            if (sSession != null && sSession.getId().equals(sessionId)){
                saveItem(Session.builder()
                        .id(sSession.getId())
                        .name(sSession.getName())
                        .actor(sSession.getActor())
                        .startedAtTime(sSession.getStartedAtTime())
                        .dateCreated(sSession.getDateCreated())
                        .dateModified(DateTime.now())
                        .extensions(sSession.getExtensions())
                        .build());
            } else {
                if (sSessionUpdateTimer != null){
                    sSessionUpdateTimer.cancel();
                    sSessionUpdateTimer.purge();
                }
            }
        }
    }
}

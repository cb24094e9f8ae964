/*
 * Stand-in for the API server that the app talks to, which can't be had here. It keeps its data in
 * memory, seeded from stubs/server/data.json, checks bearer tokens, and answers from that state.
 * Tests and the README's start command start it in the same JVM before the app.
 */
package edu.gallavan.standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInServer {

    public static final int PORT = 8089;
    /**
     * The TLS port, for the callers that insist on https (the Dropbox SDK, Caliper, Restlet): the
     * Dropbox SDK takes a host name without a port, so it is https' own.
     */
    public static final int TLS_PORT = 443;
    private static StandInServer sRunning;

    private JsonObject mData;
    private final Map<String, Integer> mAccessTokens = new HashMap<>();
    private final Map<String, Integer> mRefreshTokens = new HashMap<>();
    private final AtomicInteger mNextId = new AtomicInteger(10000);
    /** Uploaded bytes: submission files by file name, Kaltura uploads by entry id. */
    public final Map<String, byte[]> files = new HashMap<>();
    private final Map<String, byte[]> mUploadTokens = new HashMap<>();
    /** The Caliper events that the collector received, in order. */
    public final JsonArray caliperEvents = new JsonArray();
    /** While set, the Caliper collector answers 503, as when it is down. */
    public volatile boolean collectorDown;
    private final java.util.Set<String> mCaliperTokens = new java.util.HashSet<>();
    /** Requests answered per path, for tests that count what the app sent. */
    public final Map<String, Integer> requestCounts = new HashMap<>();
    private final StudioKitStandIn mStudioKit = new StudioKitStandIn();

    private StandInServer(JsonObject data) {
        mData = data;
    }

    /**
     * Starts the server once per JVM on PORT; every call sets its data back to the seeded data, so
     * each test starts from the same state.
     */
    public static synchronized StandInServer start() throws IOException {
        JsonObject data = JsonParser.parseString(new String(Files.readAllBytes(Paths.get("stubs/server/data.json")),
                StandardCharsets.UTF_8)).getAsJsonObject();
        if (sRunning == null) {
            sRunning = new StandInServer(data);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
            server.createContext("/", sRunning::handle);
            server.start();
            com.sun.net.httpserver.HttpsServer tls = com.sun.net.httpserver.HttpsServer.create(new InetSocketAddress("127.0.0.1", TLS_PORT), 0);
            tls.setHttpsConfigurator(new com.sun.net.httpserver.HttpsConfigurator(tlsContext()));
            DropboxStandIn dropbox = new DropboxStandIn(sRunning);
            tls.createContext("/", exchange -> {
                synchronized (sRunning) {
                    dropbox.handle(exchange);
                }
            });
            tls.createContext("/collector", sRunning::collect);
            tls.createContext("/studiokit/", sRunning::handle);
            tls.createContext("/google/", sRunning::handle);
            tls.start();
        }
        synchronized (sRunning) {
            sRunning.mData = data;
            sRunning.requestCounts.clear();
            sRunning.files.clear();
            sRunning.caliperEvents.asList().clear();
            sRunning.collectorDown = false;
        }
        return sRunning;
    }

    /** TLS with the self-signed key kept in stubs/server/standin.p12. */
    private static javax.net.ssl.SSLContext tlsContext() throws IOException {
        try {
            java.security.KeyStore keys = java.security.KeyStore.getInstance("PKCS12");
            try (InputStream in = Files.newInputStream(Paths.get("stubs/server/standin.p12"))) {
                keys.load(in, "standin".toCharArray());
            }
            javax.net.ssl.KeyManagerFactory factory = javax.net.ssl.KeyManagerFactory.getInstance(javax.net.ssl.KeyManagerFactory.getDefaultAlgorithm());
            factory.init(keys, "standin".toCharArray());
            javax.net.ssl.SSLContext context = javax.net.ssl.SSLContext.getInstance("TLS");
            context.init(factory.getKeyManagers(), null, null);
            return context;
        } catch (java.security.GeneralSecurityException e) {
            throw new IOException(e);
        }
    }

    /** The Dropbox account with this access token, or null. */
    synchronized JsonObject dropboxAccount(String accessToken) {
        for (JsonElement e : mData.getAsJsonArray("DropboxAccounts")) {
            if (e.getAsJsonObject().get("AccessToken").getAsString().equals(accessToken)) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    /** The Dropbox account with this OAuth1 key and secret, while the key is not disabled. */
    synchronized JsonObject dropboxOAuth1Account(String key, String secret) {
        for (JsonElement e : mData.getAsJsonArray("DropboxAccounts")) {
            JsonObject account = e.getAsJsonObject();
            if (account.get("OAuth1Key").getAsString().equals(key) && account.get("OAuth1Secret").getAsString().equals(secret)
                    && !account.has("OAuth1Disabled")) {
                return account;
            }
        }
        return null;
    }

    /** Issues an access and a refresh token for the user, as a sign-in does. */
    public synchronized JsonObject issueToken(int userId) {
        String access = UUID.randomUUID().toString();
        String refresh = UUID.randomUUID().toString();
        mAccessTokens.put(access, userId);
        mRefreshTokens.put(refresh, userId);
        JsonObject token = new JsonObject();
        token.addProperty("access_token", access);
        token.addProperty("token_type", "bearer");
        token.addProperty("refresh_token", refresh);
        // The one-hour lifetime is only reported here: the access token stays in mAccessTokens and
        // is accepted until the JVM ends, while an OAuth 2 server stops accepting an access token
        // once its expires_in has run out.
        token.addProperty("expires_in", 3600);
        return token;
    }

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        Map<String, String> query = form(exchange.getRequestURI().getRawQuery());
        requestCounts.merge(path, 1, Integer::sum);
        try {
            if (path.startsWith("/oauth/")) {
                Map<String, String> params = form(new String(body(exchange), StandardCharsets.UTF_8));
                send(exchange, 200, oauth(path, params));
            } else if (path.startsWith("/studiokit/")) {
                send(exchange, 200, mStudioKit.studioKit(path.substring("/studiokit/".length()), query, mData));
            } else if (path.startsWith("/google/")) {
                mStudioKit.google(exchange, path, query, mData);
            } else if (path.startsWith("/kaltura/api_v3/")) {
                send(exchange, 200, kaltura(path.split("/"), exchange));
            } else if (path.startsWith("/BadgeImage") || path.startsWith("/User/ProfileImage")) {
                sendImage(exchange);
            } else if (path.startsWith("/api/")) {
                Integer userId = mAccessTokens.get(bearer(exchange));
                if (userId == null) {
                    send(exchange, 401, error("unauthorized", "A valid bearer token is required."));
                } else if (path.equals("/api/caliper-eventstore/token")) {
                    String token = UUID.randomUUID().toString();
                    mCaliperTokens.add(token);
                    JsonObject caliperToken = new JsonObject();
                    caliperToken.addProperty("access_token", token);
                    caliperToken.addProperty("token_type", "bearer");
                    caliperToken.addProperty("expires_in", 3600);
                    send(exchange, 200, caliperToken);
                } else {
                    JsonElement answer = api(exchange.getRequestMethod(), path.substring("/api/v1".length()), query, userId, exchange);
                    send(exchange, answer == null ? 404 : 200, answer == null ? error("not_found", path) : answer);
                }
            } else {
                send(exchange, 404, error("not_found", path));
            }
        } catch (RuntimeException e) {
            send(exchange, 500, error("server_error", String.valueOf(e)));
        }
    }

    // ---------------------------------------------------------------- OAuth
    private JsonElement oauth(String path, Map<String, String> params) {
        if ("refresh_token".equals(params.get("grant_type"))) {
            Integer userId = mRefreshTokens.remove(params.get("refresh_token"));
            return userId == null ? error("invalid_grant", "The refresh token is not valid.") : issueToken(userId);
        }
        if (path.equals("/oauth/googletoken")) {
            for (JsonElement e : mData.getAsJsonArray("Users")) {
                JsonObject user = e.getAsJsonObject();
                if (user.has("GoogleCode") && user.get("GoogleCode").getAsString().equals(params.get("code"))) {
                    return issueToken(user.get("Id").getAsInt());
                }
            }
            return error("invalid_grant", "The Google code is not valid.");
        }
        String account = path.equals("/oauth/careeraccounttoken") ? "Purdue" : "Other";
        for (JsonElement e : mData.getAsJsonArray("Users")) {
            JsonObject user = e.getAsJsonObject();
            if (user.get("Username").getAsString().equalsIgnoreCase(String.valueOf(params.get("username")))
                    && user.get("Password").getAsString().equals(params.get("password"))
                    && user.get("Account").getAsString().equals(account)) {
                return issueToken(user.get("Id").getAsInt());
            }
        }
        return error("invalid_grant", "The user name or password is incorrect.");
    }

    // ---------------------------------------------------------------- API
    private JsonElement api(String method, String path, Map<String, String> query, int userId, HttpExchange exchange) throws IOException {
        String[] parts = path.replaceAll("^/+|/+$", "").split("/");
        switch (parts[0]) {
            case "groups":
                if (parts.length == 1) {
                    JsonArray groups = new JsonArray();
                    for (JsonElement e : mData.getAsJsonArray("Groups")) {
                        JsonObject group = e.getAsJsonObject().deepCopy();
                        JsonObject invite = inviteFor(group, userId);
                        if (contains(group.getAsJsonArray("Members"), userId) || invite != null) {
                            group.remove("Members");
                            group.remove("Invites");
                            if (invite != null) {
                                group.add("InviteForCurrentUser", invite);
                            }
                            groups.add(group);
                        }
                    }
                    return values(groups);
                }
                return values(badgesWhere(userId, b -> b.has("GroupId") && b.get("GroupId").getAsInt() == Integer.parseInt(parts[1])));
            case "badges":
                if (parts.length == 1) {
                    if ("true".equals(query.get("unstarted"))) {
                        return values(badgesWhere(userId, b -> member(b, userId) && !started(b, userId) && assertionFor(b, userId) == null));
                    }
                    return values(badgesWhere(userId, b -> started(b, userId) && assertionFor(b, userId) == null));
                }
                JsonObject badge = badge(Integer.parseInt(parts[1]), userId);
                if (parts.length == 2 || badge == null) {
                    return badge;
                }
                if ("POST".equals(method)) {
                    JsonObject post = new JsonObject();
                    post.addProperty("$type", "Passport.DTOs.BadgePostDTO");
                    post.addProperty("Id", mNextId.incrementAndGet());
                    post.addProperty("BadgeId", badge.get("Id").getAsInt());
                    post.addProperty("UserId", userId);
                    post.addProperty("Text", form(new String(body(exchange), StandardCharsets.UTF_8)).get("Text"));
                    post.addProperty("CreatedDate", java.time.Instant.now().toString());
                    mData.getAsJsonArray("Posts").add(post);
                    return withUser(post);
                }
                JsonArray posts = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("Posts")) {
                    if (e.getAsJsonObject().get("BadgeId").getAsInt() == badge.get("Id").getAsInt()) {
                        posts.add(withUser(e.getAsJsonObject()));
                    }
                }
                return values(posts);
            case "assertions":
                if ("PUT".equals(method)) {
                    JsonObject sent = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                    for (JsonElement e : mData.getAsJsonArray("Assertions")) {
                        JsonObject assertion = e.getAsJsonObject();
                        if (assertion.get("Id").getAsInt() == sent.get("Id").getAsInt() && assertion.get("UserId").getAsInt() == userId) {
                            for (String flag : new String[] {"Accepted", "Pending", "Denied"}) {
                                assertion.add(flag, sent.get(flag));
                            }
                            JsonObject copy = assertion.deepCopy();
                            copy.add("Badge", badge(assertion.get("BadgeId").getAsInt(), userId));
                            return copy;
                        }
                    }
                    return null;
                }
                JsonArray assertions = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("Assertions")) {
                    JsonObject assertion = e.getAsJsonObject();
                    if (assertion.get("UserId").getAsInt() == userId) {
                        JsonObject copy = assertion.deepCopy();
                        copy.add("Badge", badge(assertion.get("BadgeId").getAsInt(), userId));
                        assertions.add(copy);
                    }
                }
                return values(assertions);
            case "rubrics":
                for (JsonElement e : mData.getAsJsonArray("Rubrics")) {
                    if (e.getAsJsonObject().get("ChallengeId").getAsString().equals(query.get("challengeId"))) {
                        return e;
                    }
                }
                return null;
            case "challenges":
                return submit(Integer.parseInt(parts[1]), userId, multipart(exchange));
            case "groupinvites":
                JsonObject answer = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                for (JsonElement e : mData.getAsJsonArray("Groups")) {
                    JsonObject group = e.getAsJsonObject();
                    JsonObject invite = inviteFor(group, userId);
                    if (invite != null && invite.get("Id").getAsInt() == answer.get("Id").getAsInt()) {
                        invite.add("Status", answer.get("Status"));
                        if (answer.get("Status").getAsInt() == 1) {
                            group.getAsJsonArray("Members").add(userId);
                        }
                        return invite;
                    }
                }
                return null;
            case "notifications":
                JsonArray notifications = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("Notifications")) {
                    if (e.getAsJsonObject().get("UserId").getAsInt() == userId) {
                        notifications.add(e);
                    }
                }
                return values(notifications);
            case "usersettings":
                JsonArray settings = mData.getAsJsonArray("UserSettings");
                if ("POST".equals(method)) {
                    JsonObject setting = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
                    String type = setting.get("SettingsType").getAsString();
                    for (int i = settings.size() - 1; i >= 0; i--) {
                        JsonObject old = settings.get(i).getAsJsonObject();
                        if (old.get("UserId").getAsInt() == userId && old.get("SettingsType").getAsString().equals(type)) {
                            settings.remove(i);
                        }
                    }
                    setting.addProperty("$type", "Passport.DTOs." + type + "DTO");
                    setting.addProperty("Id", mNextId.incrementAndGet());
                    setting.addProperty("UserId", userId);
                    settings.add(setting);
                    return setting;
                }
                return values(settingsOf(userId));
            case "configuration":
                return mData.get("Configuration");
            case "users":
                return publicUser(userId);
            case "agreements":
                JsonArray agreements = new JsonArray();
                for (JsonElement e : mData.getAsJsonArray("Agreements")) {
                    JsonObject agreement = e.getAsJsonObject().deepCopy();
                    agreement.addProperty("Agreed", contractFor(agreement.get("Id").getAsInt(), userId) != null);
                    agreements.add(agreement);
                }
                return values(agreements);
            case "contracts":
                Map<String, String> params = form(new String(body(exchange), StandardCharsets.UTF_8));
                int agreementId = Integer.parseInt(params.get("AgreementId"));
                JsonObject contract = contractFor(agreementId, userId);
                if (contract == null && Integer.parseInt(params.get("UserId")) == userId) {
                    contract = new JsonObject();
                    contract.addProperty("Id", mNextId.incrementAndGet());
                    contract.addProperty("AgreementId", agreementId);
                    contract.addProperty("UserId", userId);
                    mData.getAsJsonArray("Contracts").add(contract);
                }
                return contract;
            default:
                return null;
        }
    }

    /**
     * Stores a submission from its multipart parts; it waits for review (status Pending).
     */
    private JsonObject submit(int challengeId, int userId, java.util.List<Part> parts) {
        JsonObject challenge = null;
        for (JsonElement b : mData.getAsJsonArray("Badges")) {
            for (JsonElement c : b.getAsJsonObject().getAsJsonObject("Challenges").getAsJsonArray("$values")) {
                challenge = c.getAsJsonObject().get("Id").getAsInt() == challengeId ? c.getAsJsonObject() : challenge;
            }
        }
        if (challenge == null) {
            return null;
        }
        boolean assessment = challenge.get("$type").getAsString().matches(".*(Quiz|Survey)DTO");
        JsonObject submission = new JsonObject();
        submission.addProperty("$type", assessment ? "Passport.DTOs.AssessmentSubmissionDTO" : "Passport.DTOs.ContentSubmissionDTO");
        submission.addProperty("Id", mNextId.incrementAndGet());
        submission.addProperty("UserId", userId);
        submission.addProperty("ChallengeId", challengeId);
        submission.addProperty("SubmissionStatus", 0);
        submission.addProperty("CreatedDate", java.time.Instant.now().toString());
        JsonArray resources = new JsonArray();
        JsonArray choices = new JsonArray();
        for (Part part : parts) {
            JsonObject resource = new JsonObject();
            resource.addProperty("Id", mNextId.incrementAndGet());
            switch (part.name) {
                case "submission":
                    submission.add("Text", JsonParser.parseString(part.text()).getAsJsonObject().get("Text"));
                    continue;
                case "urlresource":
                    resource.addProperty("$type", "Passport.DTOs.UrlResourceDTO");
                    resource.add("UrlString", JsonParser.parseString(part.text()).getAsJsonObject().get("UrlString"));
                    break;
                case "fileresource":
                    resource.addProperty("$type", "Passport.DTOs.FileResourceDTO");
                    resource.addProperty("Filename", part.fileName);
                    resource.addProperty("ContentType", part.type);
                    files.put(part.fileName, part.content);
                    break;
                case "dropboxfileresource":
                    JsonObject dropbox = JsonParser.parseString(part.text()).getAsJsonObject();
                    resource.addProperty("$type", "Passport.DTOs.DropboxFileResourceDTO");
                    resource.add("Name", dropbox.get("Name"));
                    resource.add("Filename", dropbox.get("FileName"));
                    resource.add("ContentType", dropbox.get("ContentType"));
                    break;
                case "NewVideoId":
                    resource.addProperty("$type", "Passport.DTOs.KalturaResourceDTO");
                    resource.addProperty("KalturaEntryId", part.text());
                    break;
                case "assessmentoption":
                    JsonObject choice = new JsonObject();
                    choice.add("AssessmentOptionId", JsonParser.parseString(part.text()).getAsJsonObject().get("Id"));
                    choices.add(choice);
                    continue;
                default:
                    continue;
            }
            resources.add(resource);
        }
        submission.add("Resources", values(resources));
        if (assessment) {
            submission.add("AssessmentChoices", values(choices));
        }
        mData.getAsJsonArray("Submissions").add(submission);
        return submission;
    }

    /** The Caliper collector: takes envelopes sent with a token from the token endpoint. */
    private synchronized void collect(HttpExchange exchange) throws IOException {
        JsonObject envelope = JsonParser.parseString(new String(body(exchange), StandardCharsets.UTF_8)).getAsJsonObject();
        requestCounts.merge("/collector", 1, Integer::sum);
        if (collectorDown) {
            send(exchange, 503, error("unavailable", "The collector is down."));
        } else if (!mCaliperTokens.contains(bearer(exchange))) {
            send(exchange, 401, error("unauthorized", "A valid Caliper token is required."));
        } else {
            caliperEvents.addAll(envelope.getAsJsonArray("data"));
            send(exchange, 200, new JsonObject());
        }
    }

    /** The user's settings as the server keeps them. */
    public synchronized JsonArray settingsOf(int userId) {
        JsonArray mine = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("UserSettings")) {
            if (e.getAsJsonObject().get("UserId").getAsInt() == userId) {
                mine.add(e);
            }
        }
        return mine;
    }

    /** The user's newest submission to the challenge, or null. */
    public synchronized JsonObject submissionOf(int challengeId, int userId) {
        return newestSubmission(challengeId, userId);
    }

    // ---------------------------------------------------------------- Kaltura
    /**
     * Kaltura's api_v3 calls that the app makes: media add and addContent, upload token add and
     * upload. The session (KS) must be signed with the partner's admin secret.
     */
    private JsonObject kaltura(String[] path, HttpExchange exchange) throws IOException {
        String service = path[4];
        String action = path[6];
        java.util.List<Part> parts = multipart(exchange);
        Map<String, String> params = new HashMap<>();
        byte[] upload = null;
        for (Part part : parts) {
            if (part.fileName != null) {
                upload = part.content;
            } else {
                params.put(part.name, part.text());
            }
        }
        JsonObject kalturaSettings = mData.getAsJsonObject("Kaltura");
        if (!validSession(params.get("ks"), kalturaSettings.get("AdminSecret").getAsString(), kalturaSettings.get("PartnerId").getAsInt())) {
            JsonObject error = new JsonObject();
            error.addProperty("objectType", "KalturaAPIException");
            error.addProperty("message", "Invalid KS");
            return error;
        }
        JsonObject answer = new JsonObject();
        String id = "0_" + mNextId.incrementAndGet();
        if (service.equals("uploadtoken") && action.equals("add")) {
            answer.addProperty("id", id);
            mUploadTokens.put(id, null);
        } else if (service.equals("uploadtoken") && action.equals("upload")) {
            answer.addProperty("id", params.get("uploadTokenId"));
            mUploadTokens.put(params.get("uploadTokenId"), upload);
        } else if (service.equals("media") && action.equals("add")) {
            answer.addProperty("id", id);
            answer.addProperty("name", params.get("entry[name]"));
            answer.addProperty("accessControlId", params.get("entry[accessControlId]"));
        } else if (service.equals("media") && action.equals("addContent")) {
            answer.addProperty("id", params.get("entryId"));
            files.put(params.get("entryId"), mUploadTokens.remove(params.get("resource[token]")));
        }
        return answer;
    }

    private static boolean validSession(String ks, String secret, int partnerId) {
        try {
            String[] pieces = ks.split("\\.");
            byte[] fields = java.util.Base64.getUrlDecoder().decode(pieces[0]);
            javax.crypto.Mac mac = javax.crypto.Mac.getInstance("HmacSHA256");
            mac.init(new javax.crypto.spec.SecretKeySpec(secret.getBytes(StandardCharsets.UTF_8), "HmacSHA256"));
            String[] values = new String(fields, StandardCharsets.UTF_8).split(";");
            return java.util.Base64.getUrlEncoder().withoutPadding().encodeToString(mac.doFinal(fields)).equals(pieces[1])
                    && Integer.parseInt(values[0]) == partnerId && Long.parseLong(values[3]) > System.currentTimeMillis() / 1000;
        } catch (Exception e) {
            return false;
        }
    }

    /** One part of a multipart or form body. */
    static class Part {
        String name;
        String fileName;
        String type;
        byte[] content;

        String text() {
            return new String(content, StandardCharsets.UTF_8);
        }
    }

    /** The parts of a multipart body, or a form body's fields as parts. */
    private static java.util.List<Part> multipart(HttpExchange exchange) throws IOException {
        String contentType = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
        byte[] body = body(exchange);
        java.util.List<Part> parts = new java.util.ArrayList<>();
        java.util.regex.Matcher boundary = java.util.regex.Pattern.compile("boundary=\\s*\"?([^\";]+)").matcher(contentType);
        if (!boundary.find()) {
            for (Map.Entry<String, String> field : form(new String(body, StandardCharsets.UTF_8)).entrySet()) {
                Part part = new Part();
                part.name = field.getKey();
                part.content = field.getValue().getBytes(StandardCharsets.UTF_8);
                parts.add(part);
            }
            return parts;
        }
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String section : text.split("--" + java.util.regex.Pattern.quote(boundary.group(1)))) {
            int headerEnd = section.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = section.substring(0, headerEnd);
            Part part = new Part();
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher file = java.util.regex.Pattern.compile("filename\\s*=\\s*\"([^\"]*)\"").matcher(headers);
            java.util.regex.Matcher type = java.util.regex.Pattern.compile("Content-Type:\\s*(\\S+)").matcher(headers);
            part.name = name.find() ? name.group(1) : null;
            part.fileName = file.find() ? file.group(1) : null;
            part.type = type.find() ? type.group(1) : null;
            String content = section.substring(headerEnd + 4);
            part.content = content.substring(0, content.length() - (content.endsWith("\r\n") ? 2 : 0)).getBytes(StandardCharsets.ISO_8859_1);
            parts.add(part);
        }
        return parts;
    }

    /** The user's acceptance of the agreement, or null. */
    public synchronized JsonObject contractFor(int agreementId, int userId) {
        for (JsonElement e : mData.getAsJsonArray("Contracts")) {
            JsonObject contract = e.getAsJsonObject();
            if (contract.get("AgreementId").getAsInt() == agreementId && contract.get("UserId").getAsInt() == userId) {
                return contract;
            }
        }
        return null;
    }

    private JsonArray badgesWhere(int userId, java.util.function.Predicate<JsonObject> test) {
        JsonArray badges = new JsonArray();
        for (JsonElement e : mData.getAsJsonArray("Badges")) {
            if (test.test(e.getAsJsonObject())) {
                badges.add(badge(e.getAsJsonObject().get("Id").getAsInt(), userId));
            }
        }
        return badges;
    }

    /** The badge as the user sees it: challenges with the user's newest submission, and earned date. */
    private JsonObject badge(int badgeId, int userId) {
        for (JsonElement e : mData.getAsJsonArray("Badges")) {
            JsonObject badge = e.getAsJsonObject();
            if (badge.get("Id").getAsInt() != badgeId) {
                continue;
            }
            badge = badge.deepCopy();
            int completed = 0;
            JsonObject owner = new JsonObject();
            owner.add("Id", badge.get("Id"));
            owner.add("Name", badge.get("Name"));
            for (JsonElement c : badge.getAsJsonObject("Challenges").getAsJsonArray("$values")) {
                c.getAsJsonObject().add("Badge", owner);
                JsonObject newest = newestSubmission(c.getAsJsonObject().get("Id").getAsInt(), userId);
                if (newest != null) {
                    c.getAsJsonObject().add("NewestSubmissionForCurrentUser", newest);
                    completed += newest.get("SubmissionStatus").getAsInt() == 1 ? 1 : 0;
                }
            }
            badge.addProperty("CompletedChallengeCount", completed);
            int posts = 0;
            for (JsonElement p : mData.getAsJsonArray("Posts")) {
                posts += p.getAsJsonObject().get("BadgeId").getAsInt() == badgeId ? 1 : 0;
            }
            badge.addProperty("PostCount", posts);
            int prerequisites = 0;
            int earned = 0;
            if (badge.has("BadgePrerequisites")) {
                for (JsonElement p : badge.getAsJsonObject("BadgePrerequisites").getAsJsonArray("$values")) {
                    JsonObject prerequisite = p.getAsJsonObject();
                    JsonObject required = badge(prerequisite.get("RequiredBadgeId").getAsInt(), userId);
                    required.remove("BadgePrerequisites");
                    prerequisite.add("RequiredBadge", required);
                    prerequisites++;
                    earned += required.has("DateEarned") ? 1 : 0;
                }
            }
            badge.addProperty("BadgePrerequisitesCount", prerequisites);
            badge.addProperty("CompletedBadgePrerequisitesCount", earned);
            JsonObject assertion = assertionFor(badge, userId);
            if (assertion != null && assertion.get("Accepted").getAsBoolean()) {
                badge.add("DateEarned", assertion.get("DateEarned"));
            }
            return badge;
        }
        return null;
    }

    /** Whether the user belongs to the badge's group. */
    private boolean member(JsonObject badge, int userId) {
        for (JsonElement e : mData.getAsJsonArray("Groups")) {
            JsonObject group = e.getAsJsonObject();
            if (group.get("Id").getAsInt() == badge.get("GroupId").getAsInt()) {
                return contains(group.getAsJsonArray("Members"), userId);
            }
        }
        return false;
    }

    private JsonObject newestSubmission(int challengeId, int userId) {
        JsonObject newest = null;
        for (JsonElement e : mData.getAsJsonArray("Submissions")) {
            JsonObject s = e.getAsJsonObject();
            if (s.get("ChallengeId").getAsInt() == challengeId && s.get("UserId").getAsInt() == userId) {
                newest = s;
            }
        }
        return newest;
    }

    private boolean started(JsonObject badge, int userId) {
        for (JsonElement c : badge.getAsJsonObject("Challenges").getAsJsonArray("$values")) {
            if (newestSubmission(c.getAsJsonObject().get("Id").getAsInt(), userId) != null) {
                return true;
            }
        }
        return false;
    }

    private JsonObject assertionFor(JsonObject badge, int userId) {
        for (JsonElement e : mData.getAsJsonArray("Assertions")) {
            JsonObject a = e.getAsJsonObject();
            if (a.get("UserId").getAsInt() == userId && a.get("BadgeId").getAsInt() == badge.get("Id").getAsInt()) {
                return a;
            }
        }
        return null;
    }

    private JsonObject inviteFor(JsonObject group, int userId) {
        if (group.has("Invites")) {
            for (JsonElement e : group.getAsJsonArray("Invites")) {
                JsonObject invite = e.getAsJsonObject();
                if (invite.get("UserId").getAsInt() == userId && invite.get("Status").getAsInt() == 0) {
                    return invite;
                }
            }
        }
        return null;
    }

    private JsonObject withUser(JsonObject post) {
        JsonObject copy = post.deepCopy();
        copy.add("User", publicUser(post.get("UserId").getAsInt()));
        return copy;
    }

    JsonObject publicUser(int userId) {
        for (JsonElement e : mData.getAsJsonArray("Users")) {
            if (e.getAsJsonObject().get("Id").getAsInt() == userId) {
                JsonObject user = e.getAsJsonObject().deepCopy();
                user.remove("Password");
                user.remove("GoogleCode");
                return user;
            }
        }
        return null;
    }

    // ---------------------------------------------------------------- HTTP helpers
    private static boolean contains(JsonArray array, int value) {
        if (array != null) {
            for (JsonElement e : array) {
                if (e.getAsInt() == value) {
                    return true;
                }
            }
        }
        return false;
    }

    private static JsonObject values(JsonArray array) {
        JsonObject list = new JsonObject();
        list.add("$values", array);
        return list;
    }

    private static JsonObject error(String error, String description) {
        JsonObject body = new JsonObject();
        body.addProperty("error", error);
        body.addProperty("error_description", description);
        return body;
    }

    private static String bearer(HttpExchange exchange) {
        String header = exchange.getRequestHeaders().getFirst("Authorization");
        return header != null && header.startsWith("Bearer ") ? header.substring(7) : "";
    }

    private static byte[] body(HttpExchange exchange) throws IOException {
        try (InputStream in = exchange.getRequestBody()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            in.transferTo(out);
            return out.toByteArray();
        }
    }

    static Map<String, String> form(String encoded) {
        Map<String, String> params = new HashMap<>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                params.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return params;
    }

    static void send(HttpExchange exchange, int status, JsonElement json) throws IOException {
        byte[] bytes = new Gson().toJson(json).getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    /** A small solid PNG, generated, for badge and profile images and Dropbox thumbnails. */
    static byte[] image() throws IOException {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        java.awt.image.BufferedImage image = new java.awt.image.BufferedImage(60, 60, java.awt.image.BufferedImage.TYPE_INT_ARGB);
        java.awt.Graphics2D g = image.createGraphics();
        g.setColor(new java.awt.Color(0xDAA520));
        g.fillOval(0, 0, 60, 60);
        g.dispose();
        javax.imageio.ImageIO.write(image, "png", png);
        return png.toByteArray();
    }

    private static void sendImage(HttpExchange exchange) throws IOException {
        byte[] png = image();
        exchange.getResponseHeaders().set("Content-Type", "image/png");
        exchange.sendResponseHeaders(200, png.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(png);
        }
    }
}

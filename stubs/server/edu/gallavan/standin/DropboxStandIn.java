/*
 * Stand-in for Dropbox's servers, which can't be had here: the calls that the Dropbox SDK makes
 * for the app (list folder, download, thumbnail, the OAuth1 upgrade), answered from the files in
 * stubs/server/dropbox, for the access tokens in data.json. It is served over TLS by StandInServer.
 */
package edu.gallavan.standin;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

class DropboxStandIn {

    private static final File ROOT = new File("stubs/server/dropbox");
    private final StandInServer mServer;

    DropboxStandIn(StandInServer server) {
        mServer = server;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String authorization = String.valueOf(exchange.getRequestHeaders().getFirst("Authorization"));
        byte[] body = exchange.getRequestBody().readAllBytes();
        if (path.startsWith("/1/")) {
            upgrade(exchange, path, authorization);
            return;
        }
        if (!authorization.startsWith("Bearer ") || mServer.dropboxAccount(authorization.substring(7)) == null) {
            send(exchange, 401, "application/json", "{\"error_summary\": \"invalid_access_token/\", \"error\": {\".tag\": \"invalid_access_token\"}}".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String arg = exchange.getRequestHeaders().getFirst("Dropbox-API-Arg");
        JsonObject request = JsonParser.parseString(arg != null ? arg : new String(body, StandardCharsets.UTF_8)).getAsJsonObject();
        File file = new File(ROOT, request.get("path").getAsString());
        if (!file.exists()) {
            send(exchange, 409, "application/json", ("{\"error_summary\": \"path/not_found/\", \"error\": {\".tag\": \"path\", \"path\": {\".tag\": \"not_found\"}}}").getBytes(StandardCharsets.UTF_8));
            return;
        }
        switch (path) {
            case "/2/files/list_folder":
                JsonArray entries = new JsonArray();
                File[] children = file.listFiles();
                java.util.Arrays.sort(children);
                for (File child : children) {
                    entries.add(metadata(child));
                }
                JsonObject listing = new JsonObject();
                listing.add("entries", entries);
                listing.addProperty("cursor", UUID.randomUUID().toString());
                // Always a single page: has_more is false, and the random cursor cannot be
                // continued here, unlike Dropbox, which pages large folders.
                listing.addProperty("has_more", false);
                send(exchange, 200, "application/json", listing.toString().getBytes(StandardCharsets.UTF_8));
                break;
            case "/2/files/download":
                exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file).toString());
                send(exchange, 200, "application/octet-stream", Files.readAllBytes(file.toPath()));
                break;
            case "/2/files/get_thumbnail":
                exchange.getResponseHeaders().set("Dropbox-API-Result", metadata(file).toString());
                // Always the same PNG whatever the file or requested size, whereas Dropbox renders
                // a thumbnail of the file itself, as JPEG unless another format is asked for.
                send(exchange, 200, "image/png", StandInServer.image());
                break;
            default:
                send(exchange, 404, "text/plain", path.getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Exchanges an OAuth1 key and secret for a token, or disables the OAuth1 key. */
    private void upgrade(HttpExchange exchange, String path, String authorization) throws IOException {
        Matcher token = Pattern.compile("oauth_token=\"([^\"]*)\"").matcher(authorization);
        // Only the part of the PLAINTEXT signature after the ampersand, the token secret, is
        // matched. The app secret before it goes unchecked here, whereas Dropbox checks the app
        // too.
        Matcher signature = Pattern.compile("oauth_signature=\"[^&\"]*&([^\"]*)\"").matcher(authorization);
        JsonObject account = token.find() && signature.find() ? mServer.dropboxOAuth1Account(token.group(1), signature.group(1)) : null;
        if (account == null) {
            send(exchange, 401, "application/json", "{\"error\": \"invalid oauth1 token\"}".getBytes(StandardCharsets.UTF_8));
        } else if (path.equals("/1/oauth2/token_from_oauth1")) {
            send(exchange, 200, "application/json", ("{\"access_token\": \"" + account.get("AccessToken").getAsString()
                    + "\", \"token_type\": \"bearer\"}").getBytes(StandardCharsets.UTF_8));
        } else {
            account.addProperty("OAuth1Disabled", true);
            send(exchange, 200, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    private static JsonObject metadata(File file) {
        String path = "/" + ROOT.toPath().relativize(file.toPath()).toString().replace(File.separatorChar, '/');
        JsonObject entry = new JsonObject();
        entry.addProperty(".tag", file.isDirectory() ? "folder" : "file");
        entry.addProperty("name", file.getName());
        entry.addProperty("id", "id:" + Integer.toHexString(path.hashCode()));
        entry.addProperty("path_lower", path.toLowerCase());
        entry.addProperty("path_display", path);
        if (file.isFile()) {
            entry.addProperty("client_modified", "2026-11-01T10:00:00Z");
            entry.addProperty("server_modified", "2026-11-01T10:00:00Z");
            entry.addProperty("rev", String.format("%016x", file.length() * 31 + path.hashCode() & 0xffffffffL));
            entry.addProperty("size", file.length());
        }
        return entry;
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

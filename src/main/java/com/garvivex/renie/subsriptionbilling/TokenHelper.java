/*
 * Talks to two Google HTTPS endpoints with HttpURLConnection: getAccessToken posts a form-encoded
 * refresh-token grant to the OAuth token service and returns its access_token field, and
 * getExpireDate builds an Android Publisher subscription URL, authorizes it with a token fetched
 * on every call, and returns expiryTimeMillis. Both share read, which rejects any status but 200
 * and parses the body as a JSON object. Each call opens its own connections and keeps no state.
 */
package com.garvivex.renie.subsriptionbilling;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;

/**
 * Client of Google Play's subscription service: an OAuth access token from the owner's refresh
 * token, then a subscription's expiry time. The owner's OAuth client is not in the repo, so the
 * token service refuses until it is filled in. Failures throw unchecked.
 */
public class TokenHelper {
    private static final String CLIENT_ID = "";
    private static final String CLIENT_SECRET = "";
    private static final String REFRESH_TOKEN = "";
    private static final String TOKEN_URL = "https://oauth2.googleapis.com/token";
    /**
     * Filled in order with package name, subscription id and purchase token, each URL-encoded
     * before it is inserted.
     */
    private static final String SUBSCRIPTION_URL = "https://androidpublisher.googleapis.com/androidpublisher/v3/applications/%s/purchases/subscriptions/%s/tokens/%s";

    public static String getAccessToken() {
        try {
            // Each value is URL-encoded, as a form body requires; the fixed grant type needs no
            // encoding.
            String body = "grant_type=refresh_token"
                    + "&client_id=" + URLEncoder.encode(CLIENT_ID, "UTF-8")
                    + "&client_secret=" + URLEncoder.encode(CLIENT_SECRET, "UTF-8")
                    + "&refresh_token=" + URLEncoder.encode(REFRESH_TOKEN, "UTF-8");
            HttpURLConnection connection = (HttpURLConnection) new URL(TOKEN_URL).openConnection();
            connection.setRequestMethod("POST");
            // setDoOutput lets the body be written; the stream is closed before read asks for the
            // response code.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            try (OutputStream out = connection.getOutputStream()) {
                out.write(body.getBytes(StandardCharsets.UTF_8));
            }
            return read(connection).get("access_token").getAsString();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    /** The subscription's expiry time in ms since the epoch. */
    public static long getExpireDate(String packageName, String subscriptionId, String purchaseToken) {
        try {
            String url = String.format(SUBSCRIPTION_URL, URLEncoder.encode(packageName, "UTF-8"),
                    URLEncoder.encode(subscriptionId, "UTF-8"), URLEncoder.encode(purchaseToken, "UTF-8"));
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            // No method is set, so this is a GET, and a new access token is fetched for each
            // lookup.
            connection.setRequestProperty("Authorization", "Bearer " + getAccessToken());
            // Gson's getAsLong also parses a number sent as a JSON string.
            return read(connection).get("expiryTimeMillis").getAsLong();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }

    private static JsonObject read(HttpURLConnection connection) throws Exception {
        if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
            // Only the host goes into the message, so the purchase token in the path stays out of
            // it.
            throw new IllegalStateException("HTTP " + connection.getResponseCode() + " from " + connection.getURL().getHost());
        }
        try (InputStream in = connection.getInputStream()) {
            // A body that is not a JSON object makes getAsJsonObject throw, and a missing field
            // makes the caller's get return null and fail.
            return JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        }
    }
}

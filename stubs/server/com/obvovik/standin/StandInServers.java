/*
 * Stand-in servers for the fixed https host names the app calls, in one in-process HTTPS server on
 * 127.0.0.1:443. The names reach it through -Djdk.net.hosts.file, and the JVM trusts its
 * certificate through -Djavax.net.ssl.trustStore (both made by src/build/make-certs.sh).
 * - licensing.example and license.example are licence servers: every request is refused (403).
 * - backend.example is the device-management backend: it keeps each log and provisioning status it
 *   is sent and answers the configuration list from stubs/server/configurations.json for the
 *   profile_id asked.
 */
package com.obvovik.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.KeyStore;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class StandInServers {
    private static final String API = "/api/v1/";
    private static final List<String> received = new CopyOnWriteArrayList<>();
    private static HttpsServer server;

    private StandInServers() {
    }

    /** What the backend was sent (log and provisioning paths, as sent), oldest first. */
    public static List<String> received() {
        return received;
    }

    public static synchronized void start() throws Exception {
        if (server != null) {
            return;
        }
        char[] password = "changeit".toCharArray();
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(System.getProperty("standin.keystore"))) {
            keyStore.load(in, password);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509", "SunJSSE");
        keys.init(keyStore, password);
        SSLContext tls = SSLContext.getInstance("TLS", "SunJSSE");
        tls.init(keys.getKeyManagers(), null, null);
        server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", StandInServers::handle);
        server.start();
        received.clear();
    }

    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange) throws IOException {
        String host = exchange.getRequestHeaders().getFirst("Host").replaceAll(":\\d+$", "");
        String path = exchange.getRequestURI().getRawPath();
        String call = path.startsWith(API) ? path.substring(API.length()) : path;
        if (host.equals("licensing.example") || host.equals("license.example")) {
            answer(exchange, 403, "refused");
        } else if (host.equals("backend.example")
                && (call.startsWith("setdevicelog/") || call.startsWith("setdeviceprovisionstatus/"))) {
            received.add(call);
            answer(exchange, 200, "success");
        } else if (host.equals("backend.example") && call.equals("easytec/configuration/list")) {
            answer(exchange, 200, configurations(query(exchange, "profile_id")).toString());
        } else {
            answer(exchange, 404, "not found");
        }
    }

    private static JsonElement configurations(String profileId) throws IOException {
        String data = new String(Files.readAllBytes(Paths.get(System.getProperty("standin.data"))), StandardCharsets.UTF_8);
        JsonObject profiles = JsonParser.parseString(data).getAsJsonObject();
        if (profileId != null && profiles.has(profileId)) {
            return profiles.get(profileId);
        }
        JsonObject none = new JsonObject();
        none.add("configurations", new com.google.gson.JsonArray());
        return none;
    }

    private static String query(HttpExchange exchange, String name) {
        String query = exchange.getRequestURI().getRawQuery();
        if (query != null) {
            for (String pair : query.split("&")) {
                String[] parts = pair.split("=", 2);
                if (parts[0].equals(name)) {
                    return parts.length > 1 ? URLDecoder.decode(parts[1], StandardCharsets.UTF_8) : "";
                }
            }
        }
        return null;
    }

    private static void answer(HttpExchange exchange, int status, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}

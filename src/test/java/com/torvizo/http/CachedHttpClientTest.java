/*
 * Tests CachedHttpClient.getJson under Robolectric against a JDK HttpServer on a free local port.
 * The handler records each request's query and always answers the same JSON with hash h1, so the
 * test can see what hash each call sent. fetch runs the main looper until the expected number of
 * replies, a failure or ten seconds is reached.
 */
package com.torvizo.http;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CachedHttpClientTest {

    /** A getJson reply is cached on disk: the next call reports it first and sends its hash. */
    @Test
    public void getJsonCachesTheReplyAndSendsItsHash() throws Exception {
        final List<String> hashes = new ArrayList<>();
        // Port 0 lets the system pick a free port, which is read back when building url.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/list", exchange -> {
            hashes.add(exchange.getRequestURI().getQuery());
            byte[] body = "{\"status\":0,\"hash\":\"h1\",\"data\":[1]}".getBytes(StandardCharsets.UTF_8);
            exchange.sendResponseHeaders(200, body.length);
            exchange.getResponseBody().write(body);
            exchange.close();
        });
        server.start();
        try {
            CachedHttpClient client = CachedHttpClient.getInstance();
            // A new temporary directory means the first call finds nothing cached.
            client.init(new DiskCache(Files.createTempDirectory("cache").toFile()));
            String url = "http://127.0.0.1:" + server.getAddress().getPort() + "/list";

            assertEquals(1, fetch(client, url, 1).size());
            assertEquals("hash=0", hashes.get(0));

            // The second call gets two replies: the cached copy first, whose hash is checked, then
            // the live reply to a request that sent hash=h1.
            List<JSONObject> second = fetch(client, url, 2);
            assertEquals(2, second.size());
            assertEquals("h1", second.get(0).getString("hash"));
            assertEquals("hash=h1", hashes.get(1));
        } finally {
            server.stop(0);
        }
    }

    /** Runs getJson without the index shortcut and waits for the expected number of replies. */
    private static List<JSONObject> fetch(CachedHttpClient client, String url, int expected) throws InterruptedException {
        final List<JSONObject> replies = new ArrayList<>();
        final List<String> failures = new ArrayList<>();
        client.getJson(url, null, new JsonCallback() {
            @Override
            public void onFailure(String error) {
                failures.add(error);
            }

            @Override
            public void onSuccess(JSONObject response) {
                replies.add(response);
            }
        }, false);
        long end = System.currentTimeMillis() + 10000;
        while (replies.size() < expected && failures.isEmpty() && System.currentTimeMillis() < end) {
            // Callbacks are delivered on the main looper, so it is idled on every pass while the
            // sleep gives the network thread time.
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Comparing against an empty list prints any error texts when the assertion fails.
        assertEquals(new ArrayList<String>(), failures);
        return replies;
    }
}

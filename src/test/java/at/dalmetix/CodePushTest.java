/*
 * Runs codePush end to end against a local HTTP server. Each test publishes an app version, stores
 * the server URL and an installed version in the shared preferences, launches codePush and waits
 * for it to open the splash. It then checks the files under the app data dir, the stored version
 * and the paths the server was asked for. serve() creates the data dir and starts the server
 * before each test; stop() stops the server and deletes every directory that serve() created.
 */
package at.dalmetix;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import at.dalmetix.gui.splash.SplashActivity_;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/**
 * codePush against an app server and the object store on this machine: the test run's hosts file
 * (pom.xml) resolves the object store's host name, which the code keeps, to 127.0.0.1.
 */
public class CodePushTest extends AppTest {

    /** The app's data dir as the code names it; Android makes it at install, Robolectric doesn't. */
    private static final File DATA = new File("/data/data/at.eldanex");

    /**
     * Response body for each request path. A path with no entry gets a 404 with no body.
     */
    private final Map<String, byte[]> served = new HashMap<>();
    /** Paths whose connection drops after that many bytes of the body. */
    private final Map<String, Integer> cut = new HashMap<>();
    /**
     * The server's handler threads add to this list while the test thread reads it, so the list is
     * synchronized. It keeps the order of the requests, which one test checks.
     */
    private final List<String> requests = Collections.synchronizedList(new ArrayList<String>());
    private HttpServer server;
    /**
     * The highest directory of DATA's path that serve() had to create, so that stop() can delete
     * everything it added and nothing that was already there.
     */
    private File made;
    private SharedPreferences prefs;

    @Before
    public void serve() throws Exception {
        // Climbs from DATA to its highest missing ancestor. For example, if only /data exists, top
        // ends at /data/data.
        File top = DATA;
        while (!top.getParentFile().exists()) {
            top = top.getParentFile();
        }
        assertFalse("the app's data dir is left over", DATA.exists());
        assertTrue(DATA.mkdirs());
        made = top;
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        // Logs the path first, so even requests that get a 404 or a dropped connection are
        // counted.
        server.createContext("/", exchange -> {
            requests.add(exchange.getRequestURI().getPath());
            byte[] body = served.get(exchange.getRequestURI().getPath());
            Integer sent = cut.get(exchange.getRequestURI().getPath());
            if (sent != null) {
                // Length 0 makes the server send a chunked body. Throwing after the partial write
                // ends the exchange before the final chunk, so the client sees the body cut short.
                exchange.sendResponseHeaders(200, 0);
                exchange.getResponseBody().write(body, 0, sent);
                exchange.getResponseBody().flush();
                throw new IOException("connection dropped");
            }
            // A length of -1 sends a 404 with no body; a present body goes out with its exact
            // length.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                if (body != null) {
                    out.write(body);
                }
            }
        });
        server.start();
        // These are the preferences where the code keeps "app_hash_url" and "app_version", which
        // the tests set and check.
        prefs = RuntimeEnvironment.getApplication().getSharedPreferences("MyPreferences", Context.MODE_PRIVATE);
    }

    @After
    public void stop() {
        if (server != null) {
            // A delay of 0 stops the server at once, which frees port 80 for the next test.
            server.stop(0);
        }
        if (made != null) {
            delete(made);
        }
    }

    private static void delete(File file) {
        // listFiles returns null for a plain file, so the loop is skipped and only the file itself
        // is deleted.
        File[] children = file.listFiles();
        for (int i = 0; children != null && i < children.length; i++) {
            delete(children[i]);
        }
        file.delete();
    }

    private static byte[] bytes(String text) {
        return text.getBytes(StandardCharsets.UTF_8);
    }

    private static String sha1(byte[] data) throws Exception {
        StringBuilder hex = new StringBuilder();
        // Two lowercase hex digits per digest byte give the 40-character key that the server uses
        // for objects.
        for (byte b : MessageDigest.getInstance("SHA-1").digest(data)) {
            hex.append(String.format("%02x", b));
        }
        return hex.toString();
    }

    private static String object(String key) {
        // The first two characters of the key become a directory, so a key starting with "ab" and
        // going on with "cd" maps to "/objects/ab/cd". The zip entries in the tests use the same
        // layout.
        return "/objects/" + key.substring(0, 2) + "/" + key.substring(2);
    }

    private static byte[] asset(String path) throws Exception {
        // Reads the copy of the file bundled in the APK assets. This is what an unchanged file in
        // the data dir must equal.
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            for (int n; (n = in.read()) != -1; ) {
                out.write(n);
            }
            return out.toByteArray();
        }
    }

    private static byte[] data(String path) throws Exception {
        return Files.readAllBytes(new File(DATA, path).toPath());
    }

    /** The app server's answer at /apps/shop: version 2 of the app, its manifest's key and its hash. */
    private void publish(byte[] manifest, String manifestKey) {
        // Gives "h1" as the app hash; the tests serve the objects zip under "/objects_zips/h1/".
        served.put("/apps/shop", bytes("{\"Data\":{\"version\":\"2\",\"object_key\":\"" + manifestKey + "\",\"app_hash\":\"h1\"}}"));
        // The manifest is stored under the key as given, which need not be its SHA-1, so a test
        // can publish a manifest that fails its check.
        served.put(object(manifestKey), manifest);
    }

    /** The launcher taps the icon: codePush. */
    private static Activity push() throws Exception {
        // Unlike startApp, this does not follow the started activity, so the test can wait for the
        // splash itself.
        return launch(new Intent(Intent.ACTION_MAIN).setClassName("at.eldanex", codePush.class.getName()));
    }

    /** Launches codePush and waits, at most 20 s, for it to open the splash. */
    private static Intent pushThenSplash() throws Exception {
        Activity push = push();
        Intent next = nextStarted(push);
        // codePush downloads on another thread, so idling the main looper is not enough; the loop
        // polls every 50 ms, up to 400 times.
        for (int i = 0; next == null && i < 400; i++) {
            Thread.sleep(50);
            next = nextStarted(push);
        }
        assertNotNull(next);
        assertEquals(SplashActivity_.class.getName(), next.getComponent().getClassName());
        assertTrue(push.isFinishing());
        return next;
    }

    @Test
    public void newVersionSwapsInTheFilesWhoseSha1MatchesAndPagesLoadFromThem() throws Exception {
        byte[] index = bytes("<html>index v2</html>");
        byte[] second = bytes("<html>second v2</html>");
        String indexKey = sha1(index);
        String secondKey = sha1(second);
        String menuKey = sha1(bytes("<html>menu v2</html>"));
        byte[] manifest = bytes("{\"files\":[{\"path\":\"/index.html\",\"object_key\":\"" + indexKey + "\"},"
                + "{\"path\":\"/second.html\",\"object_key\":\"" + secondKey + "\"},"
                + "{\"path\":\"/menu.html\",\"object_key\":\"" + menuKey + "\"}]}");
        publish(manifest, sha1(manifest));
        // The zip holds only index.html's object, as a directory entry followed by the file entry.
        // second.html's object must therefore come from the object store.
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(indexKey.substring(0, 2) + "/"));
            out.putNextEntry(new ZipEntry(indexKey.substring(0, 2) + "/" + indexKey.substring(2)));
            out.write(index);
        }
        served.put("/objects_zips/h1/objects.zip", zip.toByteArray());
        served.put(object(secondKey), second);
        // menu.html's object is served with content that does not match its key, so the check
        // fails and the bundled copy stays, as the assertion below shows.
        served.put(object(menuKey), bytes("<html>altered on the way</html>"));
        // An installed version of "1" below the published "2" is what makes codePush download.
        prefs.edit().putString("app_hash_url", "http://localhost/apps/shop").putString("app_version", "1").commit();

        Intent splash = pushThenSplash();
        idle();
        assertEquals("2", prefs.getString("app_version", null));
        assertArrayEquals(index, data("www/index.html"));
        assertArrayEquals(second, data("www/second.html"));
        assertArrayEquals(asset("www/menu.html"), data("www/menu.html"));
        // content/app.xml in the data dir matches the bundled asset after the update.
        assertArrayEquals(asset("content/app.xml"), data("content/app.xml"));
        assertFalse(new File(DATA, "www_temp").exists());
        // Each request is made twice by the code (connect, then open the stream): one download each,
        // and the altered object a second time when it failed its check.
        assertEquals(Arrays.asList(2, 2, 2, 0, 2, 4), Arrays.asList(Collections.frequency(requests, "/apps/shop"),
                Collections.frequency(requests, "/objects_zips/h1/objects.zip"), Collections.frequency(requests, object(sha1(manifest))),
                Collections.frequency(requests, object(indexKey)), Collections.frequency(requests, object(secondKey)),
                Collections.frequency(requests, object(menuKey))));

        // Following the splash leads to the page that loads index.html from the data dir, not from
        // the assets.
        assertEquals("file:///data/data/at.eldanex/www/index.html", lastJavascript(webView(follow(launch(splash)))));
    }

    @Test
    public void downloadsCutShortNeverReachTheWebFolder() throws Exception {
        byte[] index = bytes("<html>index v2</html>");
        byte[] second = bytes("<html>second v2</html>");
        String indexKey = sha1(index);
        String secondKey = sha1(second);
        byte[] manifest = bytes("{\"files\":[{\"path\":\"/index.html\",\"object_key\":\"" + indexKey + "\"},"
                + "{\"path\":\"/second.html\",\"object_key\":\"" + secondKey + "\"}]}");
        publish(manifest, sha1(manifest));
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry(indexKey.substring(0, 2) + "/"));
            out.putNextEntry(new ZipEntry(indexKey.substring(0, 2) + "/" + indexKey.substring(2)));
            // zip.size() counts the two entry headers written so far, so the zip is cut 2 bytes
            // into index.html's data.
            cut.put("/objects_zips/h1/objects.zip", zip.size() + 2);
            out.write(index);
        }
        served.put("/objects_zips/h1/objects.zip", zip.toByteArray());
        // index.html's object is also served on its own. With the zip cut short, the assertion
        // below shows index.html still arriving with its new content.
        served.put(object(indexKey), index);
        served.put(object(secondKey), second);
        // second.html's object is cut after 5 bytes, so the bundled copy must stay.
        cut.put(object(secondKey), 5);
        prefs.edit().putString("app_hash_url", "http://localhost/apps/shop").putString("app_version", "1").commit();

        pushThenSplash();
        idle();
        assertArrayEquals(index, data("www/index.html"));
        assertArrayEquals(asset("www/second.html"), data("www/second.html"));
    }

    @Test
    public void firstRunSameVersionOrNoAppDataOpenTheSplashAtOnce() throws Exception {
        // With no preferences stored, codePush opens the splash at once and stores "-1" as the
        // version.
        assertNotNull(nextStarted(push()));
        assertEquals("-1", prefs.getString("app_version", null));

        // The manifest's key here is never fetched, because the stored version already equals the
        // published one.
        publish(bytes("{\"files\":[]}"), "0000000000000000000000000000000000000000");
        prefs.edit().putString("app_hash_url", "http://localhost/apps/shop").putString("app_version", "2").commit();
        assertNotNull(nextStarted(push()));

        // This path has no entry in served, so the app server answers 404; the splash still opens
        // and the stored version stays "1".
        prefs.edit().putString("app_hash_url", "http://localhost/apps/gone").putString("app_version", "1").commit();
        assertNotNull(nextStarted(push()));
        // Each app server URL was asked twice, and no manifest or object was ever requested.
        assertEquals(Arrays.asList("/apps/shop", "/apps/shop", "/apps/gone", "/apps/gone"), requests);
        assertEquals("1", prefs.getString("app_version", null));
        assertFalse(new File(DATA, "www").exists());
    }

    @Test
    public void manifestThatFailsItsSha1OrAnObjectThatCannotBeFetchedChangesNothing() throws Exception {
        String indexKey = sha1(bytes("<html>index v2</html>"));
        // The manifest is stored under the SHA-1 of other bytes, so it fails its check and
        // index.html's object is never requested.
        publish(bytes("{\"files\":[{\"path\":\"/index.html\",\"object_key\":\"" + indexKey + "\"}]}"), sha1(bytes("another manifest")));
        prefs.edit().putString("app_hash_url", "http://localhost/apps/shop").putString("app_version", "1").commit();

        pushThenSplash();
        idle();
        assertEquals("1", prefs.getString("app_version", null));
        assertArrayEquals(asset("www/index.html"), data("www/index.html"));
        assertFalse(requests.contains(object(indexKey)));

        // second.html's object is not in the store; index.html's, after it, is.
        byte[] manifest = bytes("{\"files\":[{\"path\":\"/second.html\",\"object_key\":\"" + sha1(bytes("<html>second v2</html>")) + "\"},"
                + "{\"path\":\"/index.html\",\"object_key\":\"" + indexKey + "\"}]}");
        publish(manifest, sha1(manifest));
        served.put(object(indexKey), bytes("<html>index v2</html>"));
        pushThenSplash();
        idle();
        assertEquals("1", prefs.getString("app_version", null));
        assertArrayEquals(asset("www/index.html"), data("www/index.html"));
    }
}

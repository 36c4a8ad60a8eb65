/*
 * Serves a small app folder from an HTTP server on the loopback address and checks how the app
 * loads it. Loading is started from a page's loadApp call, or from the download screen of a build
 * configured as a remote player, and a failed load is checked too. Before each test the folder map
 * is filled, the server starts on a free port and the default uncaught exception handler is
 * swapped for one that collects crashes. After each test both are undone. Background loading runs
 * on real threads, so tests poll with await before asserting.
 */
package at.dalmetix.runtime;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.app.AppCompatActivity;
import android.widget.EditText;

import at.dalmetix.AppTest;
import at.dalmetix.codePush;
import at.dalmetix.gui.appdownload.DownloadAppActivity_;
import at.dalmetix.gui.navigation.NavigationActivity;
import at.eldanex.R;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowResources;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/** A remote app: an app folder on a web server on this machine. */
public class RemoteAppTest extends AppTest {

    /**
     * The root page start has a header with background and title images and a web view that is not
     * fullscreen. The page full asks for fullscreen, which the first test checks through the
     * action bar.
     */
    private static final String APP = "<app rootpage=\"start\">"
            + "<page id=\"start\" type=\"html\" title=\"Remote\"><header backgroundimage=\"bar.png\" titleimage=\"logo.png\"/>"
            + "<webview source=\"start.html\" fullscreen=\"false\"/></page>"
            + "<page id=\"full\" type=\"html\" title=\"Full\"><webview source=\"full.html\" fullscreen=\"true\"/></page></app>";

    /**
     * Maps a request path to its response body. Any path missing from the map gets a 404 with no
     * body.
     */
    private final Map<String, byte[]> folder = new HashMap<>();
    private HttpServer server;
    /**
     * Base URL of the served app, ending in /app/, set once the server's port is known.
     */
    private String url;
    /** What background work threw: on a device, the default handler ends the app's process. */
    private final List<Throwable> crashes = new ArrayList<>();
    /**
     * The handler in place before the test, put back in stopServer.
     */
    private Thread.UncaughtExceptionHandler deviceHandler;

    @Before
    public void serveApp() throws Exception {
        // Content files sit under content/ and pages under www/ of the app URL, which matches the
        // paths the tests expect the app to fetch and store.
        folder.put("/app/content/app.xml", APP.getBytes("UTF-8"));
        // Real PNG assets from the bundled app, so that the toolbar can decode them into bitmaps.
        folder.put("/app/content/bar.png", sampleImage("one.png"));
        folder.put("/app/content/logo.png", sampleImage("two.png"));
        folder.put("/app/www/start.html", "<html><body>Start</body></html>".getBytes("UTF-8"));
        folder.put("/app/www/full.html", "<html><body>Full</body></html>".getBytes("UTF-8"));
        // Port 0 lets the system pick a free port, which is read back for the URL. A backlog of 0
        // takes the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            byte[] body = folder.get(exchange.getRequestURI().getPath());
            // A length of -1 tells HttpServer that no body follows, as for the 404 answer.
            exchange.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
            if (body != null) {
                exchange.getResponseBody().write(body);
            }
            // Closing the exchange ends the response, so the client is not left waiting.
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/app/";
        deviceHandler = Thread.getDefaultUncaughtExceptionHandler();
        // Background threads that throw are recorded instead, so a test can assert that a failed
        // load threw nowhere.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
    }

    @After
    public void stopServer() {
        server.stop(0);
        Thread.setDefaultUncaughtExceptionHandler(deviceHandler);
    }

    /**
     * Reads a whole asset into memory in chunks of 4096 bytes. The try block closes the stream
     * even if reading fails.
     */
    private static byte[] sampleImage(String name) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try (InputStream in = RuntimeEnvironment.getApplication().getAssets().open("content/" + name)) {
            byte[] buffer = new byte[4096];
            for (int read; (read = in.read(buffer)) != -1; ) {
                out.write(buffer, 0, read);
            }
        }
        return out.toByteArray();
    }

    /** Background work runs on real threads: waits for it, then runs what it posted. */
    private static void await(BooleanSupplier done) throws InterruptedException {
        // Polls at most 500 times with a 20 ms sleep, about ten seconds in all, running the main
        // looper after each sleep so that work posted by background threads runs. On timeout it
        // returns quietly, and the next assertion fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(20);
            idle();
        }
    }

    private static Intent awaitStarted(Activity screen) throws InterruptedException {
        // Waits until something has been started, then takes it with nextStarted.
        await(() -> shadowOf(screen).peekNextStartedActivity() != null);
        return nextStarted(screen);
    }

    @Test
    public void loadAppOpensTheServedAppsRootPage() throws Exception {
        Activity home = startApp();
        call(webView(home), "CFRuntime_", "loadApp", url);
        Intent started = awaitStarted(home);
        // The whole flags value is compared, so the intent must carry CLEAR_TOP and no other flag.
        assertEquals(Intent.FLAG_ACTIVITY_CLEAR_TOP, started.getFlags());

        Activity root = launch(started);
        // The root page loads start.html from the served www folder, not from the assets.
        assertEquals(url + "www/start.html", lastJavascript(webView(root)));
        // The header image is stored in the app's files directory under content/, byte for byte as
        // served.
        File image = new File(root.getFilesDir(), "content/bar.png");
        assertArrayEquals(folder.get("/app/content/bar.png"), Files.readAllBytes(image.toPath()));
        assertTrue(((NavigationActivity) root).getToolbar().getBackground() instanceof BitmapDrawable);
        assertTrue(((NavigationActivity) root).getToolbar().getLogo() instanceof BitmapDrawable);

        call(webView(root), "CFNavigation", "navigate", "full", null);
        // The page full also loads from the served URL, and its fullscreen setting hides the
        // support action bar.
        Activity full = launchAbove(nextStarted(root));
        assertEquals(url + "www/full.html", lastJavascript(webView(full)));
        assertFalse(((AppCompatActivity) full).getSupportActionBar().isShowing());
    }

    @Test
    public void aUrlThatServesNothingFailsToLoad() throws Exception {
        Activity home = startApp();
        // Replacing the path sends every request to /nothing/, where each path answers 404.
        call(webView(home), "CFRuntime_", "loadApp", url.replace("/app/", "/nothing/"));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Failed to load App", shadowOf(dialog).getMessage());
        assertNull(nextStarted(home));
        // After the failure the runtime must not be left in remote mode.
        assertFalse(CFRuntime_.getInstance_(home).isRemoteApp());
        // The failure must reach the user through the dialog rather than being thrown on a
        // background thread.
        assertEquals("[]", crashes.toString());
    }

    @Test
    @Config(shadows = RemotePlayerBuild.class)
    public void aRemotePlayerLoadsTheUrlThatTheDownloadScreenReturns() throws Exception {
        // codePush is launched by explicit class name. Its first started activity is the splash,
        // which in a remote player build asks for the download screen.
        Activity splash = launch(nextStarted(launch(new Intent().setClassName("at.eldanex", codePush.class.getName()))));
        Intent asked = nextStarted(splash);
        assertEquals(DownloadAppActivity_.class.getName(), asked.getComponent().getClassName());

        Activity download = launch(asked);
        ((EditText) download.findViewById(R.id.txt_url)).setText(url);
        // Confirming the URL sets the download screen's result. The next line passes it on to the
        // splash by hand.
        download.findViewById(R.id.btn_ok).performClick();
        shadowOf(splash).receiveResult(asked, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        // Loading runs in the background, so the root page intent is awaited. The splash is
        // expected to finish once it has started the root.
        Activity root = launch(awaitStarted(splash));
        assertTrue(splash.isFinishing());
        assertEquals(url + "www/start.html", lastJavascript(webView(root)));
    }

    @Test
    @Config(shadows = RemotePlayerBuild.class)
    public void aUrlThatFailsToLoadAsksForAnotherLocation() throws Exception {
        Activity splash = launch(nextStarted(launch(new Intent().setClassName("at.eldanex", codePush.class.getName()))));
        Intent asked = nextStarted(splash);
        // Gives the download screen's answer directly: RESULT_OK with a URL that serves nothing as
        // its data.
        shadowOf(splash).receiveResult(asked, Activity.RESULT_OK, new Intent().setData(Uri.parse(url.replace("/app/", "/nothing/"))));
        await(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        assertEquals("[]", crashes.toString());
        // The positive button asks for another location. The download screen starts again, and the
        // splash stays open.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertEquals(DownloadAppActivity_.class.getName(), nextStarted(splash).getComponent().getClassName());
        assertFalse(splash.isFinishing());
    }

    @Test
    @Config(shadows = RemotePlayerBuild.class)
    public void aCancelledDownloadScreenClosesTheSplash() throws Exception {
        Activity splash = launch(nextStarted(launch(new Intent().setClassName("at.eldanex", codePush.class.getName()))));
        Intent asked = nextStarted(splash);
        Activity download = launch(asked);
        download.onBackPressed();
        // The result the download screen holds after back is passed on as it is. The splash then
        // finishes without starting anything.
        shadowOf(splash).receiveResult(asked, shadowOf(download).getResultCode(), shadowOf(download).getResultIntent());
        assertTrue(splash.isFinishing());
        assertNull(nextStarted(splash));
    }

    /**
     * The app built as a remote player: its bool resource RemoteApp reads true, every other
     * resource as built. (The shipped build sets it false, and one resource table serves all
     * tests, so the test overrides the value where the app reads it.)
     */
    @Implements(Resources.class)
    public static class RemotePlayerBuild extends ShadowResources {
        /**
         * The real Resources object, injected so that ids other than RemoteApp can be read through
         * the unshadowed method.
         */
        @RealObject
        Resources resources;

        @Implementation
        protected boolean getBoolean(int id) {
            // RemoteApp reads true. Every other id goes through the Direct reflector to the
            // original getBoolean, which skips this shadow and so does not call back into it.
            return id == R.bool.RemoteApp || reflector(BuiltResources.class, resources).getBoolean(id);
        }
    }

    /**
     * Reflector view of Resources that the shadow above uses to reach the original getBoolean.
     */
    @ForType(Resources.class)
    interface BuiltResources {
        /**
         * Direct makes calls go to the original implementation instead of the installed shadow.
         */
        @Direct
        boolean getBoolean(int id);
    }
}

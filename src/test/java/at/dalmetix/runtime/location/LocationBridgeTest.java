/*
 * Drives the page's CFLocation_ bridge and the retriever, tracker and fencer behind it under
 * Robolectric, checking what reaches the page and what is POSTed. serverAndPermission starts a
 * local HttpServer that queues each request's method and body in mPosted, and grants both location
 * permissions before each test; stopServer shuts the server down afterwards. fix feeds GPS fixes
 * through the shadow LocationManager, runGeofenceService plays Android starting the service named
 * by a fired PendingIntent, and argument and resultFor read back the page's scripts. mPosted is
 * filled on the server's thread and drained by posted on the test thread with a timeout.
 */
package at.dalmetix.runtime.location;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.webkit.WebView;

import at.dalmetix.AppTest;
import at.dalmetix.application.AppPreferences_;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The page's CFLocation_ bridge. The test plays the device's GPS (fixes of Android's
 * LocationManager) and Android starting the geofence service from the intent that the fired
 * PendingIntent recorded; POSTs go to a server on this machine.
 */
public class LocationBridgeTest extends AppTest {

    /**
     * A 100 m fence around 48.2, 16.37; fixes at 48.3 lie about 11 km away and 48.2003 about 33 m
     * from the centre.
     */
    private static final String OFFICE = "{\"id\":\"office\",\"latitude\":48.2,\"longitude\":16.37,\"radius\":100}";
    
    /**
     * A blocking queue, because the handler adds from the server's thread while posted waits on
     * the test thread.
     */
    private final BlockingQueue<String> mPosted = new LinkedBlockingQueue<>();
    private HttpServer mServer;
    private String mUrl;
    private Application mApp;

    @Before
    public void serverAndPermission() throws Exception {
        // Port 0 lets the system pick a free port, which is read back to build mUrl.
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        mServer.createContext("/", exchange -> {
            // Each request is recorded as "<method> <body>", which posted splits again.
            mPosted.add(exchange.getRequestMethod() + " " + new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            // A length of -1 sends the 200 with no response body.
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        });
        mServer.start();
        mUrl = "http://127.0.0.1:" + mServer.getAddress().getPort() + "/";
        mApp = RuntimeEnvironment.getApplication();
        // Both permissions are granted; one test then denies the fine one to check the
        // missing-permission path.
        shadowOf(mApp).grantPermissions(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION);
    }

    @After
    public void stopServer() {
        mServer.stop(0);
    }

    private LocationManager locationManager() {
        return (LocationManager) mApp.getSystemService(Context.LOCATION_SERVICE);
    }

    /** The device's GPS reports a fix at the given second. */
    private void fix(double latitude, double longitude, long second) {
        Location location = new Location(LocationManager.GPS_PROVIDER);
        location.setLatitude(latitude);
        location.setLongitude(longitude);
        // Wall time and elapsed realtime come from the same second, e.g. second 10 gives 10000 ms
        // and 10000000000 ns; each test passes rising seconds so later fixes are newer.
        location.setTime(second * 1000);
        location.setElapsedRealtimeNanos(second * 1000000000L);
        shadowOf(locationManager()).simulateLocation(location);
        // Runs the main looper so location listeners and the scripts they write finish before
        // asserting.
        idle();
    }

    /** Compares by content: the coder's key order is Jackson's, which may change from run to run. */
    private static void assertJson(String expected, String actual) throws Exception {
        assertEquals(new ObjectMapper().readTree(expected), new ObjectMapper().readTree(actual));
    }

    /** The argument of the page function that native code called last. */
    private static String argument(WebView webView, String function) {
        String js = lastJavascript(webView);
        assertTrue(js, js.startsWith("javascript:" + function + "(") && js.endsWith(");"));
        // Cuts "javascript:f(" and the closing ");", so "javascript:onFenceEntered({...});" leaves
        // "{...}".
        return js.substring(("javascript:" + function + "(").length(), js.length() - 2);
    }

    private static String point(double latitude, double longitude) {
        return "{\"latitude\":" + latitude + ",\"longitude\":" + longitude + "}";
    }

    /**
     * Android starts the service that a fired PendingIntent names; false when none was fired. The
     * Facebook SDK's worker may have asked for Play services' ad id service, which is not there.
     */
    private boolean runGeofenceService() {
        Intent intent;
        // Service intents without a component, such as the ad id request, are skipped until an
        // explicit one or none remains.
        do {
            intent = shadowOf(mApp).getNextStartedService();
        } while (intent != null && intent.getComponent() == null);
        if (intent == null) {
            return false;
        }
        assertEquals(CFGeofenceTransitionsIntentService.class.getName(), intent.getComponent().getClassName());
        // Creates the service and delivers the intent with flags 0 and start id 1; idleAll then
        // lets its queued work finish.
        Robolectric.buildService(CFGeofenceTransitionsIntentService.class, intent).create().startCommand(0, 1);
        idleAll();
        return true;
    }

    private String posted() throws Exception {
        // Waits up to five seconds for the server thread to record a request.
        String request = mPosted.poll(5, TimeUnit.SECONDS);
        assertTrue(request, request.startsWith("POST "));
        return request.substring("POST ".length());
    }

    @Test
    public void currentPositionAndTracking() throws Exception {
        WebView webView = webView(startApp());
        call(webView, "CFLocation_", "getCurrentPosition", 7);
        fix(48.2, 16.37, 10);
        // The position request answers with a single-element array holding the fix.
        assertJson("[" + point(48.2, 16.37) + "]", resultFor(webView, 7).toString());

        call(webView, "CFLocation_", "startTracking", mUrl);
        fix(48.21, 16.38, 20);
        // Tracking both calls the page's onLocationUpdated and POSTs each fix to the URL.
        assertJson(point(48.21, 16.38), argument(webView, "onLocationUpdated"));
        assertJson(point(48.21, 16.38), posted());
        fix(48.22, 16.39, 30);
        assertJson(point(48.22, 16.39), posted());
        call(webView, "CFLocation_", "getLocationQueue", 8);
        // Both tracked fixes are queued; the following call gets an empty queue, so reading it
        // empties it.
        assertJson("[[" + point(48.21, 16.38) + "," + point(48.22, 16.39) + "]]", resultFor(webView, 8).toString());
        call(webView, "CFLocation_", "getLocationQueue", 9);
        assertJson("[[]]", resultFor(webView, 9).toString());

        call(webView, "CFLocation_", "stopTracking");
        fix(48.23, 16.4, 40);
        assertJson("[[]]", resultFor(webView, 9).toString());
        // After stopTracking no further fix is POSTed within a second.
        assertNull(mPosted.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void eachPositionRequestGetsOneFreshFix() throws Exception {
        WebView webView = webView(startApp());
        call(webView, "CFLocation_", "getCurrentPosition", 1);
        fix(48.2, 16.37, 10);
        fix(48.3, 16.37, 20);
        // Request 1 keeps the first fix; the later fix at 48.3 does not replace it.
        assertJson("[" + point(48.2, 16.37) + "]", resultFor(webView, 1).toString());
        call(webView, "CFLocation_", "getCurrentPosition", 2);
        // A new request is not answered from the last fix; it waits for the next one.
        assertNull(resultFor(webView, 2));
        fix(48.4, 16.37, 30);
        assertJson("[" + point(48.4, 16.37) + "]", resultFor(webView, 2).toString());
    }

    @Test
    public void aPositionCallbackMayAskAgainAndTrackingNeedsNoCallback() throws Exception {
        List<Location> found = new ArrayList<>();
        CFLocationRetriever retriever = CFLocationRetriever_.getInstance_(mApp);
        retriever.updateCurrentLocation(new CFLocationRetriever.CFLocationRetrieverCallback() {
            @Override
            public void onLocationUpdate(Location location) {
                found.add(location);
                if (found.size() == 1) {
                    // Asks again from inside the callback; the second fix must still arrive, as
                    // found.get(1) shows.
                    retriever.updateCurrentLocation(this);
                }
            }
        });
        idle();
        fix(48.2, 16.37, 10);
        fix(48.3, 16.37, 20);
        assertEquals(48.3, found.get(1).getLatitude(), 0);

        CFBackgroundLocationRetriever tracker = CFBackgroundLocationRetriever_.getInstance_(mApp);
        tracker.startLocationUpdates(mUrl);
        idle();
        fix(48.21, 16.38, 30);
        assertJson(point(48.21, 16.38), posted());
        // A fix taken through the tracker directly is both POSTed and queued, with no page
        // callback involved.
        assertEquals(1, tracker.getQueuedLocations().size());
    }

    @Test
    public void withoutPermissionNothingIsDeliveredAndAnErrorIsLogged() throws Exception {
        // Coarse stays granted, yet without fine location nothing is delivered.
        shadowOf(mApp).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        WebView webView = webView(startApp());
        // The script written at start-up; if it is still the last one later, no call reached the
        // page.
        String page = lastJavascript(webView);
        call(webView, "CFLocation_", "getCurrentPosition", 1);
        call(webView, "CFLocation_", "startTracking", mUrl);
        call(webView, "CFLocation_", "addFence", OFFICE);
        fix(48.2, 16.37, 10);
        assertEquals(page, lastJavascript(webView));
        assertTrue(loggedError("Location permission required!"));
        call(webView, "CFLocation_", "getFences", 2);
        // The fence was not stored either.
        assertJson("[[]]", resultFor(webView, 2).toString());
    }

    @Test
    public void fenceTransitionsReachThePageAndTheServer() throws Exception {
        WebView webView = webView(startApp());
        call(webView, "CFLocation_", "setFencingUrl", mUrl);
        call(webView, "CFLocation_", "addFence", OFFICE);
        call(webView, "CFLocation_", "getFences", 5);
        assertJson("[[" + OFFICE + "]]", resultFor(webView, 5).toString());
        // Fences are persisted as a JSON array in the monitoredRegions preference.
        assertJson("[" + OFFICE + "]", new AppPreferences_(mApp).monitoredRegions().get());

        fix(48.3, 16.37, 10); // 11 km off: the first fix only tells where the device is
        assertFalse(runGeofenceService());
        fix(48.2003, 16.37, 20); // 33 m from the centre
        assertTrue(runGeofenceService());
        // The transition is broadcast with ACTION_GEOFENCE_TRANSITION and limited to the app's own
        // package.
        assertTrue(shadowOf(mApp).getBroadcastIntents().stream().anyMatch(sent -> CFGeofenceUtils.ACTION_GEOFENCE_TRANSITION
                .equals(sent.getAction()) && mApp.getPackageName().equals(sent.getPackage())));
        assertJson(OFFICE, argument(webView, "onFenceEntered"));
        assertJson("{\"fence\":" + OFFICE + ",\"event\":\"enter\"}", posted());
        fix(48.3, 16.37, 30);
        // Moving 11 km away again fires an exit transition for the same fence.
        assertTrue(runGeofenceService());
        assertJson(OFFICE, argument(webView, "onFenceExited"));
        assertJson("{\"fence\":" + OFFICE + ",\"event\":\"exit\"}", posted());

        call(webView, "CFLocation_", "removeFence", "office");
        call(webView, "CFLocation_", "getFences", 6);
        assertJson("[[]]", resultFor(webView, 6).toString());
        // Removal also clears the stored list, and a fix at the centre afterwards fires nothing.
        assertJson("[]", new AppPreferences_(mApp).monitoredRegions().get());
        fix(48.2, 16.37, 40);
        assertFalse(runGeofenceService());
    }

    @Test
    public void aFenceRemovedWhileTheClientConnectsIsNotMonitored() throws Exception {
        CFLocationFencer fencer = CFLocationFencer_.getInstance_(mApp);
        fencer.addObservedRegion(CFLocationCoder.getCFGeofenceFromJSON(OFFICE));
        // The fence is removed straight after being added, before any fix arrives, so no
        // transition may follow.
        fencer.removeObservedRegion("office");
        fix(48.3, 16.37, 10);
        fix(48.2, 16.37, 20);
        assertFalse(runGeofenceService());
    }

    @Test
    public void storedFencesAreMonitoredAfterARestartAndWithoutUrlNothingIsPosted() throws Exception {
        // Stores the fence before the app starts, so monitoring must come from the saved
        // preference.
        new AppPreferences_(mApp).edit().monitoredRegions().put("[" + OFFICE + "]").apply();
        WebView webView = webView(startApp());
        call(webView, "CFLocation_", "getFences", 1);
        assertJson("[[" + OFFICE + "]]", resultFor(webView, 1).toString());
        fix(48.3, 16.37, 10);
        fix(48.2, 16.37, 20);
        assertTrue(runGeofenceService());
        assertJson(OFFICE, argument(webView, "onFenceEntered"));
        // No fencing URL was set, so the entry reaches the page but nothing is POSTed.
        assertNull(mPosted.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void aGeofencingErrorIsLoggedAndNothingIsBroadcast() throws Exception {
        WebView webView = webView(startApp());
        call(webView, "CFLocation_", "addFence", OFFICE);
        String page = lastJavascript(webView);
        // Disabling the GPS provider makes the fence fail; the service still runs but only logs
        // the error.
        shadowOf(locationManager()).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        idle();
        assertTrue(runGeofenceService());
        assertTrue(loggedError("geofence::not available"));
        assertEquals(page, lastJavascript(webView));
    }
}

/*
 * Tests the page's CFNetwork_ bridge: HTTP requests sent to a local HttpServer, and connection
 * type and Wi-Fi read from shadowed system services. startServer starts a server before each test
 * that answers with the request's method, X-Test header and body, and stopServer stops it
 * afterwards. send calls the bridge and then polls, because the HTTP answer reaches the page
 * asynchronously, and it returns the argument array the callback received. The connection test
 * sets the active network and Wi-Fi info before starting the app, then checks both the answers and
 * the onConnectionChanged call after a connectivity broadcast.
 */
package at.dalmetix.runtime.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import com.sun.net.httpserver.HttpServer;

import java.net.InetSocketAddress;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

public class CFNetworkClientTest extends AppTest {

    private HttpServer server;
    private String url;

    @Before
    public void startServer() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Answers "<method> <X-Test header> <body>", with 404 for /missing.
        server.createContext("/", exchange -> {
            // getFirst gives null when the header is absent, so answers read "null" in that
            // position.
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + new String(exchange.getRequestBody().readAllBytes(), "UTF-8")).getBytes("UTF-8");
            // The answer always contains the method, so its length is never 0; a length of 0 would
            // switch the server to chunked output.
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** Sends the page's request and gives what native code passed to its callback once it has answered. */
    private static JSONArray send(WebView page, String method, String request, int callbackId) throws Exception {
        call(page, "CFNetwork_", method, request, callbackId);
        String prefix = "javascript:NativeBridge.resultForCallback(" + callbackId + ", ";
        // Polls up to 100 times at 50 ms, about five seconds; String.valueOf copes with no script
        // yet, and idle runs the main looper that delivers the answer.
        for (int i = 0; i < 100 && !String.valueOf(lastJavascript(page)).startsWith(prefix); i++) {
            Thread.sleep(50);
            idle();
        }
        String args = lastJavascript(page).substring(prefix.length());
        // Drops the trailing ");", so "(7, [{...}]);" after the prefix leaves "[{...}]".
        return new JSONArray(args.substring(0, args.length() - 2));
    }

    @Test
    public void sendsRequestsToAWebServerAndReturnsStatusAndBody() throws Exception {
        WebView page = webView(startApp());
        JSONObject answer = send(page, "sendHttpRequest", "{\"url\":\"" + url + "\",\"method\":\"GET\",\"headers\":{\"X-Test\":\"yes\"}}", 7).getJSONObject(0);
        // The empty GET body leaves the answer ending in a space: "GET yes ".
        assertEquals("200 GET yes ", answer.getInt("statusCode") + " " + answer.getString("resultBody"));
        // The lower-case method reaches the server as POST, and the binary variant returns its
        // body Base64-encoded.
        answer = send(page, "sendHttpRequestBinary", "{\"url\":\"" + url + "\",\"method\":\"post\",\"body\":\"abc\"}", 8).getJSONObject(0);
        assertEquals("200 POST null abc", answer.getInt("statusCode") + " " + new String(Base64.decode(answer.getString("resultBody"), 0), "UTF-8"));
    }

    @Test
    public void errorStatusKeepsItsBodyAndBadRequestsOrUnreachableServersGiveAnEmptyResult() throws Exception {
        WebView page = webView(startApp());
        JSONObject answer = send(page, "sendHttpRequest", "{\"url\":\"" + url + "missing\"}", 1).getJSONObject(0);
        // A 404 still reports its status code and the server's body.
        assertEquals("404 GET null ", answer.getInt("statusCode") + " " + answer.getString("resultBody"));
        // A request that is not valid JSON gets an empty argument array.
        assertEquals(0, send(page, "sendHttpRequest", "{\"url\":", 2).length());
        // With the server stopped it is unreachable, which also gives an empty array.
        server.stop(0);
        assertEquals(0, send(page, "sendHttpRequestBinary", "{\"url\":\"" + url + "\"}", 3).length());
    }

    @Test
    public void connectionTypeAndWifiComeFromTheDeviceAndChangesReachThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        // A connected, available Wi-Fi network with subtype 0.
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The system names the type; Robolectric's NetworkInfo leaves the name out.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        WebView page = webView(startApp());

        call(page, "CFNetwork_", "getConnectionType", 1);
        // The type is reported by its name, here "WIFI".
        assertEquals("javascript:NativeBridge.resultForCallback(1, [\"WIFI\"]);", lastJavascript(page));
        call(page, "CFNetwork_", "getCurrentWifi", 2);
        assertEquals("javascript:NativeBridge.resultForCallback(2, [\"Home\"]);", lastJavascript(page));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        // On a connectivity broadcast the page's onConnectionChanged, if it is defined, gets the
        // current Wi-Fi name.
        assertEquals("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(\"Home\"); }", lastJavascript(page));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        call(page, "CFNetwork_", "getConnectionType", 3);
        // With no active network the type is "NONE", and the following change passes null to the
        // page.
        assertEquals("javascript:NativeBridge.resultForCallback(3, [\"NONE\"]);", lastJavascript(page));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(null);}", lastJavascript(page));
    }
}

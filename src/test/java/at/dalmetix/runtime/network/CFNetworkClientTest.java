package at.dalmetix.runtime.network;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.util.Base64;
import android.webkit.WebView;

import at.dalmetix.AppTest;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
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
        // Answers "<method> <X-Test header> <body>", and 404 with a body for /missing.
        server.createContext("/", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            for (int b; (b = in.read()) != -1; ) {
                body.write(b);
            }
            byte[] answer = (exchange.getRequestMethod() + " " + exchange.getRequestHeaders().getFirst("X-Test") + " "
                    + body).getBytes("UTF-8");
            exchange.sendResponseHeaders(exchange.getRequestURI().getPath().equals("/missing") ? 404 : 200, answer.length);
            OutputStream out = exchange.getResponseBody();
            out.write(answer);
            out.close();
        });
        server.start();
        url = "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    @After
    public void stopServer() {
        server.stop(0);
    }

    /** The arguments that native code passed to the page's callback, once it has answered. */
    private static JSONArray result(WebView page, int callbackId) throws Exception {
        String prefix = "javascript:NativeBridge.resultForCallback(" + callbackId + ", ";
        for (int i = 0; i < 100 && !String.valueOf(lastJavascript(page)).startsWith(prefix); i++) {
            Thread.sleep(50);
            idle();
        }
        String args = lastJavascript(page).substring(prefix.length());
        return new JSONArray(args.substring(0, args.length() - 2));
    }

    @Test
    public void sendsRequestsToAWebServerAndReturnsStatusAndBody() throws Exception {
        WebView page = webView(startApp());
        call(page, "CFNetwork_", "sendHttpRequest", "{\"url\":\"" + url + "\",\"method\":\"GET\",\"headers\":{\"X-Test\":\"yes\"}}", 7);
        JSONObject answer = result(page, 7).getJSONObject(0);
        assertEquals(200, answer.getInt("statusCode"));
        assertEquals("GET yes ", answer.getString("resultBody"));
        call(page, "CFNetwork_", "sendHttpRequestBinary", "{\"url\":\"" + url + "\",\"method\":\"post\",\"body\":\"abc\"}", 8);
        answer = result(page, 8).getJSONObject(0);
        assertEquals(200, answer.getInt("statusCode"));
        assertEquals("POST null abc", new String(Base64.decode(answer.getString("resultBody"), Base64.DEFAULT), "UTF-8"));
    }

    @Test
    public void errorStatusKeepsItsBodyAndBadRequestsOrUnreachableServersGiveAnEmptyResult() throws Exception {
        WebView page = webView(startApp());
        call(page, "CFNetwork_", "sendHttpRequest", "{\"url\":\"" + url + "missing\"}", 1);
        JSONObject answer = result(page, 1).getJSONObject(0);
        assertEquals(404, answer.getInt("statusCode"));
        assertEquals("GET null ", answer.getString("resultBody"));
        call(page, "CFNetwork_", "sendHttpRequest", "{\"url\":", 2);
        assertEquals(0, result(page, 2).length());
        server.stop(0);
        call(page, "CFNetwork_", "sendHttpRequestBinary", "{\"url\":\"" + url + "\"}", 3);
        assertEquals(0, result(page, 3).length());
    }

    @Test
    public void connectionTypeAndWifiComeFromTheDeviceAndChangesReachThePage() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.wifi.WifiInfo wifi = ShadowWifiInfo.newInstance();
        shadowOf(wifi).setSSID("Home");
        shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
        NetworkInfo network = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        // The system names the type; Robolectric's NetworkInfo leaves the name out.
        ReflectionHelpers.setField(network, "mTypeName", "WIFI");
        shadowOf(connectivity).setActiveNetworkInfo(network);
        WebView page = webView(startApp());

        call(page, "CFNetwork_", "getConnectionType", 1);
        assertEquals("javascript:NativeBridge.resultForCallback(1, [\"WIFI\"]);", lastJavascript(page));
        call(page, "CFNetwork_", "getCurrentWifi", 2);
        assertEquals("javascript:NativeBridge.resultForCallback(2, [\"Home\"]);", lastJavascript(page));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(\"Home\"); }", lastJavascript(page));

        shadowOf(connectivity).setActiveNetworkInfo(null);
        call(page, "CFNetwork_", "getConnectionType", 3);
        assertEquals("javascript:NativeBridge.resultForCallback(3, [\"NONE\"]);", lastJavascript(page));
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        idle();
        assertEquals("javascript:if(typeof onConnectionChanged=='function'){onConnectionChanged(null);}", lastJavascript(page));
    }
}

/*
 * Turns a CFHttpRequest into an HttpURLConnection call and returns a CFHttpResult, and reports the
 * current connection type. Connections to https URLs are made through NetCipher. Each connection
 * is disconnected in the finally block, whether the call returns or throws.
 */
package at.dalmetix.runtime.network;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Base64;

import info.guardianproject.netcipher.NetCipher;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.androidannotations.annotations.EBean;

/**
 * Sends the page's HTTP requests. sendRequest blocks, so callers run it on a background thread.
 */
@EBean
public class CFNetworkClient {

    /**
     * An error status still gives a result, with the error body. A binary body comes back Base64
     * encoded, any other as UTF-8 text.
     */
    public CFHttpResult sendRequest(CFHttpRequest request, boolean binary) throws IOException {
        URL url = new URL(request.getUrl());
        // A non-https URL uses the URL's own connection, cast to HttpURLConnection, so a scheme
        // that is neither http nor https fails with a ClassCastException.
        HttpURLConnection connection = "https".equals(url.getProtocol())
                ? NetCipher.getHttpsURLConnection(url) : (HttpURLConnection) url.openConnection();
        try {
            if (request.getMethod() != null) {
                // Upper-cases the method, so "post" is sent as "POST"; a null method leaves the
                // default, GET.
                connection.setRequestMethod(request.getMethod().toUpperCase());
            }
            if (request.getHeaders() != null) {
                for (Map.Entry<String, String> header : request.getHeaders().entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (request.getBody() != null) {
                // setDoOutput has to come before getOutputStream. Requests without a body never
                // open an output stream.
                connection.setDoOutput(true);
                OutputStream out = connection.getOutputStream();
                out.write(request.getBody().getBytes("UTF-8"));
                out.close();
            }
            int statusCode = connection.getResponseCode();
            // Statuses of 400 and above are read from the error stream, which can be null when the
            // server sent no body, hence the check below.
            InputStream in = statusCode >= 400 ? connection.getErrorStream() : connection.getInputStream();
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            if (in != null) {
                byte[] buffer = new byte[8192];
                int count;
                // Copies in 8 KB chunks until read returns -1. The whole body is kept in memory.
                while ((count = in.read(buffer)) != -1) {
                    bytes.write(buffer, 0, count);
                }
                in.close();
            }
            // NO_WRAP keeps the Base64 text on one line, without newline breaks.
            String body = binary ? Base64.encodeToString(bytes.toByteArray(), Base64.NO_WRAP)
                    : bytes.toString("UTF-8");
            return new CFHttpResult(statusCode, body);
        } finally {
            connection.disconnect();
        }
    }

    /**
     * The active network's type name (e.g. "WIFI", "MOBILE"), or "NONE" when not connected.
     */
    public String getConnectionType(Activity activity) {
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // getActiveNetworkInfo returns null when no network is active, so both that case and a
        // network that is not connected give "NONE".
        if (info == null || !info.isConnected()) {
            return "NONE";
        }
        return info.getTypeName();
    }
}

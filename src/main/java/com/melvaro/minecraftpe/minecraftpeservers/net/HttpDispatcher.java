/*
 * Sends requests to the server-list API on a shared pool of worker threads and reports results
 * through callbacks instead of return values. Each method submits one task that builds the address
 * from the serverlist.api system property, or a built-in default, plus the given path, then reads
 * the first line of the reply as a JSON array. A 200 reply goes to handleCallback, any other
 * status is parsed as an API error array for handleException, and any exception ends in a fixed
 * connection message. rawDownload takes a full address and hands back raw bytes through a
 * RawCallback. All callbacks run on a pool thread, not the UI thread.
 */
package com.melvaro.minecraftpe.minecraftpeservers.net;

import com.melvaro.minecraftpe.minecraftpeservers.exceptions.APIException;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import org.json.JSONArray;

public final class HttpDispatcher {

    // pool of 8 threads so several http requests can run at once
    private static ExecutorService service = Executors.newFixedThreadPool(8);

    /**
     * Only spaces are escaped, and only here: "/list?name=my server" becomes
     * "/list?name=my%20server", while other characters pass through unchanged.
     */
    public static Future<String> unauthenticatedGetRequest(final String url, final HttpCallback callback) { // provide no authentication, regular get request
        String escapedUrl = url;
        if(escapedUrl.contains(" ")) { // FIX SPACES
            escapedUrl = escapedUrl.replace(" ", "%20");
        }
        final String finalUrl = escapedUrl;
        // The task is a Runnable, so the returned Future's get() yields null once it finishes; it
        // serves for waiting or cancelling, not for the response.
        Future future = service.submit(new Runnable() {
            public final void run() {
                try {
                    // The base address is read on every request, so setting the system property
                    // redirects later calls without a restart.
                    HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("serverlist.api", "https://api.server-list.example") + finalUrl).openConnection();
                    // getResponseCode sends the request and blocks this pool thread until the
                    // status line arrives.
                    if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                        // Only the first line of the body is read, so the API must send its whole
                        // JSON array on one line.
                        String responseLine = br.readLine();
                        // A non-JSON error body throws here and lands in the catch below, so the
                        // caller sees the generic connection message rather than the server's
                        // error.
                        JSONArray jsonArray = new JSONArray(responseLine);
                        APIException exception = new APIException(jsonArray);
                        con.getResponseCode();
                        callback.handleException(exception);
                    } else {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String responseLine = br.readLine();
                        JSONArray jsonArray = new JSONArray(responseLine);
                        // An exception thrown inside handleCallback is also caught below and
                        // reported as a connection failure.
                        callback.handleCallback(jsonArray);
                    }
                } catch (Exception ex) {
                    // Network errors, malformed addresses and bad JSON all produce this same
                    // message.
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return future;
    }

    /**
     * Unlike the GET, the path is used as given, with no space escaping.
     */
    public static Future<String> unauthenticatedPostRequest(final String url, final HttpCallback callback, final HashMap<String, String> parameters) { // provide no authentication, regular post request
        Future future = service.submit(new Runnable() {
            public final void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("serverlist.api", "https://api.server-list.example") + url).openConnection();
                    con.setRequestMethod("POST");
                    con.setRequestProperty("Accept-Language", "en-US,en;q=0.5");
                    StringBuilder p = new StringBuilder();
                    // Each key and value is URL-encoded as UTF-8 and joined as key=value&, e.g.
                    // {"name":"a b"} gives "name=a+b&"; a null value becomes "null", and the order
                    // follows HashMap iteration.
                    for(String parKey: parameters.keySet()) {
                        p.append(URLEncoder.encode(parKey, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(parameters.get(parKey)), "UTF-8") + "&");
                    }
                    String urlParameters = p.toString();
                    // Must be set before getOutputStream so the connection accepts a request body.
                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    // writeBytes keeps only the low byte of each char, which leaves the text
                    // intact because URLEncoder output is all ASCII.
                    wr.writeBytes(urlParameters);
                    wr.flush();
                    wr.close();
                    // The status is read only after the body stream is closed, so the full form
                    // has been sent first.
                    if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                        String responseLine = br.readLine();
                        JSONArray jsonArray = new JSONArray(responseLine);
                        APIException exception = new APIException(jsonArray);
                        con.getResponseCode();
                        callback.handleException(exception);
                    } else {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String responseLine = br.readLine();
                        JSONArray jsonArray = new JSONArray(responseLine);
                        callback.handleCallback(jsonArray);
                    }
                } catch (Exception ex) {
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return future;
    }

    /**
     * Same flow as the plain GET, plus the session headers; the path is not space-escaped here.
     */
    public static Future<String> authenticatedGetRequest(final String url, final HttpCallback callback, final String sessionKey, final String username) { // get request with session authentication headers
        Future future = service.submit(new Runnable() {
            public final void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("serverlist.api", "https://api.server-list.example") + url).openConnection();
                    // Headers must be added before getResponseCode connects, since a connected
                    // HttpURLConnection rejects new request properties.
                    con.addRequestProperty("X-Authentication", sessionKey);
                    con.addRequestProperty("uuid", username);
                    if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                        String responseLine = br.readLine();
                        JSONArray jsonArray = new JSONArray(responseLine);
                        APIException exception = new APIException(jsonArray);
                        con.getResponseCode();
                        callback.handleException(exception);
                    } else {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String responseLine = br.readLine();
                        JSONArray jsonArray = new JSONArray(responseLine);
                        callback.handleCallback(jsonArray);
                    }
                } catch (Exception ex) {
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return future;
    }

    /**
     * Same as the plain POST, but with the session headers and without the Accept-Language header.
     */
    public static Future<String> authenticatedPostRequest(final String url, final HttpCallback callback, final HashMap<String, String> parameters, final String sessionKey, final String username) { // post request with session authentication headers
        Future future = service.submit(new Runnable() {
            public final void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(System.getProperty("serverlist.api", "https://api.server-list.example") + url).openConnection();
                    con.setRequestMethod("POST");
                    con.addRequestProperty("X-Authentication", sessionKey);
                    con.addRequestProperty("uuid", username);
                    StringBuilder p = new StringBuilder();
                    for(String parKey: parameters.keySet()) {
                        p.append(URLEncoder.encode(parKey, "UTF-8") + "=" + URLEncoder.encode(String.valueOf(parameters.get(parKey)), "UTF-8") + "&");
                    }
                    String urlParameters = p.toString();
                    con.setDoOutput(true);
                    DataOutputStream wr = new DataOutputStream(con.getOutputStream());
                    wr.writeBytes(urlParameters);
                    wr.flush();
                    wr.close();
                    if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                        String responseLine = br.readLine();
                        JSONArray jsonArray = new JSONArray(responseLine);
                        APIException exception = new APIException(jsonArray);
                        con.getResponseCode();
                        callback.handleException(exception);
                    } else {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getInputStream()));
                        String responseLine = br.readLine();
                        JSONArray jsonArray = new JSONArray(responseLine);
                        callback.handleCallback(jsonArray);
                    }
                } catch (Exception ex) {
                    callback.handleException("We couldn't connect to our servers\nMake sure your internet is working!");
                }
            }
        });
        return future;
    }

    /**
     * The address is used exactly as given, with no API base prepended and no escaping.
     */
    public static Future<String> rawDownload(final String url, final RawCallback callback) { // give a callback optimised for binary download
        Future future = service.submit(new Runnable() {
            public final void run() {
                try {
                    HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
                    if(con.getResponseCode() != HttpURLConnection.HTTP_OK) {
                        BufferedReader br = new BufferedReader(new InputStreamReader(con.getErrorStream()));
                        String responseLine = br.readLine();
                        // The first line of the error body becomes the message of a plain
                        // Exception.
                        callback.onException(new Exception(responseLine));
                    } else {
                        DataInputStream dataInput = new DataInputStream(con.getInputStream());
                        // A reply without a length (chunked) is read to its end.
                        ByteArrayOutputStream b = new ByteArrayOutputStream();
                        // Example: a 20,000-byte image arrives in reads of at most 8192 bytes,
                        // such as 8192, 8192 and 3616, appended in order.
                        byte[] buffer = new byte[8192];
                        for (int n; (n = dataInput.read(buffer)) != -1; ) {
                            b.write(buffer, 0, n);
                        }
                        // The whole body is delivered at once, only after the stream reports its
                        // end.
                        callback.onDownload(b.toByteArray());
                    }
                } catch (Exception ex) {
                    callback.onException(new Exception("We couldn't connect to our servers\nMake sure your internet is working!"));
                }
            }
        });
        return future;
    }

}

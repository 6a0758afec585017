/*
 * Builds HttpURLConnections for the app's requests. It appends the query parameters to the URL and
 * sets shared connect and read timeouts, extra headers and an optional If-Modified-Since. It then
 * writes an optional UTF-8 body. Every header is set before the body is written, because opening
 * the output stream connects, and after that request properties can no longer change.
 */
package com.gardevo.pcnetandroid.utils;

import org.apache.http.Header;
import org.apache.http.NameValuePair;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.List;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class HttpUtils {
    /**
     * Used for both the connect timeout and the read timeout, 15 seconds each.
     */
    static final int TIMEOUT_MILLIS = 15000;

    @Inject
    public HttpUtils() {
    }

    /**
     * Opens a connection with the parameters in the query and, when given, writes the body. An
     * ifModifiedSince of 0 sends no If-Modified-Since.
     */
    public HttpURLConnection createConnection(String url, List<NameValuePair> params, String body, List<Header> headers,
                                              String contentType, String method, long ifModifiedSince) throws IOException {
        StringBuilder fullUrl = new StringBuilder(url);
        if (params != null) {
            for (NameValuePair param : params) {
                // The first parameter opens the query with '?', and later ones, or any after a
                // query already in url, join with '&'. For example, url a?x=1 with b=2 gives
                // a?x=1&b=2.
                fullUrl.append(fullUrl.indexOf("?") < 0 ? '?' : '&')
                        .append(encode(param.getName())).append('=').append(encode(param.getValue()));
            }
        }
        HttpURLConnection connection = (HttpURLConnection) new URL(fullUrl.toString()).openConnection();
        connection.setConnectTimeout(TIMEOUT_MILLIS);
        connection.setReadTimeout(TIMEOUT_MILLIS);
        connection.setRequestMethod(method);
        if (headers != null) {
            for (Header header : headers) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
        }
        // Zero or any negative value sends no If-Modified-Since header.
        if (ifModifiedSince > 0) {
            connection.setIfModifiedSince(ifModifiedSince);
        }
        if (body != null) {
            connection.setDoOutput(true);
            // The given content type is sent only with a body; a request without a body gets no
            // Content-Type from here.
            connection.setRequestProperty("Content-Type", contentType);
            try (OutputStream output = connection.getOutputStream()) {
                output.write(body.getBytes(StandardCharsets.UTF_8));
            }
        }
        return connection;
    }

    public static boolean isHttpSuccessful(int responseCode) {
        // Only 2xx counts; a 304 Not Modified answer to If-Modified-Since is reported as
        // unsuccessful.
        return responseCode >= 200 && responseCode < 300;
    }

    private static String encode(String value) throws UnsupportedEncodingException {
        // A null name or value is sent as empty text, so a null value gives "b="; spaces become
        // '+'.
        return URLEncoder.encode(value == null ? "" : value, "UTF-8");
    }
}

/*
 * Sends GET and POST requests through the client from HttpClientUtil.getHttpClient. Each public
 * method builds its request and catches every exception itself, so callers test for null instead
 * of catching. The String methods pass the request to execute, which reads the body as UTF-8 text.
 * doPostMore instead returns the response entity copied into memory, and null for any status other
 * than 200.
 */
package io.telvilin.util;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.client.methods.CloseableHttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.utils.URIBuilder;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.entity.ContentType;
import org.apache.http.entity.StringEntity;
import org.apache.http.entity.mime.MultipartEntityBuilder;
import org.apache.http.util.EntityUtils;
import org.apache.logging.log4j.LogManager;

/**
 * HTTP calls over the shared client. Each returns null after logging on failure.
 */
public class HttpUtil {
    private HttpUtil() {
    }

    /**
     * Delegates with an empty map, so no parameters are added to the URL's own query.
     */
    public static String doGet(String url) {
        return doGet(url, new HashMap<>());
    }

    /**
     * The params are URL-encoded into the query.
     */
    public static String doGet(String url, Map<String, String> params) {
        try {
            // URIBuilder parses the URL here, so a malformed URL throws at this point and ends in
            // the catch below as null.
            URIBuilder uriBuilder = new URIBuilder(url);
            for (Map.Entry<String, String> entry : params.entrySet()) {
                // addParameter appends rather than replaces, so a key already present in the URL's
                // query is sent twice.
                uriBuilder.addParameter(entry.getKey(), entry.getValue());
            }
            return execute(new HttpGet(uriBuilder.build()));
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }

    public static String doPost(String url, String body, ContentType contentType) {
        return doPost(url, new HashMap<>(), body, contentType);
    }

    public static String doPost(String url, Map<String, String> headers, String body, ContentType contentType) {
        try {
            HttpPost httpPost = new HttpPost(url);
            for (Map.Entry<String, String> entry : headers.entrySet()) {
                httpPost.setHeader(entry.getKey(), entry.getValue());
            }
            // The body is encoded in the charset of contentType. StringEntity falls back to
            // ISO-8859-1 when the type names no charset; ContentType.APPLICATION_JSON carries
            // UTF-8.
            httpPost.setEntity(new StringEntity(body, contentType));
            return execute(httpPost);
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }

    /**
     * Posts multipart/form-data, one part per entry, named by its key.
     */
    public static String doPostMultiplePart(String url, Map<String, File> files) {
        try {
            MultipartEntityBuilder multipartEntityBuilder = MultipartEntityBuilder.create();
            for (Map.Entry<String, File> entry : files.entrySet()) {
                // addBinaryBody sends each file under its own file name with type
                // application/octet-stream. An empty map gives a multipart body with no parts.
                multipartEntityBuilder.addBinaryBody(entry.getKey(), entry.getValue());
            }
            HttpPost httpPost = new HttpPost(url);
            httpPost.setEntity(multipartEntityBuilder.build());
            return execute(httpPost);
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }

    /**
     * Posts and gives the response entity buffered in memory, or null when the status is not 200.
     */
    public static HttpEntity doPostMore(String url) {
        // try-with-resources closes the response when this method returns. That is why the entity
        // is copied into a BufferedHttpEntity first: returning the raw entity would hand back a
        // stream that is already closed.
        try (CloseableHttpResponse response = HttpClientUtil.getHttpClient().execute(new HttpPost(url))) {
            if (response.getStatusLine().getStatusCode() != 200) {
                return null;
            }
            return new BufferedHttpEntity(response.getEntity());
        } catch (Exception e) {
            LogManager.getLogger().error(e.toString());
            return null;
        }
    }

    /**
     * Reads the whole body before the response is closed, whatever the status code, so an error
     * reply comes back as its text, not as null. An IOException goes up to the caller's catch.
     */
    private static String execute(HttpUriRequest request) throws IOException {
        try (CloseableHttpResponse response = HttpClientUtil.getHttpClient().execute(request)) {
            return EntityUtils.toString(response.getEntity(), StandardCharsets.UTF_8);
        }
    }
}

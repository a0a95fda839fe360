/*
 * Sends an album search to the last.fm web service as an HTTP GET and returns the response body as
 * a string. The URL, HTTP client and read buffer are static and shared, so the whole request runs
 * while holding a lock on the class. The client is created lazily on the first call, and
 * constructing an instance replaces it.
 */
package com.caldanor.lastfm;

import android.net.Uri;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.StatusLine;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class LastFMHelper {
    /**
     * Wraps every failure of downloadFromServer, both a non-200 reply and any I/O or other
     * exception raised during the request.
     */
    public static class ApiException extends Exception {
        private static final long serialVersionUID = 1L;

        public ApiException(String msg) {
            super(msg);
        }

        public ApiException(String msg, Throwable cause) {
            super(msg, cause);
        }
    }

    private static final String logTag = "LastFMHelper";
    private static final int HTTP_STATUS_OK = 200;

    private static final String LastFMAlbumUrl = "http://ws.audioscrobbler.com/2.0/?method=album.search&album=";

    /**
     * Rebuilt on every call, and only read or written under the class lock.
     */
    private static String url = null;

    private static HttpClient client = null;
    /**
     * Shared read buffer, used only inside the synchronized block of downloadFromServer.
     */
    private static byte[] buff = new byte[1024];

    /**
     * Only songInfo[1], the album, goes into the query, so at least two elements are needed; with
     * fewer, ArrayIndexOutOfBoundsException is thrown before any request is sent.
     */
    public static String downloadFromServer(String... songInfo) throws ApiException {
        synchronized (LastFMHelper.class) {
            // the album name is percent-encoded so that characters such as '&' cannot alter the query
            url = LastFMHelper.LastFMAlbumUrl + Uri.encode(songInfo[1]).trim()
                    + "&format=json&api_key=YOUR_LASTFM_API_KEY";
            Log.d(logTag, "Fetching " + url);
            String content = null;
            if (LastFMHelper.client == null) {
                LastFMHelper.client = new DefaultHttpClient();
            }
            HttpGet request = new HttpGet(url);

            try {
                HttpResponse response = LastFMHelper.client.execute(request);
                StatusLine status = response.getStatusLine();
                // The ApiException thrown here is caught by the catch below and wrapped again, so
                // callers see it behind the "Problem connecting to the server" message.
                if (status.getStatusCode() != HTTP_STATUS_OK)
                    throw new ApiException("Invalid response from last.fm"
                            + status.toString());
                else {
                    InputStream istream = response.getEntity().getContent();
                    ByteArrayOutputStream ostream = new ByteArrayOutputStream();
                    int temp;
                    // Copies the body 1024 bytes at a time until read returns -1 at the end of the
                    // stream.
                    while ((temp = istream.read(buff)) != -1)
                        ostream.write(buff, 0, temp);
                    // The bytes are decoded with the platform default charset.
                    content = new String(ostream.toByteArray());
                }
            } catch (Exception e) {
                throw new ApiException("Problem connecting to the server "
                        + e.getMessage(), e);
            }
            return content;
        }
    }

    /**
     * Replaces the shared client for every later call, including calls made through other
     * instances.
     */
    public LastFMHelper() {
        LastFMHelper.client = new DefaultHttpClient();
    }

}

/*
 * Fetches a URLRequest with HttpURLConnection on a new thread for each load call. The result is
 * posted to the main looper as an event, so listeners always run on the main thread. fetch sends
 * GET or POST, treats any status outside 200 to 299 as a failure, and reads the whole body as
 * UTF-8; every exception becomes an error event.
 */
package tv.freewheel.utils;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import tv.freewheel.utils.events.Event;
import tv.freewheel.utils.events.EventDispatcher;

/**
 * Loads a URLRequest on a background thread and dispatches "URLLoader.Load.Complete" with the body
 * of a 2xx answer, else "URLLoader.Load.Error", on the main thread. Both carry "message".
 */
public class URLLoader extends EventDispatcher {
    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    public void load(final URLRequest request, final double timeoutSeconds) {
        new Thread(new Runnable() {
            public void run() {
                String type = "URLLoader.Load.Complete";
                String message;
                try {
                    // The timeout is cut to whole milliseconds: 2.5 s gives 2500, and anything
                    // under 1 ms gives 0, which HttpURLConnection treats as no timeout.
                    message = fetch(request, (int) (timeoutSeconds * 1000));
                } catch (Exception e) {
                    type = "URLLoader.Load.Error";
                    // For example, a 404 answer gives java.lang.Exception: HTTP error 404.
                    message = e.toString();
                }
                final HashMap<String, Object> data = new HashMap<String, Object>();
                data.put("message", message);
                // A final copy, since the inner Runnable cannot capture type, which is reassigned
                // above.
                final String eventType = type;
                mainHandler.post(new Runnable() {
                    public void run() {
                        dispatchEvent(new Event(eventType, data));
                    }
                });
            }
        }).start();
    }

    private static String fetch(URLRequest request, int timeoutMillis) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(request.url).openConnection();
        try {
            connection.setConnectTimeout(timeoutMillis);
            // Connect and read each get the full timeout, so one load can take longer than it.
            connection.setReadTimeout(timeoutMillis);
            if (request.userAgent != null) connection.setRequestProperty("User-Agent", request.userAgent);
            if (request.contentType != null) connection.setRequestProperty("Content-Type", request.contentType);
            if (request.method != 1) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                try (OutputStream out = connection.getOutputStream()) {
                    // With null data, an empty body is still sent.
                    if (request.data != null) out.write(request.data.getBytes(StandardCharsets.UTF_8));
                }
            }
            int status = connection.getResponseCode();
            if (status < 200 || status >= 300) {
                throw new Exception("HTTP error " + status);
            }
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            try (InputStream in = connection.getInputStream()) {
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) > 0; ) body.write(buffer, 0, n);
            }
            return body.toString("UTF-8");
        } finally {
            // Runs on success and on every failure.
            connection.disconnect();
        }
    }
}

/*
 * Sends a JSON body as a POST on a new worker thread and hands the reply text back through the
 * callback on the main thread, so the callback may touch views. The reply body is read by
 * helper_functions.convertInputStreamToString. Any exception from opening the connection to
 * reading the body is printed and leaves the answer as the empty string.
 */
package com.jalriro.toolset.vdl.ApiClasses;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalriro.toolset.vdl.helpers.helper_functions;
import com.jalriro.toolset.vdl.interfaces.Callback;

import org.json.JSONObject;

import java.io.BufferedInputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

public class ApiRequest {

    /**
     * POSTs the JSON body to url off the main thread and hands the reply's body to the callback on
     * the main thread: an empty string when the server can't be reached.
     */
    public static void callApi(Context context, String url, JSONObject body, Callback callback) {
        // Created on the caller's thread but bound to the main looper, so the worker thread can
        // post the answer to it.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        new Thread(() -> {
            // Starts empty so that an exception at any step below still delivers "" to the
            // callback.
            String result = "";
            try {
                HttpURLConnection httpURLConnection = (HttpURLConnection) new URL(url).openConnection();
                httpURLConnection.setRequestMethod("POST");
                // Must be set before getOutputStream, which otherwise refuses to hand out a body
                // stream.
                httpURLConnection.setDoOutput(true);
                httpURLConnection.setRequestProperty("Content-Type", "application/json; charset=UTF-8");
                OutputStream os = httpURLConnection.getOutputStream();
                os.write(body.toString().getBytes(StandardCharsets.UTF_8));
                os.close();
                // HttpURLConnection throws from getInputStream for status codes of 400 and above,
                // so those replies also arrive as "".
                result = helper_functions.convertInputStreamToString(new BufferedInputStream(httpURLConnection.getInputStream()));
            } catch (Exception e) {
                e.printStackTrace();
            }
            // The lambda needs an effectively final copy, since result is reassigned inside the
            // try.
            String response = result;
            mainHandler.post(() -> callback.onResponce(response));
        }).start();
    }
}

package com.facebook;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Scanner;

/**
 * Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt here): initialising
 * does nothing. Sign-in and Graph requests go to the server at the system property facebook.url
 * (the local web stand-in, stubs/standin, in runs and tests).
 */
public final class FacebookSdk {

    public static void sdkInitialize(Context context) {
    }

    public static void sdkInitialize(Context context, InitializeCallback callback) {
        callback.onInitialized();
    }

    public interface InitializeCallback {
        void onInitialized();
    }

    /** The server's base URL, ending in a slash. */
    public static String getServerUrl() {
        return System.getProperty("facebook.url", "https://graph.facebook.com/");
    }

    /** Runs a GET of path (query included) on a new thread; the JSON answer, or the error, on the main thread. */
    public static void get(final String path, final JsonCallback callback) {
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                JSONObject json = null;
                String error = null;
                try {
                    HttpURLConnection c = (HttpURLConnection) new URL(getServerUrl() + path).openConnection();
                    InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                    Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A");
                    json = new JSONObject(scanner.hasNext() ? scanner.next() : "{}");
                    c.disconnect();
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final JSONObject result = json;
                final String failure = error;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onDone(result, failure);
                    }
                });
            }
        }).start();
    }

    public interface JsonCallback {
        void onDone(JSONObject json, String error);
    }
}

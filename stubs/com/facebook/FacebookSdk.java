package com.facebook;

import android.content.Context;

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
        final android.os.Handler main = new android.os.Handler(android.os.Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                org.json.JSONObject json = null;
                String error = null;
                try {
                    java.net.HttpURLConnection c = (java.net.HttpURLConnection)
                            new java.net.URL(getServerUrl() + path).openConnection();
                    java.io.InputStream in = c.getResponseCode() < 400 ? c.getInputStream() : c.getErrorStream();
                    java.util.Scanner scanner = new java.util.Scanner(in, "UTF-8").useDelimiter("\\A");
                    json = new org.json.JSONObject(scanner.hasNext() ? scanner.next() : "{}");
                    c.disconnect();
                } catch (Exception e) {
                    error = String.valueOf(e);
                }
                final org.json.JSONObject result = json;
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
        void onDone(org.json.JSONObject json, String error);
    }
}
